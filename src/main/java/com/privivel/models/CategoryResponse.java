/*
 * Gson model for a category list reply: status, message, one "image_base_url" string for the whole
 * reply, and a list of Category entries with id, name and image. Absent keys leave null, false or
 * 0.
 */
package com.privivel.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    @SerializedName("image_base_url")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Declared after the getter above, but Gson maps by annotation, not position; null if
     * "categories" is absent.
     */
    @SerializedName("categories")
    private List<Category> categoryList;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public class Category {

        @SerializedName("bc_id")
        private int categoryId;

        @SerializedName("bc_name")
        private String categoryName;

        @SerializedName("bc_image")
        private String categoryImage;

        public int getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCategoryImage() {
            return categoryImage;
        }
    }
}
