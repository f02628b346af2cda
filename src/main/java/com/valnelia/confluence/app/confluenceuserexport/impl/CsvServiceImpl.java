/*
 * Turns one page of user results into CSV rows. Each non-null user becomes a record written
 * through a new printer on the caller's writer and format, with the active and license flags
 * rendered as localized text from the I18nResolver. The printer is returned without being flushed
 * or closed, so the caller owns it and the writer. An IOException is logged and turns into a null
 * return.
 */
package com.valnelia.confluence.app.confluenceuserexport.impl;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.sal.api.message.I18nResolver;
import com.valnelia.confluence.app.confluenceuserexport.api.CsvService;
import com.valnelia.confluence.app.confluenceuserexport.api.UsersListResult;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserObject;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.inject.Named;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * CSVService implementation to create CSV Printer
 */
@ExportAsService(CsvService.class)
@Named("csvService")
public class CsvServiceImpl implements CsvService
{
	/* ======================================================================================= */
	/* == Global variables                                                                    == */
	/* ======================================================================================= */
	private static final Logger.Log LOGGER = Logger.getInstance(CsvServiceImpl.class);

	/**
	 * createCsvPrinter
	 *
	 * @param usersListResult the user list results
	 * @param csvFormat the CSVFormat of the Printer to use
	 * @param writer the writer object
	 * @param i18nResolver the i18nResolver
	 * @return CSVPrinter the CSVPrinter object which has the csv contents
	 */
	@Override
	public CSVPrinter createCsvPrinter(UsersListResult usersListResult, CSVFormat csvFormat, Writer writer, I18nResolver i18nResolver)
	{
		try
		{
			// Any header configured in the format is written as soon as the printer is built.
			CSVPrinter csvPrinter = new CSVPrinter(writer, csvFormat);

			List<ConfluenceUserObject> objectList = usersListResult.getUserObjects();

			for (ConfluenceUserObject userObject : objectList) {
				if (userObject != null) {
					// Column order is full name, username, email, created, updated, last login,
					// active text, license text, groups, preferred language, directory. Groups are
					// joined into one field, so groups a and b give "a,b", and a null group set
					// gives an empty field.
					csvPrinter.printRecord(userObject.getFullName(), userObject.getUsername(), userObject.getEmail(), userObject.getCreatedDate(), userObject.getUpdatedDate(), userObject.getLastLogin(), userObject.isActive() ? i18nResolver.getText("confluenceuserexport.app.export.active.text") : i18nResolver.getText("confluenceuserexport.app.export.inactive.text"), userObject.isCanUse() ? i18nResolver.getText("confluenceuserexport.app.export.license.true.text") : i18nResolver.getText("confluenceuserexport.app.export.license.false.text"), userObject.getGroups() != null ? String.join(",", userObject.getGroups()) : "", userObject.getPreferredLanguage(), userObject.getDirectoryName());
				}
			}

			return csvPrinter;
		} catch (IOException e)
		{
			LOGGER.error("Error creating CSV Printer", e);
		}

		// Callers must check for null before using the result.
		return null;
	}
}
