/*
 * Handles POST requests that turn the posted user list into an .xlsx workbook sent as a download.
 * After the administrator check, it sets the spreadsheet content type and an attachment name with
 * a random UUID, then parses users from the request. It translates the default headers and the
 * sheet name and asks MsExcelXService to build an XSSFWorkbook, which is streamed to the response
 * output.
 */
package com.valnelia.confluence.app.confluenceuserexport.servlets;

import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.confluence.app.confluenceuserexport.api.MsExcelXService;
import com.valnelia.confluence.app.confluenceuserexport.api.UsersListResult;
import com.valnelia.confluence.app.confluenceuserexport.impl.UsersListResultImpl;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserObject;
import com.valnelia.confluence.app.confluenceuserexport.util.CsvUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class MsExcelXExportServlet extends AbstractUserExportServlet
{
    
    private static final Logger.Log LOGGER = Logger
        .getInstance(MsExcelXExportServlet.class);
    
    private MsExcelXService msExcelXService;
    
    @Inject
    public MsExcelXExportServlet(final UserManager userManager,
        final MsExcelXService msExcelXService,
        @ComponentImport final I18nResolver i18nResolver,
        @ComponentImport final BootstrapManager bootstrapManager)
    {
        super(userManager, i18nResolver, bootstrapManager);
        this.msExcelXService = msExcelXService;
    }
    
    @Override
    protected void doPost(final HttpServletRequest request,
        final HttpServletResponse response)
    {
        // 0. Authenticate
        boolean isAuthenticated = checkAuthentication();
        if (!isAuthenticated)
        {
            writeResponse(response, HttpServletResponse.SC_UNAUTHORIZED, i18nResolver.getText("confluenceuserexport.app.export.http.error.401"));
            return;
        }
        
        UUID uuid = UUID.randomUUID();
        
        response.setContentType("text/html; charset=UTF-8");
        // This call replaces the content type set on the line above, so the response carries the
        // spreadsheet MIME type.
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // Headers are set before anything is written to the stream, because they must go out ahead
        // of the body.
        response.setHeader("Content-Disposition", "attachment; filename=\""
            + EXPORT_FILE_NAME_PREFIX + "-msexcelx-" + uuid.toString() + ".xlsx\"");
        
        OutputStream out = null;
        try
        {
            out = response.getOutputStream();
            List<ConfluenceUserObject> confluenceUserObjects = usersAsList(request);
            UsersListResult confluenceUsersListResult = new UsersListResultImpl(
                confluenceUserObjects.size(), confluenceUserObjects.size(),
                confluenceUserObjects, false, 0);
            String[] headers = CsvUtil.translateHeaderKeys(CsvUtil.DEFAULT_TRANSLATED_HEADERS, i18nResolver);
            // The headers are the same translated defaults as the CSV export, so both formats
            // share their column titles.
            XSSFWorkbook workBook = msExcelXService.createWorkBook(
                confluenceUsersListResult,
                i18nResolver.getText("confluenceuserexport.app.export.sheetname"),
                headers, i18nResolver);
            // The workbook is written directly into the response stream; the flush and close that
            // follow end the response.
            workBook.write(out);
            out.flush();
            out.close();
        }
        catch (IOException e)
        {
            // Headers are already set when an IOException is caught, so the client receives
            // whatever bytes were written before the failure; the error is only logged.
            LOGGER.error("Unable to get outputstream", e);
        }
    }
}
