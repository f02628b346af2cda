/*
 * Serves a GET lookup that returns the Confluence groups whose name contains the query text,
 * ignoring case, for use as a live-search list. After the admin check it reads all groups page by
 * page from the GroupManager pager into memory. Only then does it filter them and map each match
 * to a response object whose id and name are both the group name. A failure to read groups gives
 * 500.
 */
package com.valnelia.confluence.app.confluenceuserexport.rest;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.search.page.Pager;
import com.valnelia.confluence.app.confluenceuserexport.api.ConfluenceUserExportLicenseService;
import com.valnelia.confluence.app.confluenceuserexport.model.GroupSimpleResponse;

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

@Path ("/groups")
public class GroupSimpleRestResource extends AbstractRestResource {


    private static final Logger.Log LOGGER = Logger.getInstance(GroupSimpleRestResource.class);
    // Source of all groups; its pager is walked to the end on each request.
    @ComponentImport
    private GroupManager groupManager;

    // Passes the shared collaborators to the base class and keeps the group manager.
    public GroupSimpleRestResource(UserManager userManager, PluginSettingsFactory pluginSettingsFactory,
                                   TransactionTemplate transactionTemplate, GroupManager groupManager,
                                   @ComponentImport I18nResolver i18nResolver,
                                   ConfluenceUserExportLicenseService confluenceUserExportLicenseService) {
        super(userManager, pluginSettingsFactory, transactionTemplate, i18nResolver);
        this.groupManager = groupManager;
    }

    @GET
    @Produces (MediaType.APPLICATION_JSON)
    @Path ("/ajaxlist")
    public Response listGroups(@Context HttpServletRequest request,
                               @QueryParam("query") String query) {

        if (checkSystemAdminAuthentication(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // All groups are collected before filtering, so the work grows with the total number of
        // groups rather than the number of matches.
        List<Group> groupList = new ArrayList<>();
        Pager<Group> pager = null;
        try {
            pager = groupManager.getGroups();
            // Starts from the pager's current index and advances one page at a time; e.g. with
            // three pages starting at 0, pages 0 and 1 are read in the loop and page 2 by the
            // check below.
            int pageIndex = pager.getIndex();
            while (!pager.onLastPage()) {
                pager.getCurrentPage().forEach(group ->  groupList.add(group));
                pager.skipTo(++pageIndex);
            }
            // The loop stops on the last page without reading it, so that page is added here; the
            // condition holds whenever the loop has ended.
            if (pager.onLastPage()) {
                pager.getCurrentPage().forEach(group -> groupList.add(group));
            }
        } catch (EntityException e) {
            LOGGER.error("Unable to get Confluence groups... " + e.getCause());
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }

        GroupSimpleResponse groupSimpleResponse = new GroupSimpleResponse();
        ArrayList<GroupSimpleResponse.GroupSimpleResponseObject> responses = new ArrayList<>();
        for (Group group : groupList) {
            // A blank or missing query matches nothing, so the response list stays empty;
            // otherwise the query "adm" would match both "confluence-administrators" and "Admins".
            if (group != null && StringUtils.isNotBlank(query) && group.getName().toLowerCase().contains(query.toLowerCase())) {
                GroupSimpleResponse.GroupSimpleResponseObject responseObject = new GroupSimpleResponse.GroupSimpleResponseObject();
                // The group name serves as both id and label, since groups are looked up by name.
                responseObject.setGroupId(group.getName());
                responseObject.setGroupName(group.getName());
                responses.add(responseObject);
            }
            groupSimpleResponse.setResponseObjects(responses);
        }
        LOGGER.debug("Response OK");
        return Response.ok().entity(groupSimpleResponse).build();
    }
}
