/*
 * Calls the user and licence services directly, built by StandInConfluence.create with a chosen
 * directory file and licence manager, without any HTTP. Each test builds a fresh host over a JUnit
 * temporary home, using either the sample directory or a generated directory of active users.
 * Search objects select users by text and status, and offset and page size split the matches into
 * pages. The licence both caps a page and decides the reported state. Lists are compared in order,
 * so they depend on the order the service returns.
 */
package com.valnelia.confluence.app.confluenceuserexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.valnelia.confluence.app.confluenceuserexport.api.ConfluenceUserExportLicenseService;
import com.valnelia.confluence.app.confluenceuserexport.api.ConfluenceUserService;
import com.valnelia.confluence.app.confluenceuserexport.api.UsersListResult;
import com.valnelia.confluence.app.confluenceuserexport.enums.LicenseEnum;
import com.valnelia.confluence.app.confluenceuserexport.impl.ConfluenceUserExportLicenseServiceImpl;
import com.valnelia.confluence.app.confluenceuserexport.impl.ConfluenceUserServiceImpl;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserObject;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserSearchObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInConfluence;

/**
 * The rules of the search and the licence, run through the services as the stand-in host wires
 * them.
 */
class UserSearchRulesTest {

    @TempDir
    Path home;

    private ConfluenceUserService service(Path directory, PluginLicenseManager licence) throws Exception {
        // Port 0 is given and start is never called, so the service is built without serving
        // anything.
        return (ConfluenceUserService) new StandInConfluence(directory, 0, home, licence).create(ConfluenceUserServiceImpl.class);
    }

    private static ConfluenceUserSearchObject search(String text, boolean active, boolean inactive, int offset, int pageSize) {
        ConfluenceUserSearchObject search = new ConfluenceUserSearchObject();
        search.setSearchString(text);
        search.setActiveUsers(active);
        search.setInActiveUsers(inactive);
        search.setOffset(offset);
        search.setPageSize(pageSize);
        return search;
    }

    private static List<String> names(UsersListResult result) {
        return result.getUserObjects().stream().map(ConfluenceUserObject::getUsername).collect(Collectors.toList());
    }

    /** A directory of that many active users, user000 onwards. */
    private Path directoryOf(int users) throws Exception {
        // The %03d padding keeps user000 to user129 in name order, so user100 is the 101st match.
        // Every user is in directory 1.
        String list = IntStream.range(0, users).mapToObj(i -> String.format("{\"name\":\"user%03d\",\"active\":true,\"directoryId\":1}", i))
                .collect(Collectors.joining(","));
        // The file is written into the temporary home and replaced by each call.
        return Files.writeString(home.resolve("directory.json"), "{\"directories\":[{\"id\":1,\"name\":\"Internal\"}],\"users\":[" + list + "]}");
    }

    @Test
    void activeAndInactiveFlagsSelectTheUsers() throws Exception {
        ConfluenceUserService service = service(StandInHost.SAMPLE_DIRECTORY, StandInHost.licence(false, true));
        // A null search text applies no text filter. With only the active flag set, dave is the
        // one user left out.
        assertEquals(List.of("admin", "bob", "carol", "erin", "sysop"), names(service.findUsersBySearch(search(null, true, false, 0, 50))));
        assertEquals(List.of("dave"), names(service.findUsersBySearch(search(null, false, true, 0, 50))));
        // Blank text with both flags set finds all six users, the same as no text.
        assertEquals(6, names(service.findUsersBySearch(search(" ", true, true, 0, 50))).size());
        // With both flags false the result is an empty list, not an error.
        assertEquals(List.of(), names(service.findUsersBySearch(search(null, false, false, 0, 50))));
    }

    @Test
    void searchTextMatchesEmailUsernameOrDisplayName() throws Exception {
        ConfluenceUserService service = service(StandInHost.SAMPLE_DIRECTORY, StandInHost.licence(false, true));
        // The match is case-insensitive and on part of the email address.
        assertEquals(List.of("carol"), names(service.findUsersBySearch(search("EXAMPLE.ORG", true, true, 0, 50))));
        assertEquals(List.of("sysop"), names(service.findUsersBySearch(search("sysop", true, true, 0, 50))));
        assertEquals(List.of("dave"), names(service.findUsersBySearch(search("dormant", true, true, 0, 50))));
        // The text and status filters apply together: dave matches the text but is inactive, so an
        // active-only search finds nobody.
        assertEquals(List.of(), names(service.findUsersBySearch(search("dormant", true, false, 0, 50))));
    }

    @Test
    void pagesAreCappedAtOneHundredAndTellWhetherMoreFollow() throws Exception {
        ConfluenceUserService service = service(directoryOf(130), StandInHost.licence(false, true));
        // 250 is asked for but 100 are returned, and the reported page size is that cap of 100,
        // not the request.
        UsersListResult first = service.findUsersBySearch(search(null, true, true, 0, 250));
        assertEquals(100, first.getUserObjects().size());
        assertEquals(100, first.getResultPageSize());
        assertTrue(first.isHasNextPage());
        UsersListResult last = service.findUsersBySearch(search(null, true, true, 100, 100));
        assertEquals("user100", names(last).get(0));
        // The reported total is 30, the matches left from offset 100 out of 130. With 100 plus 30
        // reaching the end, there is no next page.
        assertEquals(30, last.getResultTotalSize());
        assertFalse(last.isHasNextPage());
        // 30 plus 100 is exactly 130, so a page that ends on the last match still reports no next
        // page.
        assertFalse(service.findUsersBySearch(search(null, true, true, 30, 100)).isHasNextPage());
        // an offset past the last match, as a stale page link gives, finds an empty page
        assertTrue(service.findUsersBySearch(search(null, true, true, 200, 100)).getUserObjects().isEmpty());
    }

    @Test
    void anEvaluationLicenceReturnsAtMostFifteenUsersAPage() throws Exception {
        // 40 users match, but an evaluation licence returns 15 and reports no next page, so the
        // remaining 25 are not offered.
        UsersListResult page = service(directoryOf(40), StandInHost.licence(true, true)).findUsersBySearch(search(null, true, true, 0, 100));
        assertEquals(15, page.getUserObjects().size());
        assertFalse(page.isHasNextPage());
    }

    @Test
    void licenceStateFollowsTheInstalledLicence() throws Exception {
        LicenseEnum[] expected = { LicenseEnum.EVALUATION, LicenseEnum.EVALUATION, LicenseEnum.VALID, LicenseEnum.INVALID };
        // Each pair is evaluation, then valid. Evaluation decides the state even when the licence
        // is invalid, and only a non-evaluation valid licence gives VALID.
        boolean[][] licences = { { true, false }, { true, true }, { false, true }, { false, false } };
        for (int i = 0; i < licences.length; i++) {
            // A new host is built for each pair, all over the same temporary home.
            StandInConfluence host = new StandInConfluence(StandInHost.SAMPLE_DIRECTORY, 0, home, StandInHost.licence(licences[i][0], licences[i][1]));
            ConfluenceUserExportLicenseService licence = (ConfluenceUserExportLicenseService) host.create(ConfluenceUserExportLicenseServiceImpl.class);
            assertEquals(expected[i], licence.getLicense());
        }
    }
}
