/*
 * Describes a language with an id, a long name, a short name and a type, all as strings that are
 * set one at a time after construction.
 */
package com.lorvarex.teacher.model;

public class LanguageBean {

    private String id;
    /**
     * The long and short names are stored separately, and setting one leaves the other unchanged.
     */
    private String longName;
    private String shortName;
    private String type;

    public LanguageBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
