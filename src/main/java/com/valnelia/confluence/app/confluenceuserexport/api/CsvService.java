package com.valnelia.confluence.app.confluenceuserexport.api;

import com.atlassian.sal.api.message.I18nResolver;

import java.io.Writer;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * Provides functionality for dealing with the app CSV.
 */

public interface CsvService
{

	/**
	 * createCsvPrinter
	 *
	 * @param usersListResult the user list results
	 * @param csvFormat the CSVFormat of the Printer to use
	 * @param writer the writer object
	 * @param i18nResolver the i18nResolver
	 * @return CSVPrinter the CSVPrinter object which has the csv contents
	 */

	CSVPrinter createCsvPrinter(UsersListResult usersListResult, CSVFormat csvFormat, Writer writer, I18nResolver i18nResolver);
}
