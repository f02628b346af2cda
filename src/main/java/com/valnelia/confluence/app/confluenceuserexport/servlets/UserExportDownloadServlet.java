/*
 * Streams an export file from the Confluence temp directory back to an administrator as a
 * download. doPost checks administrator rights and hands off to doGet, which checks again. doGet
 * reads the fileName parameter, sets a content type from its extension, and rejects names with
 * path parts through sanitizeFileName. It then copies the file's bytes into the response as an
 * attachment. A blank fileName returns with no body, a rejected name gives an empty body, and a
 * missing file gives 404.
 */
package com.valnelia.confluence.app.confluenceuserexport.servlets;

import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.user.UserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class UserExportDownloadServlet extends AbstractUserExportServlet
{
    
    private static final Logger.Log LOGGER = Logger
        .getInstance(UserExportDownloadServlet.class);
    
    @Inject
    public UserExportDownloadServlet(final UserManager userManager,
        @ComponentImport final I18nResolver i18nResolver,
        @ComponentImport final BootstrapManager bootstrapManager)
    {
        super(userManager, i18nResolver, bootstrapManager);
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
        // doGet repeats the administrator check, so a POST request is checked twice.
        doGet(request, response);
    }
    
    @Override
    protected void doGet(final HttpServletRequest request,
        final HttpServletResponse response)
    {
        // 0. Authenticate
        boolean isAuthenticated = checkAuthentication();
        if (!isAuthenticated)
        {
            writeResponse(response, HttpServletResponse.SC_UNAUTHORIZED, i18nResolver.getText("confluenceuserexport.app.export.http.error.401"));
            return;
        }
        String fileName = request.getParameter("fileName");
        // An absent or blank fileName falls through, so the response ends with the default status
        // and no body.
        if (StringUtils.isNotBlank(fileName))
        {
            OutputStream out = null;
            try
            {
                out = response.getOutputStream();
                // The content type comes from the raw name before sanitizing, so a rejected name
                // such as "../x.csv" still gets text/csv before its empty body.
                setContentTypeHeader(response, fileName);
                // Becomes null when the name is rejected, which selects the empty-body branch
                // below.
                fileName = sanitizeFileName(fileName);
                if (StringUtils.isNotBlank(fileName))
                {
                    response.setHeader("Content-Disposition", "attachment; filename=\""
                        + fileName + "\"");
                    // try-with-resources closes the file input even when reading or writing fails.
                    try (FileInputStream fis = new FileInputStream(getConfluenceTempDirectory()
                        + File.separator + fileName))
                    {
                        // The whole file is read into memory before it is written out.
                        out.write(IOUtils.toByteArray(fis));
                    }
                    out.flush();
                }
                else
                {
                    out.write("".getBytes());
                    out.flush();
                }
            }
            catch (FileNotFoundException e)
            {
                // A missing or unreadable file gives 404, without the attachment headers.
                LOGGER.error("Unable to read export file: " + fileName, e);
                response.reset();
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            }
            catch (IOException e)
            {
                // Other I/O errors are only logged; the client keeps whatever was already sent.
                LOGGER.error("Unable to get outputstream", e);
            }
            finally
            {
                // Runs on every path, including after the 404, so the response stream is always
                // closed when it was obtained.
                try
                {
                    if (out != null)
                    {
                        out.close();
                    }
                }
                catch (IOException e)
                {
                    LOGGER.error("Unable to close outputstream", e);
                }
            }
        }
    }
    
    /**
     * Returns null for a name containing "..", a slash or a backslash, or for an absolute path,
     * otherwise the name unchanged.
     */
    private String sanitizeFileName(final String fileName)
    {
        String sanitizedFileName = fileName;
        // Validate the filename - make sure it doesn't have any .. or path separator
        Pattern pathPattern = Pattern.compile("\\.\\.|\\\\|/");
        Matcher m = pathPattern.matcher(fileName);
        // find() matches anywhere in the name, so "a..b.csv" is rejected along with "../x.csv" and
        // "dir/x.csv"; "report.csv" passes.
        if (m.find())
        {
            // invalid filename, return null
            sanitizedFileName = null;
        }
        else
        {
            try
            {
                // reject absolute paths
                File file = new File(fileName);
                if (file.isAbsolute())
                {
                    sanitizedFileName = null;
                }
            }
            catch (Exception ex)
            {
                sanitizedFileName = null;
            }
        }
        return sanitizedFileName;
    }
    
    /**
     * Suffixes are matched case-sensitively, so "REPORT.CSV" or an unknown extension leaves the
     * content type unset.
     */
    private void setContentTypeHeader(final HttpServletResponse response,
        final String fileName)
    {
        if (fileName.endsWith(".csv"))
        {
            response.setContentType("text/csv");
        }
        else if (fileName.endsWith(".json"))
        {
            response.setContentType("application/json");
        }
        else if (fileName.endsWith(".xml"))
        {
            response.setContentType("text/xml");
        }
        else if (fileName.endsWith(".xlsx"))
        {
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        }
    }
    
}
