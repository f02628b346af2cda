package com.valnelia.confluence.app.confluenceuserexport.enums;

/**
 * Possible licenses for the app.
 */

public enum LicenseEnum
{
	/**
	 * VALID_BY_PROPERTY means license checks are switched off in license.properties.
	 */
	EVALUATION, INVALID, VALID, VALID_BY_PROPERTY
}
