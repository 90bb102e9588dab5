/*
 * Shows categories in a list, each row with an image and a name, and opens the category's books on
 * tap. The image is loaded by Picasso from the base URL plus the category's file name, with a
 * bundled small logo for a missing name, a failed download or an exception. A tap starts
 * BooksActivity with the category id as a string extra, but only when a connection is found;
 * otherwise a toast is shown.
 */
package com.privivel.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privivel.BooksActivity;
import com.privivel.R;
import com.privivel.models.CategoryResponse;
import com.privivel.utils.Common;
import com.privivel.utils.LatoRegularTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    private Activity activity;
    private List<CategoryResponse.Category> categoryList;
    private String imageUrl;

    public CategoryAdapter(Activity activity, List<CategoryResponse.Category> categoryList, String imageUrl) {
        this.activity = activity;
        this.categoryList = categoryList;
        this.imageUrl = imageUrl;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.container_book_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryHolder holder, int position) {

        // The try covers building the request, for example a null imageUrl making concat throw
        // NullPointerException, which falls back to the logo.
        try {

            if(categoryList.get(holder.getAdapterPosition()).getCategoryImage() != null
                    && !categoryList.get(holder.getAdapterPosition()).getCategoryImage().isEmpty()) {
                Picasso.get()
                        .load(imageUrl.concat(categoryList.get(holder.getAdapterPosition()).getCategoryImage()))
                        .into(holder.categoryImage, new Callback() {
                            // Nothing to do on success because Picasso has already put the image
                            // in the view, and this holder has no progress bar to hide.
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {

                                holder.categoryImage.setImageResource(R.drawable.logo_small);
                            }
                        });
            } else {

                holder.categoryImage.setImageResource(R.drawable.logo_small);
            }
        }catch (Exception e) {
            e.printStackTrace();
            holder.categoryImage.setImageResource(R.drawable.logo_small);
        }

        holder.categoryNameText.setText(categoryList.get(holder.getAdapterPosition()).getCategoryName());

        holder.categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked at tap time, so a row bound while offline still opens
                // once a connection is back.
                if (Common.isInternetConnected(activity)) {

                    // The id is converted with String.valueOf, so BooksActivity receives it as a
                    // string under "category_id".
                    activity.startActivity(new Intent(activity, BooksActivity.class)
                            .putExtra("category_id", String.valueOf(categoryList.get(holder.getAdapterPosition()).getCategoryId())));
                    activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                } else {
                    Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count is the size of the list given to the constructor; this adapter has no method
        // to replace that list.
        return categoryList.size();
    }

    class CategoryHolder extends RecyclerView.ViewHolder {

        ImageView categoryImage;
        LatoRegularTextView categoryNameText;
        LinearLayout categoryView;

        /**
         * Views are looked up once per holder, so each bind only sets content and the listener.
         */
        CategoryHolder(@NonNull View itemView) {
            super(itemView);

            categoryImage = itemView.findViewById(R.id.image_category);
            categoryNameText = itemView.findViewById(R.id.text_category_name);
            categoryView = itemView.findViewById(R.id.categoryView);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString();
        }
    }
}
