/*
 * Stand-in for the Confluence host: it reads the plug-in's atlassian-plugin.xml, creates the
 * plug-in's components and modules the way Confluence would, and serves them on 127.0.0.1 with
 * embedded Jetty and Jersey, with its xwork actions rendered by Velocity. Sign-in is HTTP Basic
 * against the stand-in directory, kept in the session; the stand-in marketplace holds no licence.
 * Not Atlassian code.
 */
package standin;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.util.Option;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Named;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.servlet.ServletContainer;
import org.w3c.dom.Element;

/**
 * The stand-in host. Every constructor parameter of a module or component is handed in by type:
 * first from the components given to the host, then from the stand-in ones, then from the
 * plug-in's own {@code @Named} components, each created once.
 */
public class StandInConfluence {

    private final ClassLoader loader = getClass().getClassLoader();

    private final List<Object> components = new ArrayList<>();

    private final List<Class<?>> pluginClasses;

    private final Server server;

    private final VelocityEngine velocity = new VelocityEngine();

    /**
     * @param directoryFile the JSON file of the stand-in directory
     * @param port the port to serve on, 0 for any free one
     * @param localHome Confluence's local home folder
     * @param givenComponents components that come before the stand-in ones, such as a licence manager
     */
    public StandInConfluence(Path directoryFile, int port, Path localHome,
            Object... givenComponents) throws Exception {
        Element descriptor;
        try (InputStream in = loader.getResourceAsStream("atlassian-plugin.xml")) {
            descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        pluginClasses = classesIn(descriptor.getAttribute("key"));
        StandInDirectory directory = StandInDirectory.load(directoryFile);
        Properties i18n = new Properties();
        for (Element resource : children(descriptor, "resource")) {
            if ("i18n".equals(resource.getAttribute("type"))) {
                try (InputStream in = loader.getResourceAsStream(resource.getAttribute("location") + ".properties")) {
                    i18n.load(in);
                }
            }
        }
        components.addAll(Arrays.asList(givenComponents));
        components.add(directory);
        components.add((I18nResolver) key -> i18n.getProperty(key, key));
        Files.createDirectories(localHome);
        components.add((BootstrapManager) localHome::toFile);
        components.add((PluginLicenseManager) Option::none);
        components.add(new PluginSettingsFactory() { });
        components.add(new TransactionTemplate() { });
        ContainerManager.putComponent("localeManager", directory);
        for (Class<?> type : pluginClasses) {
            if (type.isAnnotationPresent(Named.class)) {
                component(type);
            }
        }

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addFilter(new FilterHolder(new BasicSignIn(directory)), "/*", EnumSet.of(DispatcherType.REQUEST));
        for (Element rest : children(descriptor, "rest")) {
            ResourceConfig config = new ResourceConfig().register(new JacksonJaxbJsonProvider())
                    .property(ServerProperties.WADL_FEATURE_DISABLE, true);
            for (Element restPackage : children(rest, "package")) {
                for (Class<?> type : classesIn(restPackage.getTextContent().trim())) {
                    if (type.isAnnotationPresent(javax.ws.rs.Path.class)) {
                        config.register(create(type));
                    }
                }
            }
            context.addServlet(new ServletHolder(new ServletContainer(config)),
                    "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version") + "/*");
        }
        for (Element servlet : children(descriptor, "servlet")) {
            Servlet module = (Servlet) create(Class.forName(servlet.getAttribute("class"), true, loader));
            context.addServlet(new ServletHolder(module),
                    "/plugins/servlet" + children(servlet, "url-pattern").get(0).getTextContent().trim());
        }
        for (Element xwork : children(descriptor, "xwork")) {
            for (Element xworkPackage : children(xwork, "package")) {
                for (Element action : children(xworkPackage, "action")) {
                    context.addServlet(new ServletHolder(new ActionServlet(action)),
                            xworkPackage.getAttribute("namespace") + "/" + action.getAttribute("name") + ".action");
                }
            }
        }
        velocity.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        velocity.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        velocity.init();
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(context);
    }

    /**
     * Starts serving.
     *
     * @return the address the host answers on
     */
    public URI start() throws Exception {
        server.start();
        return server.getURI();
    }

    /** Stops serving. */
    public void stop() throws Exception {
        server.stop();
    }

    /**
     * Creates a class through its public constructor, handing each parameter by type.
     *
     * @param type the class
     * @return the new instance
     */
    public Object create(Class<?> type) throws Exception {
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] arguments = new Object[constructor.getParameterCount()];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = component(constructor.getParameterTypes()[i]);
        }
        return constructor.newInstance(arguments);
    }

    private Object component(Class<?> type) throws Exception {
        for (Object component : components) {
            if (type.isInstance(component)) {
                return component;
            }
        }
        for (Class<?> candidate : pluginClasses) {
            if (candidate.isAnnotationPresent(Named.class) && type.isAssignableFrom(candidate)) {
                Object component = create(candidate);
                components.add(component);
                return component;
            }
        }
        throw new IllegalStateException("No component of type " + type.getName());
    }

    private List<Class<?>> classesIn(String packageName) throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        for (URL folder : Collections.list(loader.getResources(packageName.replace('.', '/')))) {
            Path root = Paths.get(folder.toURI());
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList())) {
                    String relative = root.relativize(file).toString().replace(File.separatorChar, '.');
                    classes.add(Class.forName(packageName + "." + relative.substring(0, relative.length() - 6), true, loader));
                }
            }
        }
        return classes;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> elements = new ArrayList<>();
        for (org.w3c.dom.Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    /**
     * Serves an xwork action on GET as Confluence does: a new action with its permission manager
     * set, then the view of its result. An anonymous visitor is asked to sign in.
     */
    private final class ActionServlet extends HttpServlet {
        private final Element action;

        private ActionServlet(Element action) {
            this.action = action;
        }

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
            if (AuthenticatedUserThreadLocal.get() == null) {
                response.setHeader("WWW-Authenticate", "Basic realm=\"Confluence\"");
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
            try {
                ConfluenceActionSupport instance = (ConfluenceActionSupport) create(Class.forName(action.getAttribute("class"), true, loader));
                instance.setPermissionManager((PermissionManager) component(PermissionManager.class));
                String result = instance.execute();
                for (Element view : children(action, "result")) {
                    if (view.getAttribute("name").equals(result)) {
                        VelocityContext model = new VelocityContext();
                        model.put("action", instance);
                        model.put("i18n", component(I18nResolver.class));
                        model.put("req", request);
                        response.setContentType("text/html;charset=UTF-8");
                        velocity.getTemplate(view.getTextContent().trim(), "UTF-8").merge(model, response.getWriter());
                    }
                }
            } catch (ServletException | IOException e) {
                throw e;
            } catch (Exception e) {
                throw new ServletException(e);
            }
        }
    }

    /**
     * Signs a request in from its HTTP Basic header and keeps the user in the session; a request
     * with neither stays anonymous. Like Confluence, it first sets UTF-8 as the character encoding
     * of the request and the response, before the plug-in's modules run.
     */
    private static final class BasicSignIn implements Filter {
        private static final String SESSION_USER = "standin.user";

        private final StandInDirectory directory;

        private BasicSignIn(StandInDirectory directory) {
            this.directory = directory;
        }

        @Override
        public void init(FilterConfig filterConfig) {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            request.setCharacterEncoding("UTF-8");
            response.setCharacterEncoding("UTF-8");
            HttpServletRequest http = (HttpServletRequest) request;
            String header = http.getHeader("Authorization");
            HttpSession session = http.getSession(false);
            ConfluenceUser user = null;
            if (header != null && header.startsWith("Basic ")) {
                String[] pair = new String(Base64.getDecoder().decode(header.substring(6).trim()),
                        StandardCharsets.UTF_8).split(":", 2);
                user = pair.length == 2 ? directory.signIn(pair[0], pair[1]) : null;
                if (user != null) {
                    http.getSession().setAttribute(SESSION_USER, user.getName());
                }
            } else if (session != null && session.getAttribute(SESSION_USER) != null) {
                user = directory.getUserByName((String) session.getAttribute(SESSION_USER));
            }
            AuthenticatedUserThreadLocal.set(user);
            try {
                chain.doFilter(request, response);
            } finally {
                AuthenticatedUserThreadLocal.set(null);
            }
        }

        @Override
        public void destroy() {
        }
    }

    /**
     * Starts the host until it is stopped.
     *
     * @param args the directory JSON file, the port and the local home folder
     */
    public static void main(String[] args) throws Exception {
        StandInConfluence host = new StandInConfluence(Paths.get(args[0]), Integer.parseInt(args[1]), Paths.get(args[2]));
        System.out.println("Stand-in Confluence serving on " + host.start());
        host.server.join();
    }
}
