/*
 * Posts the admin page's form field confluenceuserexport_users, which holds a JSON user list, to
 * each export servlet on one shared StandInHost and checks what each format writes. The single
 * user is active, cannot use Confluence and has an empty last login, so each format's handling of
 * a false flag and an empty value is visible. The optional fields semicolon and
 * confluenceuserexport_download switch the CSV delimiter and add an attachment header. The host
 * has no licence manager, and the exports still succeed for the administrator.
 */
package com.valnelia.confluence.app.confluenceuserexport;

import static com.valnelia.confluence.app.confluenceuserexport.StandInHost.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnelia.confluence.app.confluenceuserexport.impl.MsExcelXServiceImpl;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The export servlets over HTTP against the stand-in host, with the form fields the admin page
 * posts.
 */
class ServletExportJobsTest {

    private static final String SERVLET = "/plugins/servlet/confluenceuserexport/export/";

    /**
     * The JSON export must return this exact string, so any edit here has to keep the field order
     * and the compact spacing of the server's output.
     */
    private static final String USERS = "[{\"username\":\"bob\",\"fullName\":\"Bob Builder\",\"email\":\"bob@example.com\","
            + "\"createdDate\":\"2024-03-02 10:00\",\"updatedDate\":\"2024-03-02 10:00\",\"lastLogin\":\"\",\"active\":true,"
            + "\"canUse\":false,\"groups\":[\"developers\"],\"preferredLanguage\":\"de_DE\",\"directoryName\":\"Corporate LDAP\"}]";

    /**
     * The column order here is also the order of the CSV rows and the XLSX cells, where index 7 is
     * Can use Confluence.
     */
    private static final String HEADER = "Full name,Username,Email,Created,Updated,Last login,Status,Can use Confluence,Groups,Language,Directory";

    private static StandInHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new StandInHost(StandInHost.SAMPLE_DIRECTORY);
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
    }

    @Test
    void csvExportHasTheTranslatedHeaderAndOneRowAUser() throws Exception {
        // A Cyrillic name checks that UTF-8 text survives form encoding and the CSV body
        // unchanged.
        HttpResponse<byte[]> csv = host.postForm("admin", SERVLET + "csv", "confluenceuserexport_users",
                USERS.replace("Bob Builder", "Дмитрий Орлов"));
        assertTrue(csv.headers().firstValue("Content-Type").orElse("").startsWith("text/csv"));
        // Every row ends with CRLF, including the last. The empty last login leaves two commas
        // side by side, active becomes Active, and a false canUse becomes No.
        assertEquals(HEADER + "\r\nДмитрий Орлов,bob,bob@example.com,2024-03-02 10:00,2024-03-02 10:00,,Active,No,developers,de_DE,Corporate LDAP\r\n",
                text(csv));
        String semicolon = text(host.postForm("admin", SERVLET + "csv", "confluenceuserexport_users", USERS, "semicolon", "true"));
        // The semicolon option replaces every comma in the header, so no header label may itself
        // contain a comma.
        assertTrue(semicolon.startsWith(HEADER.replace(',', ';') + "\r\nBob Builder;bob;"), semicolon);
    }

    @Test
    void jsonExportEchoesTheListAndIsAnAttachmentWhenAsked() throws Exception {
        HttpResponse<byte[]> inline = host.postForm("admin", SERVLET + "json", "confluenceuserexport_users", USERS);
        assertEquals(USERS, text(inline));
        // Without the download field there is no attachment header, so the JSON is returned
        // inline.
        assertTrue(inline.headers().firstValue("Content-Disposition").isEmpty());
        HttpResponse<byte[]> download = host.postForm("admin", SERVLET + "json", "confluenceuserexport_users", USERS,
                "confluenceuserexport_download", "true");
        // The file name is the prefix followed by 36 hex digits and hyphens, the length of a UUID
        // string.
        assertTrue(download.headers().firstValue("Content-Disposition").orElse("")
                .matches("attachment; filename=\"confluenceuserexport-json-[0-9a-f-]{36}\\.json\""));
    }

    @Test
    void xmlExportWritesOneUserElementAUser() throws Exception {
        String xml = text(host.postForm("admin", SERVLET + "xml", "confluenceuserexport_users", USERS));
        // Only the end is checked, so anything before the root element is ignored. The XML element
        // names differ from the JSON fields: fullName becomes displayName, canUse becomes
        // licensed, and the empty last login is written as an empty element.
        assertTrue(xml.endsWith("<users><user><displayName>Bob Builder</displayName><userName>bob</userName><email>bob@example.com</email>"
                + "<created>2024-03-02 10:00</created><updated>2024-03-02 10:00</updated><lastLogin/><active>true</active>"
                + "<licensed>false</licensed><groups><group>developers</group></groups><preferredLanguage>de_DE</preferredLanguage>"
                + "<directory>Corporate LDAP</directory></user></users>"), xml);
    }

    @Test
    void xlsxExportIsAWorkbookWithTheTranslatedHeaderRow() throws Exception {
        HttpResponse<byte[]> xlsx = host.postForm("admin", SERVLET + "xlsx", "confluenceuserexport_users", USERS);
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(xlsx.body()))) {
            XSSFSheet sheet = workbook.getSheet("Users");
            assertEquals("Can use Confluence", sheet.getRow(0).getCell(7).getStringCellValue());
            assertEquals("bob", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals("No", sheet.getRow(1).getCell(7).getStringCellValue());
            // Rows are zero-based, so 1 means the header plus one user row.
            assertEquals(1, sheet.getLastRowNum());
        }
        // a name longer than a cell holds fails its row, and the log keeps that error itself
        List<LogRecord> logged = new ArrayList<>();
        Logger log = Logger.getLogger(MsExcelXServiceImpl.class.getName());
        // The filter records every log record, and because add returns true the records are still
        // logged. The finally block removes the filter so other tests are not affected.
        log.setFilter(logged::add);
        try {
            // 32768 characters is one more than the 32767 that a POI cell accepts, so setting the
            // cell throws.
            host.postForm("admin", SERVLET + "xlsx", "confluenceuserexport_users", USERS.replace("Bob Builder", "x".repeat(32768)));
        } finally {
            log.setFilter(null);
        }
        // The response is not checked here; the test only checks that the first logged record
        // carries the IllegalArgumentException.
        assertTrue(logged.get(0).getThrown() instanceof IllegalArgumentException);
    }

    @Test
    void everyServletRefusesAnonymousAndNonAdministratorsWithTheTranslatedText() throws Exception {
        for (String user : new String[] { null, "bob" }) {
            for (String format : new String[] { "csv", "json", "xml", "xlsx" }) {
                HttpResponse<byte[]> refused = host.postForm(user, SERVLET + format, "confluenceuserexport_users", USERS);
                assertEquals(401, refused.statusCode());
                // Every format returns the same refusal text, with status 401.
                assertEquals("You must be a Confluence administrator to export users.", text(refused));
            }
        }
    }
}
