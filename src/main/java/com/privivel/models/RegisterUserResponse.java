/*
 * Gson model for the user registration reply: status, message and one UserResponse object read
 * from "data". UserResponse holds the account fields and the current plan fields. Apart from the
 * numeric user id every value stays a String, so callers must parse dates, durations and flags
 * themselves. Absent keys leave null or 0.
 */
package com.privivel.models;

import com.google.gson.annotations.SerializedName;

public class RegisterUserResponse {


    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;


    /**
     * Single object; null when "data" is missing or its JSON value is null.
     */
    @SerializedName("data")
    private UserResponse userResponse;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public UserResponse getUserResponse() {
        return userResponse;
    }

    public class UserResponse {
        /**
         * Parsed as a number; a non-numeric JSON value makes Gson reject the whole reply.
         */
        @SerializedName("u_id")
        private int userId;

        @SerializedName("u_email")
        private String email;

        @SerializedName("u_image")
        private String image;

        @SerializedName("u_password")
        private String userPassword;


        @SerializedName("u_first_name")
        private String firstName;

        @SerializedName("u_last_name")
        private String lastName;

        @SerializedName("u_phone")
        private String mobile;


        @SerializedName("u_sign_up_type")
        private String signUpType;

        /**
         * A string rather than a boolean, so callers must compare its text.
         */
        @SerializedName("u_is_verified")
        private String isUserVerified;

        /**
         * Plan id, status, duration and unit mirror the plan catalogue fields but are all strings
         * here.
         */
        @SerializedName("u_current_plan_id")
        private String currentPlanId;

        @SerializedName("u_current_plan_status")
        private String currentPlanStatus;

        @SerializedName("u_plan_duration")
        private String currentPlanDuration;

        @SerializedName("u_plan_unit")
        private String planUnit;

        /**
         * Start and end dates are left as raw text; no date parsing is done here.
         */
        @SerializedName("u_plan_start_date")
        private String planStartDate;

        @SerializedName("u_plan_end_date")
        private String planEndDate;

        public String getSignUpType() {
            return signUpType;
        }

        public String getEmail() {
            return email;
        }

        public String getUserPassword() {
            return userPassword;
        }

        public int getUserId() {
            return userId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getImage() {
            return image;
        }

        public String getIsUserVerified() {
            return isUserVerified;
        }

        public String getCurrentPlanId() {
            return currentPlanId;
        }

        public String getCurrentPlanStatus() {
            return currentPlanStatus;
        }

        public String getCurrentPlanDuration() {
            return currentPlanDuration;
        }

        public String getPlanUnit() {
            return planUnit;
        }

        public String getPlanStartDate() {
            return planStartDate;
        }

        public String getPlanEndDate() {
            return planEndDate;
        }
    }
}
