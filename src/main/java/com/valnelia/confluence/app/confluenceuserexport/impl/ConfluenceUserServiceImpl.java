package com.valnelia.confluence.app.confluenceuserexport.impl;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.login.LoginInfo;
import com.atlassian.confluence.security.login.LoginManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.UserDetailsManager;
import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.embedded.api.Directory;
import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.crowd.exception.DirectoryNotFoundException;
import com.atlassian.crowd.manager.directory.DirectoryManager;
import com.atlassian.crowd.model.user.TimestampedUser;
import com.atlassian.crowd.search.EntityDescriptor;
import com.atlassian.crowd.search.builder.Combine;
import com.atlassian.crowd.search.builder.QueryBuilder;
import com.atlassian.crowd.search.builder.Restriction;
import com.atlassian.crowd.search.query.entity.EntityQuery;
import com.atlassian.crowd.search.query.entity.restriction.BooleanRestriction;
import com.atlassian.crowd.search.query.entity.restriction.constants.UserTermKeys;
import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.search.page.Pager;
import com.valnelia.confluence.app.confluenceuserexport.api.ConfluenceUserExportLicenseService;
import com.valnelia.confluence.app.confluenceuserexport.api.ConfluenceUserService;
import com.valnelia.confluence.app.confluenceuserexport.api.UsersListResult;
import com.valnelia.confluence.app.confluenceuserexport.enums.LicenseEnum;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserObject;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserSearchObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds paged user lists for export from a Crowd search, adding Confluence groups, permission,
 * login, directory and language details to each user.
 */
@ExportAsService(ConfluenceUserService.class)
@Named("confluenceUserService")
public class ConfluenceUserServiceImpl implements ConfluenceUserService
{
	private static final Logger.Log LOGGER = Logger.getInstance(ConfluenceUserServiceImpl.class);

	/**
	 * Upper bound for the page size; larger requests are clamped, so a request for 250 returns at
	 * most 100.
	 */
	public static final int MAX_PAGESIZE = 100;

	/* ======================================================================================= */
	/* == Dependencies                                                                        == */
	/* ======================================================================================= */

	@ComponentImport
	private final UserAccessor userAccessor;

	@ComponentImport
	private final CrowdService crowdService;

	@ComponentImport
	private final GroupManager groupManager;

	@ComponentImport
	private final UserDetailsManager userDetailsManager;

	@ComponentImport
	private final PermissionManager permissionManager;

	@ComponentImport
	private final DirectoryManager directoryManager;

	@ComponentImport
	private final LoginManager loginManager;

	private final ConfluenceUserExportLicenseService confluenceUserExportLicenseService;


	/* ======================================================================================= */
	/* == Methods                                                                             == */
	/* ======================================================================================= */

	/**
	 * ConfluenceUserServiceImpl constructor with injection
	 *
	 * @param userAccessor the injected userAccessor
	 * @param crowdService the injected crowdService
	 * @param groupManager the injected groupManager
	 * @param userDetailsManager the injected userDetailsManager
	 * @param permissionManager the injected permissionManager
	 * @param directoryManager the injected directoryManager
	 * @param loginManager the injected loginManager
	 * @param confluenceUserExportLicenseService the injected confluenceUserExportLicenseService
	 */

	@Inject
	public ConfluenceUserServiceImpl(UserAccessor userAccessor, CrowdService crowdService, GroupManager groupManager,
			UserDetailsManager userDetailsManager, PermissionManager permissionManager, DirectoryManager directoryManager,
			LoginManager loginManager,
			ConfluenceUserExportLicenseService confluenceUserExportLicenseService)
	{
		this.userAccessor = userAccessor;
		this.crowdService = crowdService;
		this.groupManager = groupManager;
		this.userDetailsManager = userDetailsManager;
		this.permissionManager = permissionManager;
		this.directoryManager = directoryManager;
		this.loginManager = loginManager;
		this.confluenceUserExportLicenseService = confluenceUserExportLicenseService;
	}

	/**
	 * findUsersBySearch
	 *
	 * @param confluenceUserSearchObject the user search object
	 * @return UserListResult UserListResult object
	 */

	@Override
	public UsersListResult findUsersBySearch(final ConfluenceUserSearchObject confluenceUserSearchObject)
	{
		// A null search yields an empty page instead of an exception. This list is immutable,
		// while the invalid-license list below is mutable.
		if (confluenceUserSearchObject == null) {
			return new UsersListResultImpl(0, 0, Collections.EMPTY_LIST, false, 0);
		}

		LicenseEnum licenseEnum = this.confluenceUserExportLicenseService.getLicense();

		// An invalid license returns an empty page, and an evaluation license is capped further
		// down.
		if (licenseEnum == LicenseEnum.INVALID) {
			return new UsersListResultImpl(0, 0, new ArrayList<>(), false, 0);
		}

		final List<ConfluenceUserObject> result = new ArrayList<>();

		String searchString = confluenceUserSearchObject.getSearchString();
		boolean active = confluenceUserSearchObject.isActiveUsers();
		boolean inActive = confluenceUserSearchObject.isInActiveUsers();
		// Always null here, so no group filter is applied; every callee accepts null.
		final Set<String> groups  = null;
		int offset = confluenceUserSearchObject.getOffset();
		int pageSize = confluenceUserSearchObject.getPageSize();
		if (pageSize > MAX_PAGESIZE) {
			pageSize = MAX_PAGESIZE;
		}
		boolean hasNextPage = false;
		// Drops duplicate users while keeping the order in which Crowd returns them.
		Set<User> resultList = new LinkedHashSet<>();
		Collection<SearchRestriction> restrictions = new ArrayList<>();
		
		Collection<SearchRestriction> searchStringRestrictions = new ArrayList<>();
		Collection<SearchRestriction> activeRestrictions = new ArrayList<>();


		// A blank search string adds no text restriction, leaving only the active-state filter.
		// The three terms are OR'ed, so a match on email, username or display name is enough.
		if (StringUtils.isNotBlank(searchString))
		{
			searchStringRestrictions.add(Restriction.on(UserTermKeys.EMAIL).containing(searchString));

			searchStringRestrictions.add(Restriction.on(UserTermKeys.USERNAME).containing(searchString));

			searchStringRestrictions.add(Restriction.on(UserTermKeys.DISPLAY_NAME).containing(searchString));

			BooleanRestriction searchCombine = Combine.anyOf(searchStringRestrictions);

			restrictions.add(searchCombine);
		}


		// Setting both flags ORs true with false, which matches any active state. Setting neither
		// leaves the list empty.
		if (active && inActive) {
			activeRestrictions.add(Restriction.on(UserTermKeys.ACTIVE).exactlyMatching(true));
			activeRestrictions.add(Restriction.on(UserTermKeys.ACTIVE).exactlyMatching(false));
		} else if (active) {
			activeRestrictions.add(Restriction.on(UserTermKeys.ACTIVE).exactlyMatching(true));
		} else if (inActive) {
			activeRestrictions.add(Restriction.on(UserTermKeys.ACTIVE).exactlyMatching(false));
		}

		BooleanRestriction activeCombine = Combine.anyOf(activeRestrictions);

		restrictions.add(activeCombine);

		// The text restriction, when present, is AND'ed with the active-state restriction.
		BooleanRestriction booleanRestriction = Combine.allOf(restrictions);

		// All matches are fetched and paging is done in memory, so memory use grows with the
		// number of matches, not the page size.
		EntityQuery<User> query = QueryBuilder.queryFor(User.class, EntityDescriptor.user())
			.with(booleanRestriction)
			.returningAtMost(EntityQuery.ALL_RESULTS);
		
		final Iterable<User> foundUsers = crowdService.search(query);
		foundUsers.forEach(resultList::add);
		
		List<User> userList = new ArrayList<>(resultList);

		int totalResults = userList.size();  // Get the total number of results

		// With 230 matches, offset 200 and page size 50, endIndex is 230 and the page holds 30
		// users. An offset past the last match gives an empty page.
		int endIndex = Math.min(offset + pageSize, totalResults);

		userList = userList.subList(Math.min(offset, endIndex), endIndex); // Apply offset and page size

		// This is decided on the page before the evaluation cap is applied.
		hasNextPage = endIndex < totalResults; // Check if more results exist

		// An evaluation license returns at most 15 users per page. With offset 0, page size 100
		// and 40 matches, 15 users come back and hasNextPage stays false.
		if (licenseEnum == LicenseEnum.EVALUATION) {
			if (userList.size() > 15) {
				userList = userList.subList(0, 15);
			}
		}

		return convertForReturn(userList, result, groups, pageSize, booleanRestriction, offset, hasNextPage);
	}

	/**
	 * convertForReturn
	 *
	 * @param resultList the user search result in list format
	 * @param groups the set of string of group to search, can be null
	 * @param result the resulting user list object
	 * @param pageSize the int of page size
	 * @param booleanRestriction the booleanRestriction which creates the query
	 * @param offset the offset of the query
	 * @param hasNextPage the boolean of if there is a next page, updated if the result size is correct
	 * @return UsersListResultImpl UsersListResultImpl object
	 */

	private UsersListResultImpl convertForReturn(List<User> resultList, List<ConfluenceUserObject> result, Set<String> groups, int pageSize,
			BooleanRestriction booleanRestriction, int offset, boolean hasNextPage) {

		// Users that are not TimestampedUser are dropped, so result can be shorter than
		// resultList.
		convertUsers(resultList, result, groups);

		// If full size of query entered, then send back a request to see if there are more results, if there are, will update the hasNextPage to true
		if (resultList.size() == pageSize) {
			// Probes Crowd for one user past this page. The probe can only set hasNextPage to
			// true, never clear it.
			EntityQuery<User> nextPageQuery = QueryBuilder.queryFor(User.class, EntityDescriptor.user())
					.with(booleanRestriction)
					.startingAt(offset + pageSize)
					.returningAtMost(1);
			Iterable<User> nextPageUsers = crowdService.search(nextPageQuery);
			if (nextPageUsers != null && nextPageUsers.iterator().hasNext()) {
				List<User> resultNextPageList = new ArrayList<>();
				List<ConfluenceUserObject> resultNextPage = new ArrayList<>();
				nextPageUsers.forEach(resultNextPageList::add);
				convertUsers(resultNextPageList, resultNextPage, groups);
				// The probed user counts only if it converts, which means it must be a
				// TimestampedUser.
				if (!resultNextPage.isEmpty()) {
					hasNextPage = true;
				}
			}
		}

		// The total size reported is the number of users on this page, not the number of matches.
		return new UsersListResultImpl(result.size(), pageSize, result, hasNextPage, offset);
	}

	/**
	 * convertUsers
	 *
	 * @param users the users to convert into ConfluenceUserObject object instances
	 * @param result the resulting user list object, the converted users are added to it
	 * @param groups the set of string of group to search, can be null
	 */

	private void convertUsers(List<User> users, List<ConfluenceUserObject> result, Set<String> groups) {
		// Common logic for processing users, also used when handling the next page of results
		if (users != null && !users.isEmpty()) {
			// One mutable Calendar serves every date in the batch. forEach here is sequential, so
			// each setTime is read before the next one runs.
			final Calendar calendar = Calendar.getInstance();

			users.forEach(user -> {
				if (user instanceof TimestampedUser) {
					ConfluenceUserObject userObject = getConfluenceUserObject(groups, (TimestampedUser) user, calendar);
					result.add(userObject);
				}
			});
		}
	}

	/**
	 * getConfluenceUserObject
	 *
	 * @param groups the set of string of group to search, can be null
	 * @param user the user to create the ConfluenceUserObject object instance from
	 * @param calendar the Calendar reference to use
	 * @return ConfluenceUserObject the created ConfluenceUserObject object
	 */

	private ConfluenceUserObject getConfluenceUserObject(Set<String> groups, TimestampedUser user, Calendar calendar) {
		// May be null. In that case canUse, groups and preferred language stay unset on the user
		// object.
		ConfluenceUser confluenceUser = userAccessor.getUserByName(user.getName());

		ConfluenceUserObject userObject = new ConfluenceUserObject();
		userObject.setUsername(user.getName());
		userObject.setFullName(user.getDisplayName());
		userObject.setEmail(user.getEmailAddress());

		userObject.setCreatedDate(prettyPrintDate(calendar, user.getCreatedDate()));
		userObject.setUpdatedDate(prettyPrintDate(calendar, user.getUpdatedDate()));
		userObject.setActive(user.isActive());

		applyCanUseToUser(confluenceUser, userObject, user.isActive());

		applyGroupsToUser(confluenceUser, userObject, groups);

		// Reads the username from userObject, so it must run after setUsername.
		applyUserLoginDetails(userObject, calendar);

		try {
			Directory directory = directoryManager.findDirectoryById(user.getDirectoryId());

			// A null directory leaves the directory name unset, while a missing directory sets it
			// to empty.
			if (directory != null) {
				String directoryName = directory.getName();

				if (StringUtils.isNotBlank(directoryName)) {
					userObject.setDirectoryName(directoryName);
				} else {
					userObject.setDirectoryName("");
				}
			}

		} catch (final DirectoryNotFoundException e) {
			LOGGER.error("Unable to find directory for user: " + user.getName());
			userObject.setDirectoryName("");
		}

		applyUserSettingsToUser(confluenceUser, userObject);
		return userObject;
	}

	/**
	 * prettyPrintDate
	 *
	 * @param calendar the Calendar reference to use
	 * @param date the date to print
	 * @return String the date in string format, or empty
	 */

	private String prettyPrintDate(final Calendar calendar, final Date date) {
		// A null date prints as an empty string. Fields come from the calendar's time zone, and
		// MONTH 2, hour 9, minute 7 print as "-03-" and "09:07".
		String result = "";
		if (date != null) {
			calendar.setTime(date);
			final String year = String.valueOf(calendar.get(Calendar.YEAR));
			final int month = calendar.get(Calendar.MONTH) + 1; // Month is 0-indexed, so add 1 for user-friendly format
			final int day = calendar.get(Calendar.DAY_OF_MONTH);
			final int hour = calendar.get(Calendar.HOUR_OF_DAY); // Use HOUR_OF_DAY for 24-hour format
			final int minute = calendar.get(Calendar.MINUTE);

			// Format the date in a user-friendly format (e.g., yyyy-MM-dd HH:mm)
			result = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day) + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute);
		}
		return result;
	}

	/**
	 * applyGroupsToUser
	 *
	 * @param user the Confluence User to inspect
	 * @param userObject the app's user object, which will have the summary details put on it
	 * @param groups the list of group filter names
	 */

	private void applyGroupsToUser(com.atlassian.user.User user, ConfluenceUserObject userObject, Set<String> groups)
	{
		boolean[] result = { false };

		if (user != null)
		{

			final Set<String> groupsToUse = new HashSet<>();
			try
			{
				// Collects the names of all groups the user belongs to, across the pages of the
				// pager.
				Pager<Group> pager = groupManager.getGroups(user);
				int pageIndex = pager.getIndex();

				while (!pager.onLastPage())
				{
					pager.getCurrentPage().forEach(group -> groupsToUse.add(group.getName()));
					pager.skipTo(++pageIndex);
				}

				if (pager.onLastPage())
				{
					pager.getCurrentPage().forEach(group -> groupsToUse.add(group.getName()));
				}

				userObject.setGroups(groupsToUse);

				if (groups != null && groups.size() > 0) {

						groups.forEach(group -> {
							if (group != null && groupsToUse.contains(group.toLowerCase())) {
								result[0] = true;
							}
						});
				}

			} catch (EntityException entityException)
			{
				LOGGER.error("Unable to get groups for Confluence user: " + user.getName() + " cause: " + entityException.getCause());
			}

		}

	}

	/**
	 * applyCanUseToUser
	 *
	 * @param user the Confluence User to inspect
	 * @param userObject the app's user object, which will have the summary details put on it
	 * @param active if the user is active
	 */

	private void applyCanUseToUser(final com.atlassian.user.User user, ConfluenceUserObject userObject, boolean active)
	{
		if (user != null)
		{
			// Inactive users always get canUse false without a permission lookup. A null user
			// leaves canUse unset.
			if (active) {
				boolean canUse = permissionManager.hasPermission(user, Permission.VIEW,PermissionManager.TARGET_APPLICATION);
				userObject.setCanUse(canUse);
			} else {
				userObject.setCanUse(false);
			}
		}
	}


	/**
	 * applyUserSettingsToUser
	 *
	 * @param user the Confluence User to inspect
	 * @param userObject the app's user object, which will have the summary details put on it
	 */
	private void applyUserSettingsToUser(com.atlassian.user.User user, ConfluenceUserObject userObject)
	{
		if (user != null)
		{
			final ConfluenceUserPreferences userPreferences = userAccessor.getConfluenceUserPreferences(user);

			Locale locale = userPreferences.getLocale();

			// A user with no locale preference is exported as "Default".
			if (locale != null) {
				userObject.setPreferredLanguage(locale.toString());
			} else {
				userObject.setPreferredLanguage("Default");
			}

		}
	}

	/**
	 * applyUserLoginDetails
	 *
	 * @param confluenceUserObject the app's user object, which will have the summary details put on it
	 * @param calendarToUse the Calendar reference to use
	 */
	private void applyUserLoginDetails(ConfluenceUserObject confluenceUserObject, final Calendar calendarToUse) {
		final LoginInfo loginInfo = loginManager.getLoginInfo(confluenceUserObject.getUsername());

		// A missing login record or a missing last-login date gives an empty last-login value.
		if (loginInfo != null && loginInfo.getLastSuccessfulLoginDate() != null)
		{
			Date loginDate = loginInfo.getLastSuccessfulLoginDate();

			String result = "";

			calendarToUse.setTime(loginDate);
			final String year = String.valueOf(calendarToUse.get(Calendar.YEAR));
			final int month = calendarToUse.get(Calendar.MONTH) + 1; // Month is 0-indexed, so add 1 for user-friendly format
			final int day = calendarToUse.get(Calendar.DAY_OF_MONTH);
			final int hour = calendarToUse.get(Calendar.HOUR_OF_DAY); // Use HOUR_OF_DAY for 24-hour format
			final int minute = calendarToUse.get(Calendar.MINUTE);

			// Format the date in a user-friendly format (e.g., yyyy-MM-dd HH:mm)
			result = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day) + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute);

			confluenceUserObject.setLastLogin(result);
		} else {
			confluenceUserObject.setLastLogin("");
		}

	}
}
