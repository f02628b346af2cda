/*
 * Handles POST requests that send the posted user list back as JSON, either inline or as a file
 * download. After the administrator check it parses users from the confluenceuserexport_users
 * parameter and wraps them in a UsersListResultImpl. It serializes the result's user objects with
 * Gson and sends them through writeResponse with status 200.
 */
package com.valnelia.confluence.app.confluenceuserexport.servlets;

import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.user.UserManager;
import com.google.gson.Gson;
import com.valnelia.confluence.app.confluenceuserexport.api.UsersListResult;
import com.valnelia.confluence.app.confluenceuserexport.impl.UsersListResultImpl;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserObject;

import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JsonExportServlet extends AbstractUserExportServlet
{
    @Inject
    public JsonExportServlet(final UserManager userManager,
        @ComponentImport final I18nResolver i18nResolver,
        @ComponentImport final BootstrapManager bootstrapManager)
    {
        super(userManager, i18nResolver, bootstrapManager);
    }
    
    @Override
    protected void doPost(final HttpServletRequest request,
        final HttpServletResponse response)
    {
        String stringParam = request.getParameter("confluenceuserexport_download");
        // Only "true" in any letter case adds the attachment header; otherwise the JSON is
        // returned inline.
        boolean download = Boolean.parseBoolean(stringParam);
        // 0. Authenticate
        boolean isAuthenticated = checkAuthentication();
        if (!isAuthenticated)
        {
            writeResponse(response, HttpServletResponse.SC_UNAUTHORIZED, i18nResolver.getText("confluenceuserexport.app.export.http.error.401"));
            return;
        }
        // A random UUID gives each download its own name, e.g.
        // confluenceuserexport-json-<uuid>.json.
        UUID uuid = UUID.randomUUID();
        response.setContentType("application/json");
        if (download)
        {
            response.setHeader("Content-Disposition", "attachment; filename=\""
                + EXPORT_FILE_NAME_PREFIX + "-json-" + uuid.toString() + ".json\"");
        }
        List<ConfluenceUserObject> confluenceUserObjects = usersAsList(request);
        
        UsersListResult confluenceUsersListResult = new UsersListResultImpl(
            confluenceUserObjects.size(), confluenceUserObjects.size(),
            confluenceUserObjects, false, 0);
        
        // An empty user list serializes to "[]", which is not blank, so writeResponse writes it
        // instead of its fallback message.
        String jsonResult = new Gson().toJson(confluenceUsersListResult.getUserObjects());
        
        writeResponse(response, HttpServletResponse.SC_OK, jsonResult);
        
    }
    
}
