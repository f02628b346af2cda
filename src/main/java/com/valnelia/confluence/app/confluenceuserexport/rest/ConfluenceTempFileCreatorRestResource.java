/*
 * Turns a list of user objects posted as JSON into an export file in CSV, JSON, XML or XLSX form
 * inside the Confluence local home's temp directory, and answers with that file's name and full
 * path. The four POST endpoints follow the same sequence: the admin check from
 * AbstractRestResource, a random file name, getConfluenceTempDirectory, then writing through the
 * matching service or library. A missing local home gives 404, and an I/O, transform or
 * null-document failure gives 500. Only a finished write gives 200 with the fileName and filePath
 * map.
 */
package com.valnelia.confluence.app.confluenceuserexport.rest;

import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.google.gson.Gson;
import com.valnelia.confluence.app.confluenceuserexport.api.CsvService;
import com.valnelia.confluence.app.confluenceuserexport.api.MsExcelXService;
import com.valnelia.confluence.app.confluenceuserexport.api.UsersListResult;
import com.valnelia.confluence.app.confluenceuserexport.api.XmlService;
import com.valnelia.confluence.app.confluenceuserexport.impl.UsersListResultImpl;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserObject;
import com.valnelia.confluence.app.confluenceuserexport.util.CsvUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;

@Path ("/file")
public class ConfluenceTempFileCreatorRestResource extends AbstractRestResource {

    private static final Logger.Log LOGGER = Logger.getInstance(ConfluenceTempFileCreatorRestResource.class);
    // Used only by getConfluenceTempDirectory to find the configured local home; set from the
    // constructor argument.
    @ComponentImport
    protected BootstrapManager bootstrapManager;
    // Builds the CSVPrinter for /csv around the open writer, the chosen CSV format and the wrapped
    // user list.
    private final CsvService csvService;
    // Builds the DOM Document that /xml serializes; a null result is handled as a failure.
    private final XmlService xmlService;
    // Builds the XSSFWorkbook that /xlsx writes to the output stream.
    private final MsExcelXService msExcelXService;

    // User manager, settings factory, transaction template and resolver go to the base class,
    // which makes i18nResolver and checkSystemAdminAuthentication available to the endpoints here.
    @Inject
    public ConfluenceTempFileCreatorRestResource(UserManager userManager,
                                                 PluginSettingsFactory pluginSettingsFactory,
                                                 TransactionTemplate transactionTemplate,
                                                 BootstrapManager bootstrapManager,
                                                 CsvService csvService,
                                                 XmlService xmlService,
                                                 MsExcelXService msExcelXService,
                                                 @ComponentImport I18nResolver i18nResolver) {
        super(userManager, pluginSettingsFactory, transactionTemplate, i18nResolver);
        this.bootstrapManager = bootstrapManager;
        this.csvService = csvService;
        this.xmlService = xmlService;
        this.msExcelXService = msExcelXService;
    }

    // Writes the posted users as CSV with translated headers, using a semicolon or the default
    // delimiter depending on the query parameter.
    @POST
    @Consumes (MediaType.APPLICATION_JSON)
    @Produces (MediaType.APPLICATION_JSON)
    @Path ("/csv")
    public Response createCsvFile(List<ConfluenceUserObject> confluenceUserObjects,
                                  @Context HttpServletRequest request,
                                  @QueryParam("semicolon") String semicolon) {
        // A true result from the base-class check ends the request with 401 before any file is
        // created.
        if (checkSystemAdminAuthentication(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        UUID uuid = UUID.randomUUID();
        // The random UUID in the name, e.g. confluenceuserexport-<uuid>.csv, keeps concurrent
        // exports from overwriting each other in the shared temp directory.
        String fileName = "confluenceuserexport-" + uuid + ".csv";
        // Null only when Confluence has no configured local home, which leads to the 404 at the
        // end.
        File tempDirectory = getConfluenceTempDirectory();
        if (tempDirectory != null) {
            // Response body: fileName for display and filePath for locating the written file; both
            // are filled before writing so the map is ready for the success return.
            HashedMap result = new HashedMap();
            String filePath = tempDirectory.getPath() + File.separator + fileName;
            result.put("fileName", fileName);
            result.put("filePath", filePath);
            // Declared outside the try so the finally block can close whichever of the two was
            // opened.
            CSVPrinter csvPrinter = null;
            Writer writer = null;
            try {
                // Creates or truncates the file; an IOException here goes to the catch with
                // neither resource set.
                writer = Files.newBufferedWriter(Paths.get(filePath));
                // Wraps the posted list as one complete page: both counts are the list length, the
                // boolean is false and the last argument is zero, the same shape /xml and /xlsx
                // build.
                UsersListResult listResult = new UsersListResultImpl(confluenceUserObjects.size(),
                        confluenceUserObjects.size(),
                        confluenceUserObjects, false, 0);

                // Header keys are resolved through the i18n resolver so the column titles follow
                // the current language; /xlsx reuses the same translated headers.
                String[] headers = CsvUtil.translateHeaderKeys(CsvUtil.DEFAULT_TRANSLATED_HEADERS, i18nResolver);

                // Only a non-blank value that parses as true picks semicolon-separated output;
                // e.g. semicolon=TRUE becomes "true" and selects it, while semicolon=yes or a
                // missing parameter falls back to the default format.
                if (StringUtils.isNotBlank(semicolon) && Boolean.parseBoolean(semicolon.toLowerCase())) {
                    csvPrinter = csvService.createCsvPrinter(listResult, CsvUtil.createSemicolonTranslatedHeadersCsvFormat(headers),
                            writer, i18nResolver);
                } else {
                    csvPrinter = csvService.createCsvPrinter(listResult, CsvUtil.createDefaultTranslatedHeadersCsvFormat(headers),
                            writer, i18nResolver);
                }

                // The finally block still runs after this return value is built, so the file is
                // closed before the response leaves the method.
                return Response.ok().entity(result).build();
            } catch (IOException e) {
                LOGGER.error("Unable to write CSV file to temp dir: " + tempDirectory.getPath(), e.getCause());
            } finally {
                // Closing a Commons CSV printer also closes the writer under it, so only one of
                // the two is closed; the writer is closed directly only when no printer was
                // created.
                if (csvPrinter != null) {
                    try {
                        csvPrinter.close();
                    } catch (IOException e) {
                        LOGGER.error("Unable to close CSV printer", e.getCause());
                    }    
                } else if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        LOGGER.error("Unable to close CSV writer", e.getCause());
                    }
                }
            }
            // Reached only after an IOException, since the success path returns inside the try.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        } else {
            LOGGER.warn("Unable to find Confluence temp dir...");
        }
        // Reached when no temp directory could be determined.
        return Response.status(Response.Status.NOT_FOUND).build();
    }

    // Serializes the posted list with Gson into one JSON string in memory, then writes that string
    // to the temp file in a single call.
    @POST
    @Consumes (MediaType.APPLICATION_JSON)
    @Produces (MediaType.APPLICATION_JSON)
    @Path ("/json")
    public Response createJsonFile(List<ConfluenceUserObject> confluenceUserObjects,
                                   @Context HttpServletRequest request) {
        if (checkSystemAdminAuthentication(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        UUID uuid = UUID.randomUUID();
        String fileName = "confluenceuserexport-" + uuid + ".json";
        File tempDirectory = getConfluenceTempDirectory();
        if (tempDirectory != null) {
            HashedMap result = new HashedMap();
            String filePath = tempDirectory.getPath() + File.separator + fileName;
            result.put("fileName", fileName);
            result.put("filePath", filePath);
            // The whole list is held as one string before the file is opened.
            String jsonResult = new Gson().toJson(confluenceUserObjects);
            Writer writer = null;
            try {
                writer = Files.newBufferedWriter(Paths.get(filePath));
                writer.write(jsonResult);
                return Response.ok().entity(result).build();
            } catch (IOException e) {
                LOGGER.error("Unable to write JSON file to temp dir: " + tempDirectory.getPath(), e.getCause());
                // Unlike /csv, the error response is returned from the catch itself.
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
            } finally {
                // Closing the buffered writer flushes the JSON text to disk before the method
                // exits.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        LOGGER.error("Unable to close JSON writer", e.getCause());
                    }    
                }
            }
        } else {
            LOGGER.warn("Unable to find Confluence temp dir...");
        }
        return Response.status(Response.Status.NOT_FOUND).build();
    }

    // Asks the XML service for a DOM Document of the wrapped list and serializes it to the temp
    // file with a default JAXP Transformer.
    @POST
    @Consumes (MediaType.APPLICATION_JSON)
    @Produces (MediaType.APPLICATION_JSON)
    @Path ("/xml")
    public Response createXmlFile(List<ConfluenceUserObject> confluenceUserObjects,
                                  @Context HttpServletRequest request) {
        if (checkSystemAdminAuthentication(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        UUID uuid = UUID.randomUUID();
        String fileName = "confluenceuserexport-" + uuid.toString() + ".xml";
        File tempDirectory = getConfluenceTempDirectory();
        if (tempDirectory != null) {
            HashedMap result = new HashedMap();
            String filePath = tempDirectory.getPath() + File.separator + fileName;
            result.put("fileName", fileName);
            result.put("filePath", filePath);
            Writer writer = null;
            try {
                writer = Files.newBufferedWriter(Paths.get(filePath));
                UsersListResult listResult = new UsersListResultImpl(confluenceUserObjects.size(),
                        confluenceUserObjects.size(),
                        confluenceUserObjects, false, 0);
                // A null document is not an exception here; it skips the serialization and falls
                // through to the log and the 500 below.
                Document document = xmlService.createDocument(listResult);
                if (document != null) {
                    TransformerFactory transformerFactory = TransformerFactory.newInstance();
                    // newTransformer() with no stylesheet gives an identity transform, which
                    // copies the DOM unchanged to the writer.
                    Transformer transformer = transformerFactory.newTransformer();
                    DOMSource domSource = new DOMSource(document);
                    StreamResult streamResult = new StreamResult(writer);
                    transformer.transform(domSource, streamResult);
                    return Response.ok().entity(result).build();
                }

                LOGGER.error("XML Document is null. Returning empty response");
            } catch (IOException e) {
                LOGGER.error("Unable to write XML file to temp dir: " + tempDirectory.getPath(), e.getCause());
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
            } catch (TransformerConfigurationException e) {
                LOGGER.error("XML transform config error: " + tempDirectory.getPath(), e.getCause());
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
            } catch (TransformerException e) {
                LOGGER.error("XML transform error: " + tempDirectory.getPath(), e.getCause());
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        LOGGER.error("Unable to close XML writer", e.getCause());
                    }
                }
            }
            // Reached only when the service returned a null document.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        } else {
            LOGGER.warn("Unable to find Confluence temp dir...");
        }
        return Response.status(Response.Status.NOT_FOUND).build();
    }

    // Writes the workbook as binary through an OutputStream rather than a Writer, using the same
    // translated headers as /csv and a localized sheet name.
    @POST
    @Consumes (MediaType.APPLICATION_JSON)
    @Produces (MediaType.APPLICATION_JSON)
    @Path ("/xlsx")
    public Response createXlsxFile(List<ConfluenceUserObject> confluenceUserObjects,
                                   @Context HttpServletRequest request) {

        if (checkSystemAdminAuthentication(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        UUID uuid = UUID.randomUUID();
        String fileName = "confluenceuserexport-" + uuid + ".xlsx";
        File tempDirectory = getConfluenceTempDirectory();
        if (tempDirectory != null) {
            HashedMap result = new HashedMap();
            String filePath = tempDirectory.getPath() + File.separator + fileName;
            result.put("fileName", fileName);
            result.put("filePath", filePath);
            OutputStream outputStream = null;
            try {
                outputStream = Files.newOutputStream(Paths.get(filePath));
                UsersListResult listResult = new UsersListResultImpl(confluenceUserObjects.size(),
                        confluenceUserObjects.size(),
                        confluenceUserObjects, false, 0);
                String[] headers = CsvUtil.translateHeaderKeys(CsvUtil.DEFAULT_TRANSLATED_HEADERS, i18nResolver);
                // The sheet name comes from an i18n key; the whole workbook is built in memory
                // before anything is written to the stream.
                XSSFWorkbook workbook = msExcelXService.createWorkBook(listResult,
                        i18nResolver.getText("confluenceuserexport.app.export.sheetname"), headers, i18nResolver);
                workbook.write(outputStream);
                return Response.ok().entity(result).build();
            } catch (IOException e) {
                LOGGER.error("Unable to write XLSX file to temp dir: " + tempDirectory.getPath(), e.getCause());
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
            } finally {
                // Closing the stream completes the file on disk; an error while closing is only
                // logged and does not change the response already chosen.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        LOGGER.error("Unable to close XML outputStream", e.getCause());
                    }
                }
            }
        } else {
            LOGGER.warn("Unable to find Confluence temp dir...");
        }
        return Response.status(Response.Status.NOT_FOUND).build();
    }

    // Resolves <local home>/temp, creating that directory when it does not exist yet, and returns
    // null only when the bootstrap manager has no configured local home. For example, a local home
    // H gives H/temp.
    private File getConfluenceTempDirectory() {
        File configuredLocalHome = bootstrapManager.getConfiguredLocalHome();
        if (configuredLocalHome != null) {
            File homeTempDir = new File(configuredLocalHome, "temp");
            if (homeTempDir.exists()) {
                return homeTempDir;
            } else {
                LOGGER.info("Creating Confluence temp dir in: " + configuredLocalHome.getPath());
                // mkdir creates only this last level below the local home.
                homeTempDir.mkdir();
                return homeTempDir;
            }
        } else {
            return null;
        }
    }
}
