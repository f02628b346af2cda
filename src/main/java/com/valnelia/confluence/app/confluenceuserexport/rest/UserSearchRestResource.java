/*
 * Runs a user search posted as JSON and returns one page of results with paging details. After the
 * admin check it hands the search object to ConfluenceUserService.findUsersBySearch. It then
 * copies the returned UsersListResult field by field into a ConfluenceUsersResponse, adding the
 * current time formatted as the list date.
 */
package com.valnelia.confluence.app.confluenceuserexport.rest;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.confluence.app.confluenceuserexport.api.ConfluenceUserExportLicenseService;
import com.valnelia.confluence.app.confluenceuserexport.api.ConfluenceUserService;
import com.valnelia.confluence.app.confluenceuserexport.api.UsersListResult;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserSearchObject;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUsersResponse;

import java.util.Date;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path ("/search")
public class UserSearchRestResource extends AbstractRestResource {

    // Performs the actual search; this resource only checks access and reshapes the result.
    private final ConfluenceUserService confluenceUserService;

    // Keeps the user service and passes the shared collaborators to the base class; the license
    // service argument is received through injection.
    @Inject
    public UserSearchRestResource(ConfluenceUserService confluenceUserService,
                                  UserManager userManager,
                                  PluginSettingsFactory pluginSettingsFactory,
                                  TransactionTemplate transactionTemplate,
                                  @ComponentImport I18nResolver i18nResolver,
                                  ConfluenceUserExportLicenseService confluenceUserExportLicenseService) {
        super(userManager, pluginSettingsFactory, transactionTemplate, i18nResolver);
        this.confluenceUserService = confluenceUserService;
    }

    @POST
    @Consumes (MediaType.APPLICATION_JSON)
    @Produces ({MediaType.APPLICATION_JSON})
    public Response searchUsers(ConfluenceUserSearchObject confluenceUserSearchObject,
                                @Context HttpServletRequest request) {

        // A true result from the base-class check ends the request with 401 before any search
        // runs.
        if (checkSystemAdminAuthentication(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // The posted search object is handed on unchanged.
        UsersListResult listResult = confluenceUserService.findUsersBySearch(confluenceUserSearchObject);

        ConfluenceUsersResponse confluenceUsersResponse = new ConfluenceUsersResponse();
        confluenceUsersResponse.setConfluenceUserObjects(listResult.getUserObjects());
        confluenceUsersResponse.setTotalSize(listResult.getResultTotalSize());
        confluenceUsersResponse.setPageSize(listResult.getResultPageSize());
        // The list date is the server time when the response is built, formatted with the response
        // class's DATE_FORMAT, so the client can show when the list was taken.
        confluenceUsersResponse.setListDate(ConfluenceUsersResponse.DATE_FORMAT.format(new Date()));
        // The next-page flag and offset are copied so the client can tell whether more results
        // exist and where this page starts.
        confluenceUsersResponse.setHasNextPage(listResult.isHasNextPage());
        confluenceUsersResponse.setOffset(listResult.getOffset());
        return Response.ok().entity(confluenceUsersResponse).build();
    }
}
