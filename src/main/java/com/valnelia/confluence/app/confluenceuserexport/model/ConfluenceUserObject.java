/*
 * A mutable bean that holds one user's details as text, two flags and a set of group names. It has
 * no logic, so each getter returns exactly what its setter last stored: null for an unset
 * reference and false for an unset flag.
 */
package com.valnelia.confluence.app.confluenceuserexport.model;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One exported user. Field access means the field names are the JSON names, both through JAXB and
 * through Gson, so a user listed by the search can be posted back unchanged to an export.
 */
@XmlRootElement
@XmlAccessorType(value = XmlAccessType.FIELD)
public class ConfluenceUserObject {

    @XmlElement
    private String username;

    @XmlElement
    private String fullName;

    @XmlElement
    private String email;

    /**
     * Dates are kept as ready-made strings, not date objects, so the value an export writes is the
     * value the JSON carried. The tests use the form 2024-03-02 10:00.
     */
    @XmlElement
    private String createdDate;

    @XmlElement
    private String updatedDate;

    /**
     * This can be an empty string, as in the servlet test's user. The CSV export then writes an
     * empty field and the XML export writes an empty element.
     */
    @XmlElement
    private String lastLogin;

    /**
     * The tests show that CSV and XLSX write this flag as the word Active, while XML writes it as
     * true or false.
     */
    @XmlElement
    private boolean active;

    /**
     * This is a separate flag from active. The tests show that false becomes No in CSV and XLSX,
     * and becomes the licensed element in XML.
     */
    @XmlElement
    private boolean canUse;

    /**
     * A set, so a group named twice is kept once.
     */
    @XmlElement
    private Set<String> groups;

    @XmlElement
    private String preferredLanguage;

    @XmlElement
    private String directoryName;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isCanUse() {
        return canUse;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    public Set<String> getGroups() {
        return groups;
    }

    public void setGroups(Set<String> groups) {
        // The given set itself is stored, not a copy, so later changes to it by the caller show up
        // here.
        this.groups = groups;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }
}
