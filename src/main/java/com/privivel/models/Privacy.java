/*
 * Gson model for one privacy entry holding "p_name" text and a "p_id" number; the Java field names
 * match the JSON keys.
 */
package com.privivel.models;

import com.google.gson.annotations.SerializedName;

public class Privacy {

    @SerializedName("p_name")
    private String p_name;

    @SerializedName("p_id")
    private int p_id;

    public String getP_name() {
        return p_name;
    }

    public int getP_id() {
        return p_id;
    }

}
