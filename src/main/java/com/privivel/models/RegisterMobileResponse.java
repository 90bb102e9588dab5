/*
 * Gson model for the mobile registration reply: status, message, an "is_login" flag, and one
 * nested Register object from "data" with phone, user id and password strings.
 */
package com.privivel.models;

import com.google.gson.annotations.SerializedName;

public class RegisterMobileResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;


    /**
     * "data" is a single object, and it is null when absent.
     */
    @SerializedName("data")
    private Register register;

    /**
     * False both when the server sends false and when the key is absent.
     */
    @SerializedName("is_login")
    private boolean isLogin;

    public boolean isLogin() {
        return isLogin;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Register getRegister() {
        return register;
    }

    public class Register {

        @SerializedName("u_phone")
        private String userPhone;

        /**
         * Kept as a String; RegisterUserResponse reads the same key as an int.
         */
        @SerializedName("u_id")
        private String userId;

        @SerializedName("u_password")
        private String password;

        public String getUserId() {
            return userId;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public String getPassword() {
            return password;
        }
    }
}
