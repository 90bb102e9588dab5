/*
 * Gson model for the purchased plans reply: status, message, and a list read from "purchasedplan"
 * whose entries each hold a plan id and a product id.
 */
package com.privivel.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PurchasedPlanResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    @SerializedName("purchasedplan")
    private List<PurchasedPlan> purchasedPlanList;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<PurchasedPlan> getPurchasedPlanList() {
        return purchasedPlanList;
    }

    public class PurchasedPlan {
        /**
         * Both ids are Strings here, while GetAllPlanResponse.Plan reads its plan id as an int, so
         * comparing them needs a conversion.
         */
        @SerializedName("planid")
        private String planid;

        @SerializedName("productid")
        private String productId;

        public String getPlanid() {
            return planid;
        }

        public String getProductId() {
            return productId;
        }
    }

}
