/*
 * Gson model for the link reply: a list of Link entries under "link", a message, and a status flag
 * read through getStatus. The list is null when the key is absent.
 */
package com.privivel.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WhatsappLinkResponse {

    /**
     * The key "link" names both this list and the string field inside each Link.
     */
    @SerializedName("link")
    private List<Link> link;

    @SerializedName("message")
    private String message;

    @SerializedName("status")
    private boolean status;

    public List<Link> getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }

    public boolean getStatus() {
        return status;
    }
}
