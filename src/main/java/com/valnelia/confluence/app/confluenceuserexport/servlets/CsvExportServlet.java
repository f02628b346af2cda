/*
 * Handles POST requests that turn a posted JSON list of users into CSV written straight to the
 * response. After the administrator check, it parses users from the confluenceuserexport_users
 * parameter and wraps them in a UsersListResultImpl. It then translates the default column headers
 * and lets CsvService build a CSVPrinter on the response writer. The "semicolon" parameter chooses
 * between the semicolon format and the default format. Closing the printer ends the response, and
 * failures are only logged.
 */
package com.valnelia.confluence.app.confluenceuserexport.servlets;

import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.confluence.app.confluenceuserexport.api.CsvService;
import com.valnelia.confluence.app.confluenceuserexport.api.UsersListResult;
import com.valnelia.confluence.app.confluenceuserexport.impl.UsersListResultImpl;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserObject;
import com.valnelia.confluence.app.confluenceuserexport.util.CsvUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.csv.CSVPrinter;

public class CsvExportServlet extends AbstractUserExportServlet
{
    
    private static final Logger.Log LOGGER = Logger
        .getInstance(CsvExportServlet.class);
    
    private final CsvService csvService;
    
    @Inject
    public CsvExportServlet(final UserManager userManager,
        final CsvService csvService, @ComponentImport final I18nResolver i18nResolver,
        @ComponentImport final BootstrapManager bootstrapManager)
    {
        super(userManager, i18nResolver, bootstrapManager);
        this.csvService = csvService;
    }
    
    @Override
    protected void doPost(final HttpServletRequest request,
        final HttpServletResponse response)
    {
        String separatorParamString = request.getParameter("semicolon");
        // Only "true" in any letter case selects the semicolon format; a missing parameter means
        // the default format.
        boolean semicolon = Boolean.parseBoolean(separatorParamString);
        // 0. Authenticate
        boolean isAuthenticated = checkAuthentication();
        // Unauthenticated callers get 401 with a translated message, and no user data is parsed.
        if (!isAuthenticated)
        {
            writeResponse(response, HttpServletResponse.SC_UNAUTHORIZED, i18nResolver.getText("confluenceuserexport.app.export.http.error.401"));
            return;
        }
        // The content type with its charset must be set before getWriter, otherwise the writer
        // would not use UTF-8.
        response.setContentType("text/csv; charset=UTF-8");
        try
        {
            Writer responseWriter = response.getWriter();
            // 1. Convert JSon ConfluenceUsers list to biz objects
            List<ConfluenceUserObject> confluenceUserObjects = usersAsList(request);
            // The whole parsed list is passed as a single result; both size arguments are the list
            // length, e.g. 3 users give (3, 3, list, false, 0).
            UsersListResult confluenceUsersListResult = new UsersListResultImpl(
                confluenceUserObjects.size(), confluenceUserObjects.size(),
                confluenceUserObjects, false, 0);
            String[] headers = CsvUtil.translateHeaderKeys(CsvUtil.DEFAULT_TRANSLATED_HEADERS, i18nResolver);
            CSVPrinter csvPrinter = null;
            if(semicolon)
            {
                csvPrinter = csvService.createCsvPrinter(
                    confluenceUsersListResult,
                    CsvUtil.createSemicolonTranslatedHeadersCsvFormat(headers),
                    responseWriter, i18nResolver);
            }
            else
            {
                csvPrinter = csvService.createCsvPrinter(
                    confluenceUsersListResult,
                    CsvUtil.createDefaultTranslatedHeadersCsvFormat(headers),
                    responseWriter, i18nResolver);
            }    
            
            if (csvPrinter != null)
            {
                // Passing true flushes before closing, and closing the printer also closes the
                // response writer, which ends the body.
                csvPrinter.close(true);
            }
            else
            {
                // With no printer, the response ends with status 200 and an empty CSV body.
                LOGGER.error("Unable to create CSV Printer");
            }
        }
        catch (IOException e)
        {
            // An IOException from getWriter or from printing is only logged; the client keeps
            // whatever was already written.
            LOGGER.error("Unable to write file to Confluence temp dir...", e);
        }
    }
    
}
