/*
 * Records one visitor entry as eight strings: id, name, phone, appType, people, type, purpose and
 * appDate. Every field except id has a getter and a setter, and id can only be written. No value
 * is parsed or validated, so counts and dates stay in whatever text form the caller supplied.
 */
package com.lorvarex.teacher.model;

public class VisitorBean {

    private String id;
    private String name;
    private String phone;
    private String appType;
    private String people;
    private String type;
    private String purpose;
    private String appDate;

    public VisitorBean() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getAppDate() {
        return appDate;
    }

    public void setAppDate(String appDate) {
        this.appDate = appDate;
    }
}
