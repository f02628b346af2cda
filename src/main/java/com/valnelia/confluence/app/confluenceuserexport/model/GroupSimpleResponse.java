package com.valnelia.confluence.app.confluenceuserexport.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The groups that match a lookup. Field access means the field names are the element names in the
 * response.
 */
@XmlRootElement
@XmlAccessorType(value = XmlAccessType.FIELD)
public class GroupSimpleResponse {

    @XmlElement
    private List<GroupSimpleResponseObject> responseObjects;

    public List<GroupSimpleResponseObject> getResponseObjects() {
        return responseObjects;
    }

    public void setResponseObjects(List<GroupSimpleResponseObject> responseObjects) {
        this.responseObjects = responseObjects;
    }

    /**
     * One matching group: its id and its label.
     */
    @XmlAccessorType(value = XmlAccessType.FIELD)
    public static class GroupSimpleResponseObject {

        @XmlElement
        private String groupId;

        @XmlElement
        private String groupName;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }
    }
}
