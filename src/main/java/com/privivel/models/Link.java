/*
 * Gson model for one link entry: a "link" string and an "id" number, which default to null and 0
 * when absent.
 */
package com.privivel.models;

import com.google.gson.annotations.SerializedName;

public class Link {

    @SerializedName("link")
    private String link;

    @SerializedName("id")
    private int id;

    public String getLink() {
        return link;
    }

    public int getId() {
        return id;
    }

}
