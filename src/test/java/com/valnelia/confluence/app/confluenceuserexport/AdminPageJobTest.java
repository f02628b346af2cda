/*
 * Requests the admin page over HTTP as four callers and checks that each caller gets different
 * content. The admin user gets the licence state, the search form and the search endpoint, sysop
 * and carol get the error block, and an anonymous caller gets 401.
 */
package com.valnelia.confluence.app.confluenceuserexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

/**
 * The admin page, served through the stand-in host's xwork action and Velocity views.
 */
class AdminPageJobTest {

    private static final String PAGE = "/admin/confluenceuserexport/admin.action";

    @Test
    void onlyASystemAndConfluenceAdministratorGetsTheSearchForm() throws Exception {
        // No licence manager is passed, so the page shows INVALID for the licence.
        try (StandInHost host = new StandInHost(StandInHost.SAMPLE_DIRECTORY)) {
            String page = StandInHost.text(host.send("admin", "GET", PAGE, null, null));
            assertTrue(page.contains("<strong id=\"confluenceuserexport-license\">INVALID</strong>"), page);
            assertTrue(page.contains("<form id=\"confluenceuserexport-search\">"), page);
            assertTrue(page.contains("/rest/confluenceuserexport/1.0/search"), page);
            // Each of these roles alone is refused here, although RestResourceJobsTest shows that
            // either role is enough for the REST resources. The test name says the page needs
            // both.
            for (String oneRole : new String[] { "sysop", "carol" }) {
                String error = StandInHost.text(host.send(oneRole, "GET", PAGE, null, null));
                assertTrue(error.contains("id=\"confluenceuserexport-error\""), error);
            }
            assertEquals(401, host.send(null, "GET", PAGE, null, null).statusCode());
        }
    }
}
