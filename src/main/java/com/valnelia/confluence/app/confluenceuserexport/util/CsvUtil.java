/*
 * Builds Commons CSV formats around a header array supplied by the caller, with either the default
 * comma delimiter or a semicolon. translateHeaderKeys can turn message keys such as
 * DEFAULT_TRANSLATED_HEADERS into localized header text through an I18nResolver, and the result
 * can then be passed to either factory.
 */
package com.valnelia.confluence.app.confluenceuserexport.util;

import com.atlassian.sal.api.message.I18nResolver;

import org.apache.commons.csv.CSVFormat;

public class CsvUtil {
    /**
     * Eleven message keys; their order sets the column order of the header row, so the values
     * printed for each record must follow the same order to line up.
     */
    public static final String[] DEFAULT_TRANSLATED_HEADERS = new String[] { "confluenceuserexport.app.export.fullname.text",
                                                                      "confluenceuserexport.app.export.username.text",
                                                                      "confluenceuserexport.app.export.email.text",
                                                                      "confluenceuserexport.app.export.created.text",
                                                                      "confluenceuserexport.app.export.updated.text",
                                                                      "confluenceuserexport.app.export.lastlogin.text",
                                                                      "confluenceuserexport.app.export.status.text",
                                                                      "confluenceuserexport.app.export.licensed.text",
                                                                      "confluenceuserexport.app.export.groups.text",
                                                                      "confluenceuserexport.app.export.language.text",
                                                                      "confluenceuserexport.app.export.directory.text"};

    public static CSVFormat createDefaultTranslatedHeadersCsvFormat(String[] headers) {
        // The given strings become the header row, which the format prints first.
        return CSVFormat.DEFAULT.withHeader(headers);
    }

    public static CSVFormat createSemicolonTranslatedHeadersCsvFormat(String[] headers) {
        // The format is identical to the default one except that fields are separated by ';'. For
        // example, headers {"a","b"} print as a;b, and quoting still follows the default
        // double-quote rules.
        return CSVFormat.DEFAULT.withHeader(headers).withDelimiter(';');
    }

    public static final String[] translateHeaderKeys(String[] headerKeys, I18nResolver i18nResolver) {
        // Both arguments must be non-null; otherwise an IllegalArgumentException is thrown instead
        // of returning null. An empty key array yields an empty result.
        if(headerKeys != null && i18nResolver != null) {
            String[] result = new String[headerKeys.length];

            for (int idx = 0; idx < headerKeys.length; idx++) {
                String key = headerKeys[idx];
                // Each translation keeps its key's index, so column positions are preserved.
                // Whatever getText returns for an unknown key is used as is.
                result[idx] = i18nResolver.getText(key);
            }

            return result;
        } else {
            throw new IllegalArgumentException("Parameters are not defined...");
        }

    }
}
