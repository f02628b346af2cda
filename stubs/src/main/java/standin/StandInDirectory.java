/*
 * Stand-in for Confluence's user directory and the services over it: users, groups, directories,
 * spaces and administrator roles held in memory, loaded from a JSON file. Not Atlassian code.
 */
package standin;

import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.login.LoginInfo;
import com.atlassian.confluence.security.login.LoginManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.UserDetailsManager;
import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.embedded.api.Directory;
import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.atlassian.crowd.embedded.atlassianuser.EmbeddedCrowdUser;
import com.atlassian.crowd.exception.DirectoryNotFoundException;
import com.atlassian.crowd.manager.directory.DirectoryManager;
import com.atlassian.crowd.model.user.TimestampedUser;
import com.atlassian.crowd.search.query.entity.EntityQuery;
import com.atlassian.crowd.search.query.entity.restriction.BooleanRestriction;
import com.atlassian.crowd.search.query.entity.restriction.PropertyRestriction;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.atlassian.user.search.page.Pager;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.LocaleUtils;

/**
 * The in-memory directory. Users are searched in the order of their names; a user may use
 * Confluence when in the group confluence-users.
 */
public class StandInDirectory implements CrowdService, UserAccessor, UserDetailsManager, GroupManager,
        PermissionManager, DirectoryManager, LoginManager, SpaceManager, UserManager, LocaleManager {

    /** The group whose members may use Confluence. */
    public static final String USE_GROUP = "confluence-users";

    private List<DirectoryEntry> directories = new ArrayList<>();

    private List<String> groups = new ArrayList<>();

    private List<Space> spaces = new ArrayList<>();

    private Set<String> confluenceAdministrators = Set.of();

    private Set<String> systemAdministrators = Set.of();

    private List<Account> users = new ArrayList<>();

    /**
     * @param file the JSON file; dates in it are written yyyy-MM-dd HH:mm
     * @return the directory the file describes
     */
    public static StandInDirectory load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file)) {
            return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(reader, StandInDirectory.class);
        }
    }

    /** @return the user whose name and password these are, or null */
    public Account signIn(String name, String password) {
        Account account = account(name);
        return account != null && Objects.equals(account.password, password) ? account : null;
    }

    private Account account(String name) {
        return users.stream().filter(user -> user.name.equals(name)).findFirst().orElse(null);
    }

    private List<String> groupsOf(User user) {
        Account account = user == null ? null : account(user.getName());
        return account == null ? List.of() : account.groups;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Iterable<T> search(EntityQuery<T> query) {
        Stream<Account> found = users.stream()
                .filter(user -> matches(query.getSearchRestriction(), user))
                .sorted(Comparator.comparing(user -> user.name.toLowerCase(Locale.ROOT)))
                .skip(query.getStartIndex());
        if (query.getMaxResults() != EntityQuery.ALL_RESULTS) {
            found = found.limit(query.getMaxResults());
        }
        return (Iterable<T>) found.collect(Collectors.toList());
    }

    private boolean matches(SearchRestriction restriction, Account user) {
        if (restriction == null) {
            return true;
        }
        if (restriction instanceof BooleanRestriction) {
            BooleanRestriction branch = (BooleanRestriction) restriction;
            Predicate<SearchRestriction> holds = child -> matches(child, user);
            return branch.getBooleanLogic() == BooleanRestriction.BooleanLogic.AND
                    ? branch.getRestrictions().stream().allMatch(holds)
                    : branch.getRestrictions().stream().anyMatch(holds);
        }
        PropertyRestriction<?> term = (PropertyRestriction<?>) restriction;
        Object value = user.property(term.getProperty().getPropertyName());
        // Only CONTAINS is treated as a match mode here, ignoring case; every other mode, such as
        // STARTS_WITH or GREATER_THAN, is tested as plain equality in this stub, unlike Crowd,
        // which applies each mode as named.
        if (term.getMatchMode() == PropertyRestriction.MatchMode.CONTAINS) {
            return value != null && value.toString().toLowerCase(Locale.ROOT)
                    .contains(String.valueOf(term.getValue()).toLowerCase(Locale.ROOT));
        }
        return Objects.equals(value, term.getValue());
    }

    @Override
    public ConfluenceUser getUserByName(String name) {
        return account(name);
    }

    @Override
    public ConfluenceUserPreferences getConfluenceUserPreferences(User user) {
        return () -> getLocaleOrNull(user);
    }

    @Override
    public Locale getLocale(User user) {
        Locale locale = getLocaleOrNull(user);
        return locale != null ? locale : Locale.getDefault();
    }

    private Locale getLocaleOrNull(User user) {
        Account account = user == null ? null : account(user.getName());
        return account == null ? null : LocaleUtils.toLocale(account.locale);
    }

    @Override
    public Pager<Group> getGroups() {
        return new ListPager<>(groups.stream().map(StandInDirectory::group).collect(Collectors.toList()));
    }

    @Override
    public Pager<Group> getGroups(User user) {
        return new ListPager<>(groupsOf(user).stream().map(StandInDirectory::group).collect(Collectors.toList()));
    }

    @Override
    public Group getGroup(String groupName) {
        return groups.contains(groupName) ? group(groupName) : null;
    }

    @Override
    public boolean hasMembership(Group group, User user) {
        return groupsOf(user).contains(group.getName());
    }

    private static Group group(String name) {
        return () -> name;
    }

    @Override
    public boolean hasPermission(User user, Permission permission, Object target) {
        // Only viewing the application gives true in this stub, and only for a member of
        // confluence-users; every other permission, and every space or other target, gives false,
        // unlike Confluence, which checks its permission settings for each of them.
        return permission == Permission.VIEW && target == TARGET_APPLICATION && groupsOf(user).contains(USE_GROUP);
    }

    @Override
    public boolean isSystemAdministrator(User user) {
        return user != null && systemAdministrators.contains(user.getName());
    }

    @Override
    public boolean isConfluenceAdministrator(User user) {
        return user != null && confluenceAdministrators.contains(user.getName());
    }

    @Override
    public Directory findDirectoryById(long directoryId) throws DirectoryNotFoundException {
        return directories.stream().filter(directory -> directory.id == directoryId).findFirst()
                .orElseThrow(() -> new DirectoryNotFoundException(directoryId));
    }

    @Override
    public LoginInfo getLoginInfo(String userName) {
        Account account = account(userName);
        return account == null ? null : () -> account.lastLogin;
    }

    @Override
    public List<Space> getAllSpaces() {
        return spaces;
    }

    @Override
    public UserProfile getRemoteUser() {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        return user == null ? null : () -> new UserKey(user.getName());
    }

    @Override
    public UserKey getRemoteUserKey(HttpServletRequest request) {
        UserProfile profile = getRemoteUser();
        return profile == null ? null : profile.getUserKey();
    }

    @Override
    public boolean isAdmin(UserKey userKey) {
        return userKey != null && confluenceAdministrators.contains(userKey.getStringValue());
    }

    @Override
    public boolean isSystemAdmin(UserKey userKey) {
        return userKey != null && systemAdministrators.contains(userKey.getStringValue());
    }

    /** A user directory of the file. */
    private static final class DirectoryEntry implements Directory {
        private long id;

        private String name;

        @Override
        public String getName() {
            return name;
        }
    }

    /** A user of the file, seen by Crowd, by Confluence and by atlassian-user. */
    public static final class Account implements TimestampedUser, ConfluenceUser, EmbeddedCrowdUser {
        private String name;

        private String displayName;

        private String email;

        private String password;

        private boolean active;

        private Date created;

        private Date updated;

        private Date lastLogin;

        private long directoryId;

        private String locale;

        private List<String> groups = List.of();

        private Object property(String propertyName) {
            switch (propertyName) {
                case "name":
                    return name;
                case "displayName":
                    return displayName;
                case "email":
                    return email;
                case "active":
                    return active;
                default:
                    // This stub knows only the four properties above and throws for any other,
                    // such as a first or last name, which Crowd's user queries can also restrict
                    // on.
                    throw new IllegalArgumentException("No user property " + propertyName);
            }
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getEmailAddress() {
            return email;
        }

        @Override
        public boolean isActive() {
            return active;
        }

        @Override
        public long getDirectoryId() {
            return directoryId;
        }

        @Override
        public Date getCreatedDate() {
            return created;
        }

        @Override
        public Date getUpdatedDate() {
            return updated;
        }
    }

    /** A pager of one item a page, so that its callers page through every result. */
    private static final class ListPager<T> implements Pager<T> {
        private final List<T> items;

        private int index;

        private ListPager(List<T> items) {
            this.items = items;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public boolean onLastPage() {
            return index + 1 >= items.size();
        }

        @Override
        public List<T> getCurrentPage() {
            return items.subList(index, Math.min(index + 1, items.size()));
        }

        @Override
        public void skipTo(int index) {
            if (index < 0 || index >= Math.max(items.size(), 1)) {
                throw new IndexOutOfBoundsException("There is no page " + index);
            }
            this.index = index;
        }
    }
}
