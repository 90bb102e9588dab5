/*
 * Shows books grouped by category in a ViewPager, with one tab per category, after loading the
 * category list from the server. onCreate wires the back and search buttons and the tab colour
 * listener. It then calls getCategory when online, or shows the offline error with a retry link. A
 * successful getCategory stores categoryList and imageUrl and calls loadTabs, which rebuilds the
 * pager with one BookFragment per category, gives tabs that have an image a custom view, and moves
 * to the category named in the Intent. onResume calls loadTabs again once data is present, so the
 * pager and tabs are rebuilt each time the screen returns.
 */
package com.privivel;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.privivel.adapters.CategoryPagerAdapter;
import com.privivel.fragments.BookFragment;
import com.privivel.models.CategoryResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Common;
import com.privivel.utils.LatoRegularTextView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BooksActivity extends AppCompatActivity {
    Activity activity;
    /**
     * onBackPressed passes the press on only while this is true; it starts true.
     */
    boolean backFlag = true;
    ViewPager categoryViewPager;
    private TabLayout categoryTabLayout;
    /**
     * Holds the last non-empty category list from the server; while the list is empty, onResume
     * does not call loadTabs.
     */
    List<CategoryResponse.Category> categoryList;
    /**
     * Base URL that setupCustomViews puts in front of each category image name; it is empty until
     * a successful response replaces it.
     */
    String imageUrl = "";

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        activity = this;

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        categoryViewPager = findViewById(R.id.category_view_pager);
        categoryList = new ArrayList<>();

        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity,BookSearchActivity.class));
            }
        });

        // Keeps one page on each side of the current one alive. setupWithViewPager then builds the
        // tabs from the pager's adapter, so the tabs follow whichever adapter setupViewPager sets.
        categoryViewPager.setOffscreenPageLimit(1);
        categoryTabLayout = findViewById(R.id.category_tabs);
        categoryTabLayout.setupWithViewPager(categoryViewPager);

        // Recolours only tabs that carry a custom view: accent when selected, black when
        // unselected. Tabs without a custom view keep TabLayout's default styling, and reselecting
        // a tab does nothing.
        categoryTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.text_tab)).setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    ((LatoRegularTextView) tab.getCustomView().findViewById(R.id.text_tab)).setTextColor(getResources().getColor(R.color.colorBlack));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Without a connection the tabs and pager are hidden, and the retry link calls getCategory
        // only once the connection is back; taps while still offline do nothing.
        if (Common.isInternetConnected(activity)){
            getCategory();
        }else{
            categoryTabLayout.setVisibility(View.GONE);
            categoryViewPager.setVisibility(View.GONE);
            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.image_error)).setImageResource(R.drawable.no_wifi);
            ((LatoRegularTextView)findViewById(R.id.text_error)).setText(activity.getString(R.string.no_internet_connection_found));
            findViewById(R.id.text_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Common.isInternetConnected(activity)){
                        getCategory();
                    }
                }
            });
        }
    }

    /**
     * Builds a new CategoryPagerAdapter holding one BookFragment per category, in list order, each
     * given its category id as a string under category_id. Setting the adapter replaces the
     * previous one, so each call recreates the pages.
     */
    private void setupViewPager(ViewPager viewPager, List<CategoryResponse.Category> categoryList) {
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager());
        for (int i = 0 ; i < categoryList.size() ; i++){
            BookFragment fragment = new BookFragment();
            Bundle bundle = new Bundle();
            bundle.putString("category_id",String.valueOf(categoryList.get(i).getCategoryId()));
            fragment.setArguments(bundle);
            adapter.addFragment(fragment);
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Gives tab i a custom view only when category i has a non-empty image name; otherwise the
     * inflated view is dropped and the tab keeps its default look. It must run after
     * setupViewPager, because the tabs it reaches with getTabAt are created from that adapter.
     */
    private void setupCustomViews(List<CategoryResponse.Category> categoryList, String imageUrl) {
        for (int i = 0; i < categoryList.size(); i++) {

            View view = LayoutInflater.from(this).inflate(R.layout.category_tab_layout, null);
            ((TextView) view.findViewById(R.id.text_tab)).setText(categoryList.get(i).getCategoryName());

            final ImageView categoryImage = view.findViewById(R.id.image_category);
            if (categoryList.get(i).getCategoryImage() != null && !categoryList.get(i).getCategoryImage().isEmpty()){
                categoryImage.setVisibility(View.VISIBLE);
                try{
                    // The URL is imageUrl followed by the image name: a base of B/ and a name of
                    // c.png load B/c.png. Load errors fall back to the app logo, and so does any
                    // exception thrown while building the request, for example when imageUrl is
                    // null.
                    Picasso.get().load(imageUrl.concat(categoryList.get(i).getCategoryImage())).into(categoryImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            categoryImage.setImageResource(R.drawable.logo_transparent_300);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    categoryImage.setImageResource(R.drawable.logo_transparent_300);
                }
                // getTabAt returns null when there are fewer tabs than categories; in that case
                // the custom view is not attached.
                if (categoryTabLayout.getTabAt(i) != null) {
                    categoryTabLayout.getTabAt(i).setCustomView(view);
                }
            }else{
                categoryImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the loading layout and makes the window ignore touches until the reply arrives. Both
     * onResponse and onFailure first hide the loading layout and clear the flag, so touch input
     * comes back whatever the outcome.
     */
    void getCategory() {
        findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ApiService apiInterface = ApiClient.getClient().create(ApiService.class);
        Call<CategoryResponse> call = apiInterface.category();
        call.enqueue(new retrofit2.Callback<CategoryResponse>() {
            @Override
            public void onResponse(@NonNull Call<CategoryResponse> call, @NonNull Response<CategoryResponse> response) {
                findViewById(R.id.layout_loading).setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                CategoryResponse categoryResponse = response.body();
                if (categoryResponse != null){
                    // Status true with a non-empty list shows the tabs. Status true with an empty
                    // or null list, a null body, and a failed call all show the error_category
                    // text. Status false shows the server's message.
                    if (categoryResponse.isStatus()){
                        if (categoryResponse.getCategoryList() != null && categoryResponse.getCategoryList().size() > 0){
                            categoryTabLayout.setVisibility(View.VISIBLE);
                            categoryViewPager.setVisibility(View.VISIBLE);
                            findViewById(R.id.layout_error).setVisibility(View.GONE);
                            // These fields are stored before loadTabs so that onResume can rebuild
                            // the pager and tabs from them later.
                            categoryList = categoryResponse.getCategoryList();
                            imageUrl = categoryResponse.getImageUrl();
                            loadTabs();
                        }else{
                            categoryTabLayout.setVisibility(View.GONE);
                            categoryViewPager.setVisibility(View.GONE);
                            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                            ((ImageView)findViewById(R.id.image_error)).setImageResource(R.drawable.warning);
                            ((LatoRegularTextView)findViewById(R.id.text_error)).setText(activity.getString(R.string.error_category));
                            findViewById(R.id.text_retry).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (Common.isInternetConnected(activity)){
                                        getCategory();
                                    }
                                }
                            });
                        }
                    }else{
                        categoryTabLayout.setVisibility(View.GONE);
                        categoryViewPager.setVisibility(View.GONE);
                        findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                        ((ImageView)findViewById(R.id.image_error)).setImageResource(R.drawable.warning);
                        ((LatoRegularTextView)findViewById(R.id.text_error)).setText(categoryResponse.getMessage());
                        findViewById(R.id.text_retry).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Common.isInternetConnected(activity)){
                                    getCategory();
                                }
                            }
                        });
                    }
                }else{
                    categoryTabLayout.setVisibility(View.GONE);
                    categoryViewPager.setVisibility(View.GONE);
                    findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.image_error)).setImageResource(R.drawable.warning);
                    ((LatoRegularTextView)findViewById(R.id.text_error)).setText(activity.getString(R.string.error_category));
                    findViewById(R.id.text_retry).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (Common.isInternetConnected(activity)){
                                getCategory();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(@NonNull Call<CategoryResponse> call, @NonNull Throwable t) {
                findViewById(R.id.layout_loading).setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                categoryTabLayout.setVisibility(View.GONE);
                categoryViewPager.setVisibility(View.GONE);
                findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.image_error)).setImageResource(R.drawable.warning);
                ((LatoRegularTextView)findViewById(R.id.text_error)).setText(activity.getString(R.string.error_category));
                findViewById(R.id.text_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Common.isInternetConnected(activity)){
                            getCategory();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the first resume after onCreate, because the adapter is set only after the
        // category response arrives; later resumes rebuild the pager and tabs from the stored
        // list.
        if (categoryViewPager != null && categoryViewPager.getAdapter() != null && categoryList != null && categoryList.size() > 0){
            loadTabs();
        }
    }

    @Override
    public void onBackPressed() {
        if (backFlag) {
            super.onBackPressed();
        }
    }

    /**
     * Rebuilds the pages, then the tab views, then selects the requested category, and repeats
     * that selection on each resume. With the extra category_id set to 7 and category ids 3, 7 and
     * 9, the loop stops at index 1; when no id matches, the position stays 0. The extra is parsed
     * with Integer.parseInt on each iteration, so a non-numeric value throws
     * NumberFormatException.
     */
    void loadTabs(){
        setupViewPager(categoryViewPager, categoryList);
        setupCustomViews(categoryList, imageUrl);
        if (getIntent().hasExtra("category_id") && getIntent().getStringExtra("category_id") != null && !getIntent().getStringExtra("category_id").isEmpty()) {
            int position = 0;
            for (int i = 0; i < categoryList.size(); i++) {
                if (categoryList.get(i).getCategoryId() == Integer.parseInt(getIntent().getStringExtra("category_id"))) {
                    position = i;
                    break;
                }
            }
            categoryViewPager.setCurrentItem(position);
        }
    }
}
