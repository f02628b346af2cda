/*
 * Serves a GET lookup of Confluence spaces whose name contains the query text, ignoring case,
 * returning each match with the space key as id and "Name (KEY)" as label. After the admin check
 * it loads every space from the SpaceManager and filters them in memory.
 */
package com.valnelia.confluence.app.confluenceuserexport.rest;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.confluence.app.confluenceuserexport.api.ConfluenceUserExportLicenseService;
import com.valnelia.confluence.app.confluenceuserexport.model.SpaceSimpleResponse;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

@Path("/spaces")
public class SpaceSimpleRestResource extends AbstractRestResource {

    private static final Logger.Log LOGGER = Logger.getInstance(SpaceSimpleRestResource.class);
    /**
     * Source of all spaces; read in full on each request.
     */
    @ConfluenceImport
    private SpaceManager spaceManager;

    public SpaceSimpleRestResource(UserManager userManager, PluginSettingsFactory pluginSettingsFactory,
                                   TransactionTemplate transactionTemplate, SpaceManager spaceManager,
                                   @ComponentImport I18nResolver i18nResolver,
                                   ConfluenceUserExportLicenseService confluenceUserExportLicenseService) {
        super(userManager, pluginSettingsFactory, transactionTemplate, i18nResolver);
        this.spaceManager = spaceManager;
    }

    @GET
    @Path("/ajaxlist")
    @Produces(MediaType.APPLICATION_JSON)
    public Response listSpaces(@Context HttpServletRequest request,
                               @QueryParam("query") String query) {
        // A true result from the base-class check ends the request with 401 before any space is
        // loaded.
        if (checkSystemAdminAuthentication(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        // Every space is loaded on each call and filtered afterwards, so the cost follows the
        // total space count.
        List<Space> spaces = spaceManager.getAllSpaces();
        SpaceSimpleResponse spaceSimpleResponse = new SpaceSimpleResponse();
        ArrayList<SpaceSimpleResponse.SpaceSimpleResponseObject> responses = new ArrayList<>();

        for (Space space : spaces) {
            // Only the name is searched, not the key, and a blank or missing query yields an empty
            // list; e.g. the query "doc" matches a space named "Team Docs".
            if (space != null && StringUtils.isNotBlank(query) && space.getName().toLowerCase().contains(query.toLowerCase())) {
                SpaceSimpleResponse.SpaceSimpleResponseObject responseObject = new SpaceSimpleResponse.SpaceSimpleResponseObject();
                responseObject.setSpaceId(space.getKey());
                // The label carries the key in brackets, e.g. "Team Docs (TD)", so spaces with
                // similar names can be told apart, while the bare key is sent as id.
                responseObject.setSpaceName(space.getName() + " (" + space.getKey() + ")");
                responses.add(responseObject);
            }
            spaceSimpleResponse.setResponseObjects(responses);
        }
        LOGGER.debug("Response OK");
        return Response.ok().entity(spaceSimpleResponse).build();
    }
}
