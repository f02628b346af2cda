package com.valnelia.confluence.app.confluenceuserexport.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * One page of a user search as the REST resource returns it. Field access means the field names
 * are the element names in the response.
 */
@XmlRootElement
@XmlAccessorType(value = XmlAccessType.FIELD)
public class ConfluenceUsersResponse {

    /**
     * The format of the list date. Static, so it is not part of the response, and thread-safe,
     * so every request can share it.
     */
    public static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd HH:mm");

    @XmlElement
    private List<ConfluenceUserObject> confluenceUserObjects;

    @XmlElement
    private int totalSize;

    @XmlElement
    private int pageSize;

    @XmlElement
    private String listDate;

    @XmlElement
    private boolean hasNextPage;

    @XmlElement
    private int offset;

    public List<ConfluenceUserObject> getConfluenceUserObjects() {
        return confluenceUserObjects;
    }

    public void setConfluenceUserObjects(List<ConfluenceUserObject> confluenceUserObjects) {
        this.confluenceUserObjects = confluenceUserObjects;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getListDate() {
        return listDate;
    }

    public void setListDate(String listDate) {
        this.listDate = listDate;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
