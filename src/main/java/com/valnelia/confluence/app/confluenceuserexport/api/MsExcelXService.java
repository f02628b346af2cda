package com.valnelia.confluence.app.confluenceuserexport.api;

import com.atlassian.sal.api.message.I18nResolver;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Provides functionality for dealing with the app's MSExcelX.
 */

public interface MsExcelXService
{

	/**
	 * createWorkBook
	 *
	 * @param usersListResult the user list results
	 * @param workbookSheetName the workbookSheetName string
	 * @param columnHeaders the columnHeaders array
	 * @param i18nResolver the i18nResolver
	 * @return XSSFWorkbook the XSSFWorkbook object with the data
	 */

	XSSFWorkbook createWorkBook(UsersListResult usersListResult, String workbookSheetName, String[] columnHeaders, I18nResolver i18nResolver);
}
