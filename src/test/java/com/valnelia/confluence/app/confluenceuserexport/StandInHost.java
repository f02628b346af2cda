package com.valnelia.confluence.app.confluenceuserexport;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import standin.StandInConfluence;

/**
 * Test helper: the stand-in host with the sample directory on a free loopback port, and HTTP calls
 * to it signed in as a user of that directory.
 */
public class StandInHost implements AutoCloseable {

    public static final Path SAMPLE_DIRECTORY = Paths.get("stubs/directory.json");

    public final StandInConfluence host;

    public final Path home;

    private final URI base;

    private final HttpClient client = HttpClient.newHttpClient();

    public StandInHost(Path directory, Object... components) throws Exception {
        home = Files.createTempDirectory("confluence-home");
        host = new StandInConfluence(directory, 0, home, components);
        base = host.start();
    }

    /** A licence manager that, unlike the stand-in marketplace, holds a licence: test code only. */
    public static PluginLicenseManager licence(boolean evaluation, boolean valid) {
        PluginLicense license = new PluginLicense() {
            @Override
            public boolean isEvaluation() {
                return evaluation;
            }

            @Override
            public boolean isValid() {
                return valid;
            }
        };
        return () -> Option.some(license);
    }

    /** Sends a request; user null sends it anonymously. */
    public HttpResponse<byte[]> send(String user, String method, String path, String contentType, String body)
            throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(base.resolve(path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        if (user != null) {
            String pair = user + ":" + user;
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    public String postJson(String user, String path, String json) throws Exception {
        return text(send(user, "POST", path, "application/json", json));
    }

    /** The body of a response as UTF-8 text. */
    public static String text(HttpResponse<byte[]> response) {
        return new String(response.body(), StandardCharsets.UTF_8);
    }

    /** Posts form fields given as name, value, name, value... */
    public HttpResponse<byte[]> postForm(String user, String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        return send(user, "POST", path, "application/x-www-form-urlencoded", form.toString());
    }

    @Override
    public void close() throws Exception {
        host.stop();
    }
}
