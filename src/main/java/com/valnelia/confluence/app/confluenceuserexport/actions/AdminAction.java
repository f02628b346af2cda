/*
 * Backs an admin page. GET requests either render the page directly through doDefault or, through
 * execute, succeed only when the signed-in user is both a system administrator and a Confluence
 * administrator. The injected license service is exposed through a getter so the rendered page can
 * read the license state.
 */
package com.valnelia.confluence.app.confluenceuserexport.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.websudo.WebSudoNotRequired;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.valnelia.confluence.app.confluenceuserexport.api.ConfluenceUserExportLicenseService;

import javax.inject.Inject;

/**
 * The page is served without the extra administrator password prompt.
 */
@WebSudoNotRequired
public class AdminAction extends ConfluenceActionSupport
{

	private final ConfluenceUserExportLicenseService confluenceUserExportLicenseService;

	/**
	 * AdminAction constructor with injection
	 *
	 * @param confluenceUserExportLicenseService the injected confluenceUserExportLicenseService 
	 */

	@Inject
	public AdminAction(ConfluenceUserExportLicenseService confluenceUserExportLicenseService) {
		this.confluenceUserExportLicenseService = confluenceUserExportLicenseService;
	}

	/**
	 * Unlike execute, this default entry point checks no permissions.
	 */
	@PermittedMethods({ HttpMethod.GET })
	@Override
	public String doDefault() {
		return SUCCESS;
	}

	/**
	 * Admin action execute method
	 *
	 * @return the String success or error
	 */

	@PermittedMethods({ HttpMethod.GET })
	@Override
	public String execute() {

		final ConfluenceUser user = getAuthenticatedUser();
		boolean isSystemAdmin = this.permissionManager.isSystemAdministrator(user);
		boolean isConfluenceAdmin = this.permissionManager.isConfluenceAdministrator(user);

		// Both rights are required; holding only one of them yields ERROR.
		if (isConfluenceAdmin && isSystemAdmin) {
			return SUCCESS;
		}

		return ERROR;
	}

	@PermittedMethods({ HttpMethod.GET })
	public ConfluenceUserExportLicenseService getConfluenceUserExportLicenseService() {
		return confluenceUserExportLicenseService;
	}
}
