package com.valnelia.confluence.app.confluenceuserexport.model;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Field access means JAXB binds the annotated fields directly, and the getters and setters play no
 * part. Field names are the element names expected in the request.
 */
@XmlRootElement
@XmlAccessorType(value = XmlAccessType.FIELD)
public class ConfluenceUserSearchObject {

    @XmlElement
    private String searchString;

    @XmlElement
    private boolean activeUsers;

    /**
     * Independent of activeUsers. Both default to false when omitted, and both may be false or
     * true together.
     */
    @XmlElement
    private boolean inActiveUsers;

    /**
     * Null when the request leaves it out, not an empty set.
     */
    @XmlElement
    private Set<String> groups;

    @XmlElement
    private Set<String> spaceKeys;

    /**
     * Zero when the request omits it.
     */
    @XmlElement
    private int offset = 0;

    /**
     * No default is set, so an omitted page size arrives as 0.
     */
    @XmlElement
    private int pageSize;

    /**
     * Stays -1 when the request omits it, which keeps it distinct from an explicit 0.
     */
    @XmlElement
    private long directoryId = -1;

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public boolean isActiveUsers() {
        return activeUsers;
    }

    public void setActiveUsers(boolean activeUsers) {
        this.activeUsers = activeUsers;
    }

    public boolean isInActiveUsers() {

        return inActiveUsers;
    }

    public void setInActiveUsers(boolean inActiveUsers) {

        this.inActiveUsers = inActiveUsers;
    }

    public Set<String> getGroups() {

        return groups;
    }

    public void setGroups(Set<String> groups) {

        this.groups = groups;
    }

    public Set<String> getSpaceKeys() {
        return spaceKeys;
    }

    public void setSpaceKeys(Set<String> spaceKeys) {
        this.spaceKeys = spaceKeys;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getDirectoryId() {
        return directoryId;
    }

    public void setDirectoryId(long directoryId) {
        this.directoryId = directoryId;
    }
}
