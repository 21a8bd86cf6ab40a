package com.dalbenia.childtrackingapp.parent.models;

/**
 * The signed-in parent. Stored as Gson JSON by SharedPrefController, so the field names are the
 * stored keys.
 */
public class User {
    private int userId;
    private String name;
    private String email;
    private String contact;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
