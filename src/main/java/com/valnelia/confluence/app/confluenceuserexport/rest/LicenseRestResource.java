/*
 * Exposes the app's license as a GET endpoint whose body is the text form of what
 * ConfluenceUserExportLicenseService.getLicense() returns.
 */
package com.valnelia.confluence.app.confluenceuserexport.rest;

import com.valnelia.confluence.app.confluenceuserexport.api.ConfluenceUserExportLicenseService;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path ("/license")
public class LicenseRestResource {

    private final ConfluenceUserExportLicenseService confluenceUserExportLicenseService;

    @Inject
    public LicenseRestResource(final ConfluenceUserExportLicenseService confluenceUserExportLicenseService) {
        this.confluenceUserExportLicenseService = confluenceUserExportLicenseService;
    }

    @GET
    public Response getLicense() {
        // The toString() of the service's license object becomes the response body, sent with
        // status 200.
        return Response.ok().entity(confluenceUserExportLicenseService.getLicense().toString()).build();
    }
}
