/*
 * Base for the export servlets, reading the users to export as a JSON array of
 * ConfluenceUserObject from a request parameter or the request body. It also writes plain-text
 * responses, resolves a temp directory under the configured local home, and checks that the caller
 * is in the Confluence administrator group. The shown subclasses call checkAuthentication first,
 * then usersAsList to get the rows they render. Its only fields are the three injected components,
 * so nothing is kept between requests.
 */
package com.valnelia.confluence.app.confluenceuserexport.servlets;

import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserObject;
import com.valnelia.confluence.app.confluenceuserexport.util.UserUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class AbstractUserExportServlet extends HttpServlet
{
    
    private static final Logger.Log LOGGER = Logger
        .getInstance(AbstractUserExportServlet.class);
    
    /**
     * Subclasses build attachment names from it, e.g. "confluenceuserexport-json-" plus a random
     * UUID plus ".json".
     */
    public static final String EXPORT_FILE_NAME_PREFIX = "confluenceuserexport";
    
    public static final String CHARSET_NAME = StandardCharsets.UTF_8.name();
    
    @ComponentImport
    protected UserManager userManager;
    
    @ComponentImport
    protected I18nResolver i18nResolver;
    
    @ComponentImport
    protected BootstrapManager bootstrapManager;
    
    @Inject
    public AbstractUserExportServlet(final UserManager userManager,
        final I18nResolver i18nResolver, final BootstrapManager bootstrapManager)
    {
        this.userManager = userManager;
        this.i18nResolver = i18nResolver;
        this.bootstrapManager = bootstrapManager;
        
    }
    
    /**
     * A missing or blank parameter gives an immutable empty list. Any other value is parsed by
     * Gson, and malformed JSON throws Gson's JsonSyntaxException out to the caller.
     */
    protected List<ConfluenceUserObject> usersAsList(final HttpServletRequest request)
    {
        String userAsJsonParam = request.getParameter("confluenceuserexport_users");
        if (StringUtils.isBlank(userAsJsonParam))
        {
            return Collections.emptyList();
        }
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ConfluenceUserObject instances rather than generic maps.
        return new Gson().fromJson(userAsJsonParam,
            new TypeToken<List<ConfluenceUserObject>>() {
            }.getType());
    }
    
    /**
     * Same parsing as usersAsList but on the raw body. A body that could not be read comes back
     * null from getRequestBodyAsString, which also yields the empty list.
     */
    protected List<ConfluenceUserObject> usersAsListFromRequestBody(final HttpServletRequest request) 
    {
        String userAsJsonParam = getRequestBodyAsString(request);
        if (StringUtils.isBlank(userAsJsonParam))
        {
            return Collections.emptyList();
        }
        return new Gson().fromJson(userAsJsonParam,
            new TypeToken<List<ConfluenceUserObject>>() {
            }.getType());
    }
    
    protected File getConfluenceTempDirectory()
    {
        // The result is the "temp" child of the configured local home, or null when no local home
        // is configured. Whether the directory exists is not checked.
        File localFileSystemHome = bootstrapManager.getConfiguredLocalHome();
        File confluenceTempDirectory = null;
        if(localFileSystemHome != null)
        {
		    confluenceTempDirectory = new File(localFileSystemHome, "temp");
        }
        
        return confluenceTempDirectory;
    }
    
    /**
     * Reads the whole body through the request's reader. Under the servlet API, getReader throws
     * IllegalStateException if getInputStream was already used. An IOException is logged and null
     * is returned.
     */
    protected String getRequestBodyAsString(final HttpServletRequest request)
    {
        String data = null;
        try
        {
            data = IOUtils.toString(request.getReader());
        }
        catch (IOException e)
        {
            LOGGER.error("Unable to get http request body: ", e.getCause());
        }
        return data;
    }
    
    /**
     * Behaves like AbstractExportServlet.writeResponse: status first, a fixed message replaces
     * blank text, UTF-8 encoding, close after flush, and IOException only logged.
     */
    protected void writeResponse(final HttpServletResponse response, final int httpCode, final String responseText)
    {
        if(response == null)
        {
            throw new IllegalArgumentException("HTTP response is not defined");
        }
        OutputStream outputStream = null;
        try
        {
            outputStream = response.getOutputStream();
            response.setStatus(httpCode);
            if (StringUtils.isNotBlank(responseText))
            {
                outputStream.write(responseText.getBytes(Charset.forName(CHARSET_NAME)));
            }
            else
            {
                outputStream.write("No text to write to response".getBytes(Charset.forName(CHARSET_NAME)));
            }
            outputStream.flush();
            outputStream.close();
        }
        catch (IOException e)
        {
            LOGGER.error("Error getting response output stream", e);
        }
    }
    
    /**
     * Method to check whether user has administrator permission.
     * @return - true if so false otherwise.
     */
    protected boolean checkAuthentication()
    {
        UserProfile userProfile = userManager.getRemoteUser();
        if (userProfile == null)
        {
            return false;
        }
        UserKey userKey = userProfile.getUserKey();
        // A null key returns false without calling UserUtil, so only a logged-in user with a key
        // in the administrator group passes.
        if ((userProfile.getUserKey() != null)
            && UserUtil.isUserInConfluenceAdministratorGroup(userManager, userKey))
        {
            return true;
        }
        return false;
    }
    
}
