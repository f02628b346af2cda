/*
 * Handles a POST that exports users as XML. If checkAuthentication fails, it answers 401 with a
 * localized message. Otherwise it collects users with usersAsList, wraps them in a list result,
 * has the XmlService build a DOM document, and serializes that document into the response stream.
 * Any failure after the stream is opened is only logged, so the client can get an empty or partial
 * body that already carries the XML content type.
 */
package com.valnelia.confluence.app.confluenceuserexport.servlets;

import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.confluence.app.confluenceuserexport.api.UsersListResult;
import com.valnelia.confluence.app.confluenceuserexport.api.XmlService;
import com.valnelia.confluence.app.confluenceuserexport.impl.UsersListResultImpl;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserObject;

import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XmlExportServlet extends AbstractUserExportServlet {
    private static final Logger.Log LOGGER = Logger.getInstance(XmlExportServlet.class);

    private final XmlService xmlService;

    @Inject
    public XmlExportServlet(UserManager userManager,
                          XmlService xmlService,
                          @ComponentImport I18nResolver i18nResolver,
                          @ComponentImport BootstrapManager bootstrapManager) {
        super(userManager, i18nResolver, bootstrapManager);
        this.xmlService = xmlService;
    }

    @Override
    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response) {

        // Boolean.parseBoolean returns true only for "true", ignoring case; a missing parameter or
        // any other value gives false, and the XML is then sent without an attachment header.
        boolean download = Boolean.parseBoolean(request.getParameter("confluenceuserexport_download"));
        boolean isAuthenticated = checkAuthentication();

        if (!isAuthenticated) {
            writeResponse(response, HttpServletResponse.SC_UNAUTHORIZED, i18nResolver.getText("confluenceuserexport.app.export.http.error.401"));
            return;
        }

        // The random UUID is used only to make the download file name distinct, as in
        // confluenceuserexport-xml-<uuid>.xml.
        UUID uuid = UUID.randomUUID();

        // Headers are set before getOutputStream, so they are in place before any body bytes can
        // commit the response.
        response.setContentType("text/xml");

        if (download) {
            response.setHeader("Content-Disposition", "attachment; filename=\"confluenceuserexport-xml-" + uuid.toString() + ".xml\"");
        }

        try (OutputStream outputStream = response.getOutputStream()) {

            List<ConfluenceUserObject> usersToExport = usersAsList(request);

            // The full list size is passed for both count arguments.
            UsersListResult listResult = new UsersListResultImpl(usersToExport.size(), usersToExport.size(), usersToExport, false, 0);

            Document document = xmlService.createDocument(listResult);

            // A null document returns with the content type set and no body; try-with-resources
            // still closes the stream.
            if (document == null) {
                LOGGER.error("XML Document is null. Returning empty response");
                return;
            } else {
                // newTransformer() with no stylesheet is an identity transform, so the DOM is
                // written unchanged with the factory's default output settings.
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                DOMSource domSource = new DOMSource(document);
                StreamResult streamResult = new StreamResult(outputStream);
                transformer.transform(domSource, streamResult);
            }
        } catch (Exception e) {
            // This catches every failure in the block, including errors from usersAsList, document
            // creation and transformation, under the same log message.
            LOGGER.error("Unable to get outputstream", e);
        }
    }
}
