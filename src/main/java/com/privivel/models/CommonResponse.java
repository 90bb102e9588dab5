/*
 * Gson model for replies that carry only a status flag, a message and an optional "days" string,
 * which stays null when the key is absent.
 */
package com.privivel.models;

import com.google.gson.annotations.SerializedName;

public class CommonResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Kept as a String; no number parsing happens here.
     */
    @SerializedName("days")
    private String days;

    public String getDays() {
        return days;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
