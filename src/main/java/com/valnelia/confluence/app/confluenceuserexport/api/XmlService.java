package com.valnelia.confluence.app.confluenceuserexport.api;

import org.w3c.dom.Document;

/**
 * Provides functionality for dealing with the apps XML.
 *
 */

public interface XmlService
{
	/**
	 * createDocument
	 *
	 * @param usersListResult the user list results
	 * @return Document the Document XML object
	 */

	Document createDocument(UsersListResult usersListResult);
}
