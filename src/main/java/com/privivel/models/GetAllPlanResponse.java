/*
 * Gson model for the plan catalogue reply: status, message and a list of Plan entries read from
 * the "plan" key. Each Plan has a setter for every field, so callers can build or alter Plan
 * objects themselves as well as take them from JSON.
 */
package com.privivel.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAllPlanResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * The JSON key is the singular "plan" but holds a list; null when absent.
     */
    @SerializedName("plan")
    private List<Plan> planList;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Plan> getPlanList() {
        return planList;
    }

    public class Plan {
        @SerializedName("p_id")
        private int planId;

        /**
         * Product identifier as a string, separate from the numeric planId.
         */
        @SerializedName("p_product_id")
        private String productId;

        @SerializedName("p_name")
        private String planName;

        /**
         * Duration, unit and amount are strings, so any arithmetic or formatting is left to
         * callers.
         */
        @SerializedName("p_duration")
        private String duration;

        @SerializedName("pt_unit")
        private String unit;

        public void setPlanId(int planId) {
            this.planId = planId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setPlanName(String planName) {
            this.planName = planName;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getUnit() {
            return unit;
        }

        /**
         * Declared below the setter that writes it; declaration order matters neither to Gson nor
         * to Java.
         */
        @SerializedName("p_amount")
        private String amount;

        private boolean isFreePlan;

        public boolean isFreePlan() {
            return isFreePlan;
        }

        public void setFreePlan(boolean freePlan) {
            isFreePlan = freePlan;
        }

        public int getPlanId() {
            return planId;
        }

        public String getProductId() {
            return productId;
        }

        public String getPlanName() {
            return planName;
        }

        public String getDuration() {
            return duration;
        }

        public String getAmount() {
            return amount;
        }
    }

}
