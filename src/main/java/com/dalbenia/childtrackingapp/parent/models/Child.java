/*
 * Plain data holder for one child of the parent: the registration details that the children list
 * fills from the server, plus the last reported position, battery level and time. Every field has
 * a setter, and each value keeps its Java default (0, 0.0 or null) until that setter is called.
 */
package com.dalbenia.childtrackingapp.parent.models;

/**
 * A child registered under the parent, with the last position its phone reported.
 */
public class Child {
    /**
     * Server id of the child; the children list also uses it as each row's item id.
     */
    private int id;
    private String name;
    private String contact;
    /**
     * Shown as text in the children list, where a null code appears as the word null.
     */
    private String code;
    private String registeredDate;
    private String mail;
    private int status;
    /**
     * Coordinates stay 0.0 until set, so a child with no reported position reads as 0.0, 0.0 here.
     */
    private double lastLat;
    private double lastLng;
    private int lastBatteryLevel;
    private String lastLocationDateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRegisteredDate() {
        return registeredDate;
    }

    public void setRegisteredDate(String registeredDate) {
        this.registeredDate = registeredDate;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getLastLat() {
        return lastLat;
    }

    public void setLastLat(double lastLat) {
        this.lastLat = lastLat;
    }

    public double getLastLng() {
        return lastLng;
    }

    public void setLastLng(double lastLng) {
        this.lastLng = lastLng;
    }

    public int getLastBatteryLevel() {
        return lastBatteryLevel;
    }

    public void setLastBatteryLevel(int lastBatteryLevel) {
        this.lastBatteryLevel = lastBatteryLevel;
    }

    public String getLastLocationDateTime() {
        return lastLocationDateTime;
    }

    public void setLastLocationDateTime(String lastLocationDateTime) {
        this.lastLocationDateTime = lastLocationDateTime;
    }
}
