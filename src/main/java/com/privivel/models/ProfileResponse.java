/*
 * Gson model for the profile reply: status, message, a reply-level "profile_image_url" string, and
 * a list of Profile entries with user id, names, email, phone and image. Absent keys leave null,
 * false or 0.
 */
package com.privivel.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfileResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * URL held at reply level; each Profile carries its own "u_image" value separately.
     */
    @SerializedName("profile_image_url")
    private String pictureUrl;

    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * A list, not a single object: callers must check for null and empty before reading an
     * element.
     */
    @SerializedName("profile")
    private List<Profile> profileList;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Profile> getProfileList() {
        return profileList;
    }

    public class Profile {

        /**
         * Numeric here, whereas RegisterMobileResponse.Register reads the same "u_id" key as a
         * String.
         */
        @SerializedName("u_id")
        private int userId;

        @SerializedName("u_first_name")
        private String firstName;

        @SerializedName("u_last_name")
        private String lastName;

        @SerializedName("u_email")
        private String email;


        @SerializedName("u_phone")
        private String phone;

        @SerializedName("u_image")
        private String image;

        public int getUserId() {
            return userId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getImage() {
            return image;
        }

    }
}
