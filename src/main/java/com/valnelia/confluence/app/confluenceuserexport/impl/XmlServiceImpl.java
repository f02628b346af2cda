package com.valnelia.confluence.app.confluenceuserexport.impl;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.valnelia.confluence.app.confluenceuserexport.api.UsersListResult;
import com.valnelia.confluence.app.confluenceuserexport.api.XmlService;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserObject;

import java.util.List;

import javax.inject.Named;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@ExportAsService(value = {XmlService.class})
@Named("xmlService")
public class XmlServiceImpl implements XmlService {

    private static final Logger.Log LOGGER = Logger.getInstance(XmlServiceImpl.class);

    // These names make up the exported XML format. Renaming one changes the output for anything
    // that reads it.
    public static final String USERS_ELEMENT = "users";

    public static final String USER_ELEMENT = "user";

    public static final String FULLNAME_ELEMENT = "displayName";

    public static final String USERNAME_ELEMENT = "userName";

    public static final String EMAIL_ELEMENT = "email";

    public static final String CREATED_ELEMENT = "created";

    public static final String UPDATED_ELEMENT = "updated";

    public static final String LOGIN_COUNT_ELEMENT = "loginCount";

    public static final String LAST_LOGIN_ELEMENT = "lastLogin";

    public static final String LAST_LOGIN_TIME_ELEMENT = "lastLoginTime";

    public static final String ACTIVE_ELEMENT = "active";

    public static final String LICENSED_ELEMENT = "licensed";

    public static final String GROUPS_ELEMENT = "groups";

    public static final String GROUP_ELEMENT = "group";

    public static final String USER_DIR_ELEMENT = "userDirectory";

    public static final String PREFERRED_LANGUAGE_ELEMENT = "preferredLanguage";

    public static final String DIRECTORY_ELEMENT = "directory";

    public XmlServiceImpl()
    {
    }

    // Builds a <users> root with one <user> per non-null entry, each with its children in a fixed
    // order. Any exception, including a null user list, is logged and null is returned, so callers
    // must check for null.
    @Override
    public Document createDocument(UsersListResult usersListResult) {

        try {

            final DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();

            final DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();

            Document document = documentBuilder.newDocument();

            Element users = document.createElement(USERS_ELEMENT);
            document.appendChild(users);

            final List<ConfluenceUserObject> objectList = usersListResult.getUserObjects();

            for (ConfluenceUserObject userObject : objectList) {

                if (userObject != null) {

                    Element user = document.createElement(USER_ELEMENT);
                    users.appendChild(user);

                    // Each field element is appended whether or not the user has a value, so every
                    // <user> keeps the same set of children.
                    Element fullName = document.createElement(FULLNAME_ELEMENT);
                    fullName.setTextContent(userObject.getFullName());
                    user.appendChild(fullName);

                    Element userName = document.createElement(USERNAME_ELEMENT);
                    userName.setTextContent(userObject.getUsername());
                    user.appendChild(userName);

                    Element email = document.createElement(EMAIL_ELEMENT);
                    email.setTextContent(userObject.getEmail());
                    user.appendChild(email);

                    Element created = document.createElement(CREATED_ELEMENT);
                    created.setTextContent(userObject.getCreatedDate());
                    user.appendChild(created);

                    Element updated = document.createElement(UPDATED_ELEMENT);
                    updated.setTextContent(userObject.getUpdatedDate());
                    user.appendChild(updated);

                    Element lastLogin = document.createElement(LAST_LOGIN_ELEMENT);
                    lastLogin.setTextContent(userObject.getLastLogin());
                    user.appendChild(lastLogin);

                    Element active = document.createElement(ACTIVE_ELEMENT);
                    // Written as the literal "true"/"false", unlike the Excel export, which uses
                    // localized text.
                    active.setTextContent(String.valueOf(userObject.isActive()));
                    user.appendChild(active);

                    Element licensed = document.createElement(LICENSED_ELEMENT);
                    licensed.setTextContent(String.valueOf(userObject.isCanUse()));
                    user.appendChild(licensed);

                    // <groups> is always appended, and stays empty when groups are null or empty.
                    // That keeps the element present for every user.
                    Element groups = document.createElement(GROUPS_ELEMENT);
                    if (userObject.getGroups() != null && userObject.getGroups().size() > 0)
                    {
                        for (String group : userObject.getGroups())
                        {
                            Element groupElement = document.createElement(GROUP_ELEMENT);
                            groupElement.setTextContent(group);
                            groups.appendChild(groupElement);
                        }
                    }
                    user.appendChild(groups);

                    Element preferredLanguage = document.createElement(PREFERRED_LANGUAGE_ELEMENT);
                    preferredLanguage.setTextContent(userObject.getPreferredLanguage());
                    user.appendChild(preferredLanguage);

                    Element directoryName = document.createElement(DIRECTORY_ELEMENT);
                    directoryName.setTextContent(userObject.getDirectoryName());
                    user.appendChild(directoryName);
                }
            }

            // The DOM is returned unserialized. Writing it out is left to the caller.
            return document;

        } catch (Exception e)
        {
            LOGGER.error("Error creating XML document", e);
        }
        return null;
    }
}
