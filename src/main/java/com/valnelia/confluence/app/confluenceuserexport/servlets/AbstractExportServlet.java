/*
 * Reads the export form's request parameters into a ConfluenceUserSearchObject, and gives
 * subclasses shared helpers: an administrator check, a plain-text response writer, and lookups for
 * the locale and i18n bean. getI18n needs getLocale, which needs getLocaleManager and the user
 * from AuthenticatedUserThreadLocal. getI18n, getLocale and getLocaleManager each store their
 * result on first use and return it on later calls. getI18NBeanFactory stores nothing, so while
 * the factory field is null each call builds a new default factory. The class holds no request
 * data, so each request's values come only from the request passed in.
 */
package com.valnelia.confluence.app.confluenceuserexport.servlets;

import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.i18n.DefaultI18NBeanFactory;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.atlassian.spring.container.ContainerManager;
import com.google.common.collect.Sets;
import com.valnelia.confluence.app.confluenceuserexport.api.ConfluenceUserService;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserSearchObject;
import com.valnelia.confluence.app.confluenceuserexport.util.UserUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractExportServlet extends HttpServlet 
{
    private static final Logger.Log LOGGER =
        Logger.getInstance(AbstractExportServlet.class);
    
    /**
     * Evaluates to "UTF-8"; writeResponse encodes every body it writes with this charset.
     */
    public static final String CHARSET_NAME = StandardCharsets.UTF_8.name();
    
    @ComponentImport
    protected final UserManager userManager;
    
    protected final ConfluenceUserService confluenceUserService;
    
    /**
     * Static, so one bean is held for the whole class; it is built with the locale in effect on
     * the first getI18n call and reused after that.
     */
    private static I18NBean i18NBean;
    
    /**
     * When this is null, getI18NBeanFactory falls back to a new DefaultI18NBeanFactory and logs an
     * info message each time.
     */
    protected I18NBeanFactory i18NBeanFactory;
    
    private LocaleManager localeManager;
    
    /**
     * Held per servlet instance; once getLocale resolves it, later calls return it without asking
     * the LocaleManager again.
     */
    private Locale userLocale = null;
    
    @ComponentImport
    protected I18nResolver i18nResolver;
    
    @Inject
    public AbstractExportServlet(final UserManager uManager,
        final ConfluenceUserService confluenceUserService,
        final I18nResolver i18nResolver)
    {
        this.userManager = uManager;
        this.confluenceUserService = confluenceUserService;
        this.i18nResolver = i18nResolver;
    }
    
    /**
     * Multi-valued groups and space keys go through findSetValue, so an absent list or one empty
     * value becomes null rather than an empty set; the search string is stored exactly as sent,
     * null when absent.
     */
    protected ConfluenceUserSearchObject createConfluenceUsersResponse(HttpServletRequest request,
        final HttpServletResponse response, final OutputStream outputStream)
    {
        ConfluenceUserSearchObject confluenceUserSearchObject = new ConfluenceUserSearchObject();
        String searchString = request.getParameter("confluenceuserexport_searchstring");
        String activeUsers = request.getParameter("confluenceuserexport_activeUsers");
        String inActiveUsers = request.getParameter("confluenceuserexport_inactiveUsers");
        String [ ] groups = request.getParameterValues("confluenceuserexport_groups");
        String [ ] spacekeys = request.getParameterValues("confluenceuserexport_spacekeys");
        confluenceUserSearchObject.setSearchString(searchString);
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing checkbox
        // parameter (null) or any other value becomes false.
        confluenceUserSearchObject.setInActiveUsers(Boolean.valueOf(inActiveUsers));
        confluenceUserSearchObject.setActiveUsers(Boolean.valueOf(activeUsers));
        
        confluenceUserSearchObject.setGroups(findSetValue(groups));
        confluenceUserSearchObject.setSpaceKeys(findSetValue(spacekeys));
        
        return confluenceUserSearchObject;
    }
    
    /**
     * Lazily creates the shared i18n bean for the current user's locale.
     * @return the i18n bean
     */
    public I18NBean getI18n()
    {
        // Only the first call builds the bean; after that the stored bean is returned whatever the
        // current user's locale is.
        if (i18NBean == null)
        {
            I18NBeanFactory i18NBeanFactory = getI18NBeanFactory();
            this.i18NBean = i18NBeanFactory.getI18NBean(this.getLocale());
        }
        return i18NBean;
    }
    
    public Locale getLocale()
    {
        if (userLocale == null) 
        {
            // The user comes from the request thread's AuthenticatedUserThreadLocal, and the
            // LocaleManager is fetched from the container if none was set.
            userLocale = this.getLocaleManager().getLocale(this.getAuthenticatedUser());
        }
        return userLocale;
    }
    
    public ConfluenceUser getAuthenticatedUser()
    {
        return AuthenticatedUserThreadLocal.get();
    }
    
    /**
     * Returns the field when set, otherwise a fresh DefaultI18NBeanFactory that is not stored, so
     * the fallback repeats on every call while the field stays null.
     */
    private I18NBeanFactory getI18NBeanFactory()
    {
        if (i18NBeanFactory == null)
        {
            LOGGER.info("ConfluenceActionSupport was asked to perform i18N without being " +
                "properly initialised.");
            return new DefaultI18NBeanFactory();
        }
        return i18NBeanFactory;
    }
    
    public void setLocaleManager(final LocaleManager aLocaleManager)
    {
        this.localeManager = aLocaleManager;
    }
    
    public LocaleManager getLocaleManager()
    {
        if (localeManager == null) 
        {
            // Used only when setLocaleManager has not supplied one; the bean named "localeManager"
            // is looked up once and kept in the field.
            this.localeManager = (LocaleManager) ContainerManager.getComponent("localeManager");
        }
        return localeManager;
    }
    
    /**
     * A null response throws IllegalArgumentException. A blank or null text is replaced by a fixed
     * message, so the body is never empty. An IOException is logged and not rethrown, so the
     * caller cannot tell the write failed. The stream is closed at the end, so nothing more can be
     * written afterwards.
     */
    protected void writeResponse(final HttpServletResponse response, final int httpCode, final String responseText)
    {
        if(response == null)
        {
            throw new IllegalArgumentException("HTTP response is not defined");
        }
        OutputStream outputStream = null;
        try
        {
            outputStream = response.getOutputStream();
            // The status is set before the first body byte is written, because writing the body
            // can commit the headers and status.
            response.setStatus(httpCode);
            if (StringUtils.isNotBlank(responseText))
            {
                outputStream.write(responseText.getBytes(Charset.forName(CHARSET_NAME)));
            }
            else
            {
                outputStream.write("No text to write to response".getBytes(Charset.forName(CHARSET_NAME)));
            }
            outputStream.flush();
            outputStream.close();
        }
        catch (IOException e)
        {
            LOGGER.error("Error getting response output stream", e);
        }
    }
    
    /**
     * Method to check whether user has administrator permission.
     * @return - true if so false otherwise.
     */
    protected boolean checkAuthentication()
    {
        // Anonymous requests have no remote user and return false at once.
        UserProfile userProfile = userManager.getRemoteUser();
        if (userProfile == null)
        {
            return false;
        }
        UserKey userKey = userProfile.getUserKey();
        // A null key short-circuits to false without calling UserUtil; true needs a key that
        // UserUtil finds in the Confluence administrator group.
        if ((userProfile.getUserKey() != null)
            && UserUtil.isUserInConfluenceAdministratorGroup(userManager, userKey))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Null is returned for an absent array or a lone empty value, e.g. {""}. Otherwise duplicates
     * collapse: {"a","a","b"} gives {"a","b"}, and {"","a"} keeps "" as an element.
     */
    private Set<String> findSetValue(final String[] array)
    {
        if (array == null || array.length == 0) 
        {
            return null;
        }
        if (array.length == 1 && array[0].equals(""))
        {
            return null;
        }
        return Sets.newHashSet(array);
    }
    
}
