package com.valnelia.confluence.app.confluenceuserexport.api;

import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserSearchObject;

/**
 * Looks up users that match a search object and returns a single page of them.
 */
public interface ConfluenceUserService
{
	/**
	 * findUsersBySearch
	 *
	 * @param confluenceUserSearchObject the user search object
	 * @return UserListResult UserListResult object
	 */

	UsersListResult findUsersBySearch(final ConfluenceUserSearchObject confluenceUserSearchObject);

}
