package com.valnelia.confluence.app.confluenceuserexport.api;

import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserObject;

import java.util.List;

/**
 * Provides functionality for dealing with the app usersListResult object.
 */

public interface UsersListResult
{

	/**
	 * Get result total size
	 *
	 * @return int total size
	 */

	public int getResultTotalSize();

	/**
	 * Get result page size
	 *
	 * @return int page size
	 */

	public int getResultPageSize();

	/**
	 * Get users object list
	 *
	 * @return List object list
	 */
	public List<ConfluenceUserObject> getUserObjects();

	/**
	 * Find if there is a next page of results
	 *
	 * @return boolean is there a next page
	 */
	public boolean isHasNextPage();

	/**
	 * Get offset of current page
	 *
	 * @return int offset
	 */
	public int getOffset();
}
