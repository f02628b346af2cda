/*
 * Decides which license state the app runs under. The constructor reads the license-enabled flag
 * from license.properties on the class path once. When the flag is off, getLicense returns
 * VALID_BY_PROPERTY without consulting the plugin license manager. Otherwise every call asks the
 * manager for the current license and maps it to EVALUATION, VALID or INVALID.
 */
package com.valnelia.confluence.app.confluenceuserexport.impl;

import com.atlassian.core.util.ClassLoaderUtils;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.valnelia.confluence.app.confluenceuserexport.api.ConfluenceUserExportLicenseService;
import com.valnelia.confluence.app.confluenceuserexport.enums.LicenseEnum;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Named;

@ExportAsService(ConfluenceUserExportLicenseService.class)
@Named("ConfluenceUserExportLicenseService")
public class ConfluenceUserExportLicenseServiceImpl implements ConfluenceUserExportLicenseService
{
	/**
	 * Fixed at construction, so editing license.properties has no effect until the component is
	 * created again.
	 */
	private final boolean licenseEnabled;

	/* ======================================================================================= */
	/* == Dependencies                                                                        == */
	/* ======================================================================================= */
	@ComponentImport
	private final PluginLicenseManager pluginLicenseManager;

	/* ======================================================================================= */
	/* == Methods                                                                             == */
	/* ======================================================================================= */

	/**
	 * ConfluenceUserExportLicenseServiceImpl constructor with injection
	 *
	 * @param pluginLicenseManager the injected pluginLicenseManager 
	 */

	@Inject
	public ConfluenceUserExportLicenseServiceImpl(PluginLicenseManager pluginLicenseManager)
	{
		this.pluginLicenseManager = pluginLicenseManager;

		Properties properties = new Properties();

		try (InputStream iStream = ClassLoaderUtils.getResourceAsStream("license.properties", getClass()))
		{
			properties.load(iStream);
		} catch (IOException ioe)
		{
			// A read failure is rethrown unchecked, so the component cannot be constructed.
			throw new RuntimeException(ioe);
		}

		// parseBoolean yields true only for "true" in any letter case. A missing property gives
		// null and therefore false, so "TRUE" enables licensing while "yes" or an absent key
		// disables it.
		this.licenseEnabled = Boolean.parseBoolean(properties.getProperty("license-enabled"));
	}

	/**
	 * Get LicenseEnum
	 *
	 * @return the LicenseEnum
	 */

	@Override
	public LicenseEnum getLicense()
	{
		if (!licenseEnabled)
		{
			return LicenseEnum.VALID_BY_PROPERTY;
		}

		Option<PluginLicense> license = this.pluginLicenseManager.getLicense();

		if (license.isDefined())
		{
			PluginLicense pluginLicense = license.get();
			// Evaluation is tested first, so an evaluation license that is also valid reports
			// EVALUATION.
			if (pluginLicense.isEvaluation())
			{
				return LicenseEnum.EVALUATION;
			} else if (pluginLicense.isValid())
			{
				return LicenseEnum.VALID;
			}
		}

		// Reached when no license is installed, or when one exists that is neither evaluation nor
		// valid.
		return LicenseEnum.INVALID;
	}

}
