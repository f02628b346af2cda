package com.valnelia.confluence.app.confluenceuserexport.rest;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.confluence.app.confluenceuserexport.util.UserUtil;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

/**
 * Base for REST resources. It holds the shared injected components and the admin check.
 */
public class AbstractRestResource {

    private static final Logger.Log LOGGER = Logger.getInstance(AbstractRestResource.class);

    @ComponentImport
    protected UserManager userManager;

    @ComponentImport
    protected PluginSettingsFactory pluginSettingsFactory;

    @ComponentImport
    protected TransactionTemplate transactionTemplate;

    @ComponentImport
    protected I18nResolver i18nResolver;

    /**
     * Everything comes in through the constructor, so subclasses must pass all four components to
     * super.
     */
    @Inject
    public AbstractRestResource(final UserManager userManager, final PluginSettingsFactory pluginSettingsFactory, final TransactionTemplate transactionTemplate, final I18nResolver i18nResolver) {
        this.userManager = userManager;
        this.pluginSettingsFactory = pluginSettingsFactory;
        this.transactionTemplate = transactionTemplate;
        this.i18nResolver = i18nResolver;
    }

    // Returns true when the remote user is NOT a Confluence administrator (i.e. access must be denied).
    protected boolean checkSystemAdminAuthentication(@Context HttpServletRequest request)
    {
        // Null when the request has no authenticated user. That case is treated as a denial below.
        UserKey userKey = userManager.getRemoteUserKey(request);

        // The null check comes first, so UserUtil is never called with a null key.
        if (userKey == null || !UserUtil.isUserInConfluenceAdministratorGroup(userManager, userKey))
        {
            return true;

        } else
        {
            // Logged only on success. Denials are not logged here.
            LOGGER.debug("Authentication success for " + userKey.getStringValue());

            return false;
        }
    }
}
