/*
 * Gson model for the privacy reply: a list of Privacy entries, a message and a status flag. The
 * status getter is named getStatus, not isStatus as in most replies here.
 */
package com.privivel.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrivacyPolicyResponse {

    @SerializedName("privacy")
    private List<Privacy> privacy;

    @SerializedName("message")
    private String message;

    @SerializedName("status")
    private boolean status;

    public List<Privacy> getPrivacy() {
        return privacy;
    }

    public String getMessage() {
        return message;
    }

    public boolean getStatus() {
        return status;
    }

}
