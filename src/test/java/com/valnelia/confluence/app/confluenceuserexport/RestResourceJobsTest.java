/*
 * Drives the REST resources and the download servlet over real HTTP. Most tests share one
 * StandInHost started with a valid, non-evaluation licence, and short-lived hosts cover the
 * unlicensed and no-home cases. Responses are parsed by Gson into the model classes, or into
 * JsonObject where the raw JSON must be passed on. The file test chains two calls: a POST writes a
 * file under the host's temp folder and returns its name, then a GET to the download servlet
 * fetches the file by that name. Files written to the shared home stay there for later tests.
 */
package com.valnelia.confluence.app.confluenceuserexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.setup.BootstrapManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserObject;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUsersResponse;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The REST jobs over HTTP against the stand-in host, signed in as the sample administrator.
 */
@Timeout(30)
class RestResourceJobsTest {

    private static final String REST = "/rest/confluenceuserexport/1.0";

    /**
     * Both status flags are true, so active and inactive users can match. The offset is 0 and the
     * page size is 10.
     */
    private static final String SEARCH_BOB = "{\"searchString\":\"bob\",\"activeUsers\":true,\"inActiveUsers\":true,\"offset\":0,\"pageSize\":10}";

    /**
     * Static because JUnit calls the BeforeAll and AfterAll methods statically. It is started once
     * and closed once for every test in the class.
     */
    private static StandInHost licensed;

    @BeforeAll
    static void start() throws Exception {
        // The arguments are evaluation false and valid true. This avoids the fifteen-user
        // evaluation cap that UserSearchRulesTest shows.
        licensed = new StandInHost(StandInHost.SAMPLE_DIRECTORY, StandInHost.licence(false, true));
    }

    @AfterAll
    static void stop() throws Exception {
        licensed.close();
    }

    @Test
    void licenceIsInvalidWithTheStandInMarketplaceAndTheSearchPageIsEmpty() throws Exception {
        // With no licence manager, the licence reads INVALID, and the search still answers with an
        // empty user list rather than an error.
        try (StandInHost unlicensed = new StandInHost(StandInHost.SAMPLE_DIRECTORY)) {
            HttpResponse<byte[]> license = unlicensed.send(null, "GET", REST + "/license", null, null);
            assertEquals("INVALID", StandInHost.text(license));
            ConfluenceUsersResponse page = new Gson().fromJson(unlicensed.postJson("admin", REST + "/search", SEARCH_BOB), ConfluenceUsersResponse.class);
            assertTrue(page.getConfluenceUserObjects().isEmpty());
        }
    }

    @Test
    void searchReturnsOnePageOfUsersWithTheirDetails() throws Exception {
        ConfluenceUsersResponse page = new Gson().fromJson(licensed.postJson("admin", REST + "/search", SEARCH_BOB), ConfluenceUsersResponse.class);
        assertEquals(1, page.getConfluenceUserObjects().size());
        ConfluenceUserObject bob = page.getConfluenceUserObjects().get(0);
        assertEquals("Bob Builder", bob.getFullName());
        assertEquals("bob@example.com", bob.getEmail());
        // User dates come back in the same yyyy-MM-dd HH:mm form as DATE_FORMAT.
        assertEquals("2024-03-02 10:00", bob.getCreatedDate());
        assertEquals("2026-11-20 17:45", bob.getLastLogin());
        assertTrue(bob.isActive() && bob.isCanUse());
        assertEquals(Set.of("confluence-users", "developers"), bob.getGroups());
        assertEquals("de_DE", bob.getPreferredLanguage());
        assertEquals("Corporate LDAP", bob.getDirectoryName());
        assertEquals(1, page.getTotalSize());
        assertEquals(10, page.getPageSize());
        // The list date is the time of the request, so only its shape is checked.
        assertTrue(page.getListDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // the stand-in pages a user's groups one a page; carol's three fill three pages
        String searchCarol = SEARCH_BOB.replace("bob", "carol");
        ConfluenceUserObject carol = new Gson().fromJson(licensed.postJson("admin", REST + "/search", searchCarol), ConfluenceUsersResponse.class)
                .getConfluenceUserObjects().get(0);
        assertEquals(Set.of("confluence-administrators", "confluence-users", "marketing"), carol.getGroups());
    }

    @Test
    void everyResourceRefusesAnonymousAndNonAdministrators() throws Exception {
        // A null user sends no credentials. Every caller in this list must get 401 from all four
        // endpoints.
        for (String user : new String[] { null, "bob", "wrong" }) {
            assertEquals(401, licensed.send(user, "POST", REST + "/search", "application/json", SEARCH_BOB).statusCode());
            assertEquals(401, licensed.send(user, "GET", REST + "/groups/ajaxlist?query=a", null, null).statusCode());
            assertEquals(401, licensed.send(user, "GET", REST + "/spaces/ajaxlist?query=a", null, null).statusCode());
            assertEquals(401, licensed.send(user, "POST", REST + "/file/json", "application/json", "[]").statusCode());
        }
        // either administrator role alone is enough for the REST resources
        assertEquals(200, licensed.send("sysop", "GET", REST + "/groups/ajaxlist?query=a", null, null).statusCode());
        assertEquals(200, licensed.send("carol", "GET", REST + "/groups/ajaxlist?query=a", null, null).statusCode());
    }

    @Test
    void groupLookupMatchesPartOfTheNameInAnyCase() throws Exception {
        // CONF in upper case matches lower-case group names. The expected text is compared
        // exactly, so the order of the groups and of their fields matters, and each id equals its
        // name.
        HttpResponse<byte[]> response = licensed.send("admin", "GET", REST + "/groups/ajaxlist?query=CONF", null, null);
        assertEquals("{\"responseObjects\":[{\"groupId\":\"confluence-administrators\",\"groupName\":\"confluence-administrators\"},"
                + "{\"groupId\":\"confluence-users\",\"groupName\":\"confluence-users\"}]}", StandInHost.text(response));
    }

    @Test
    void spaceLookupLabelsEachSpaceWithItsKey() throws Exception {
        // The query matches the space name rather than the key MKT. The label is the name followed
        // by the key in parentheses.
        HttpResponse<byte[]> response = licensed.send("admin", "GET", REST + "/spaces/ajaxlist?query=team", null, null);
        assertEquals("{\"responseObjects\":[{\"spaceId\":\"MKT\",\"spaceName\":\"Marketing Team (MKT)\"}]}",
                StandInHost.text(response));
    }

    @Test
    void aSearchPageWrittenToAServerFileCanBeDownloaded() throws Exception {
        // Parsed as a JsonObject so that the users array can be posted again unchanged as the file
        // body and compared with the JSON file.
        JsonObject page = new Gson().fromJson(licensed.postJson("admin", REST + "/search", SEARCH_BOB), JsonObject.class);
        String users = page.get("confluenceUserObjects").toString();
        // Each row holds the path suffix, the expected Content-Type prefix and a fragment the
        // downloaded file must contain. PK is how a zip archive, and so an xlsx file, begins.
        String[][] formats = { { "csv", "text/csv", "Bob Builder,bob," }, { "csv?semicolon=true", "text/csv", "Bob Builder;bob;" },
            { "json", "application/json", users }, { "xml", "text/xml", "<userName>bob</userName>" },
            { "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "PK" } };
        for (String[] format : formats) {
            JsonObject file = new Gson().fromJson(licensed.postJson("admin", REST + "/file/" + format[0], users), JsonObject.class);
            String fileName = file.get("fileName").getAsString();
            assertTrue(Files.exists(licensed.home.resolve("temp").resolve(fileName)));
            // The returned path must be exactly the host's home, then temp, then the file name.
            assertEquals(Paths.get(file.get("filePath").getAsString()), licensed.home.resolve("temp").resolve(fileName));
            HttpResponse<byte[]> download = licensed.send("admin", "GET", "/plugins/servlet/confluenceuserexport/download?fileName=" + fileName, null, null);
            assertTrue(download.headers().firstValue("Content-Type").orElse("").startsWith(format[1]), format[0]);
            // The attachment header repeats the exact file name, in quotes.
            assertEquals("attachment; filename=\"" + fileName + "\"", download.headers().firstValue("Content-Disposition").orElse(""));
            assertTrue(StandInHost.text(download).contains(format[2]), format[0]);
        }
    }

    @Test
    void downloadGivesNoFileForANameWithAPathOrOfAMissingFile() throws Exception {
        String download = "/plugins/servlet/confluenceuserexport/download?fileName=";
        // Both targets are real files, one outside temp and one in a subfolder of temp. An empty
        // body therefore shows that the name was refused, not merely that the file was not found.
        Files.writeString(licensed.home.resolve("secret.csv"), "secret");
        Files.createDirectories(licensed.home.resolve("temp/sub"));
        Files.writeString(licensed.home.resolve("temp/sub/inner.csv"), "inner");
        // %2F is an encoded slash, so the second name reaches the servlet as sub/inner.csv.
        for (String name : new String[] { "../secret.csv", "sub%2Finner.csv" }) {
            assertEquals(0, licensed.send("admin", "POST", download + name, null, null).body().length, name);
        }
        HttpResponse<byte[]> missing = licensed.send("admin", "GET", download + "missing.csv", null, null);
        // A missing file gives 404 and no attachment header.
        assertEquals(404, missing.statusCode());
        assertTrue(missing.headers().firstValue("Content-Disposition").isEmpty());
        // Download still checks who is calling: an anonymous caller gets 401.
        assertEquals(401, licensed.send(null, "POST", download + "x.csv", null, null).statusCode());
    }

    @Test
    void fileExportIsNotFoundWithoutALocalHome() throws Exception {
        // The cast makes the lambda a bootstrap manager whose local home is null. The file export
        // then answers 404 instead of writing anything.
        try (StandInHost homeless = new StandInHost(StandInHost.SAMPLE_DIRECTORY, (BootstrapManager) () -> null)) {
            assertEquals(404, homeless.send("admin", "POST", REST + "/file/csv", "application/json", "[]").statusCode());
        }
    }
}
