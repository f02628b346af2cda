package com.valnelia.confluence.app.confluenceuserexport.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The spaces that match a lookup. Field access means the field names are the element names in the
 * response.
 */
@XmlRootElement
@XmlAccessorType(value = XmlAccessType.FIELD)
public class SpaceSimpleResponse {

    @XmlElement
    private List<SpaceSimpleResponseObject> responseObjects;

    public List<SpaceSimpleResponseObject> getResponseObjects() {
        return responseObjects;
    }

    public void setResponseObjects(List<SpaceSimpleResponseObject> responseObjects) {
        this.responseObjects = responseObjects;
    }

    /**
     * One matching space: its id and its label.
     */
    @XmlAccessorType(value = XmlAccessType.FIELD)
    public static class SpaceSimpleResponseObject {

        @XmlElement
        private String spaceId;

        @XmlElement
        private String spaceName;

        public String getSpaceId() {
            return spaceId;
        }

        public void setSpaceId(String spaceId) {
            this.spaceId = spaceId;
        }

        public String getSpaceName() {
            return spaceName;
        }

        public void setSpaceName(String spaceName) {
            this.spaceName = spaceName;
        }
    }
}
