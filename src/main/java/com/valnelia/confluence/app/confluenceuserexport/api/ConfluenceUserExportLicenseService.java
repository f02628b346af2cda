package com.valnelia.confluence.app.confluenceuserexport.api;

import com.valnelia.confluence.app.confluenceuserexport.enums.LicenseEnum;

/**
* Provides functionality for dealing with the app license.
*/

public interface ConfluenceUserExportLicenseService
{
	
	/**
	 * Get LicenseEnum
	 *
	 * @return the LicenseEnum
	 */
	
	LicenseEnum getLicense();
}
