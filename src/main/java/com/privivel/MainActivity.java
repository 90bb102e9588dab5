/*
 * Entry screen that first checks for a stored USER_ID. When it reads the N/A default, the screen
 * starts sign-in and finishes before any layout is set. Otherwise it sets the layout, adds
 * HomeFragment to the home container on a fresh start, wires the library and profile links, and
 * loads the categories into a horizontal list. The category request runs only when the device is
 * online, and its reply builds a CategoryAdapter from the list and the image base url the server
 * sends.
 */
package com.privivel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privivel.adapters.CategoryAdapter;
import com.privivel.fragments.HomeFragment;
import com.privivel.models.CategoryResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Common;
import com.privivel.utils.PreferencesHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: the home feed, the categories, and the links to the library and the profile. With
 * no signed-in user it hands over to the sign-in screen.
 */
public class MainActivity extends AppCompatActivity {

    Activity activity;
    RecyclerView categoryRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // PreferencesHandler returns N/A for a key that was never set, which is how a missing
        // sign-in shows. The early return keeps the rest of onCreate from running on a finishing
        // activity that has no layout.
        if (PreferencesHandler.getStringPreference(activity, "USER_ID").equals("N/A")) {
            startActivity(new Intent(activity, LoginSelectionActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        // On recreation, such as a rotation, the fragment manager restores HomeFragment itself, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, new HomeFragment()).commit();
        }

        categoryRecyclerView = findViewById(R.id.recycler_categories);
        // Horizontal so the categories scroll side by side. The adapter is set only later, when
        // the server replies.
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        findViewById(R.id.txt_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, LibraryActivity.class));
            }
        });

        findViewById(R.id.txt_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ProfileActivity.class));
            }
        });

        // Without a connection the list never gets an adapter and only a toast is shown; nothing
        // retries the request here.
        if (Common.isInternetConnected(activity)) {
            getCategory();
        } else {
            Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
        }
    }

    void getCategory() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.category().enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(@NonNull Call<CategoryResponse> call, @NonNull Response<CategoryResponse> response) {
                CategoryResponse categoryResponse = response.body();
                // Three cases lead to the same error toast: no body, a false status, or a missing
                // list. An empty list still gets an adapter.
                if (categoryResponse != null && categoryResponse.isStatus() && categoryResponse.getCategoryList() != null) {
                    categoryRecyclerView.setAdapter(new CategoryAdapter(activity, categoryResponse.getCategoryList(),
                            categoryResponse.getImageUrl()));
                } else {
                    Common.showToast(activity, activity.getString(R.string.error_category));
                }
            }

            @Override
            public void onFailure(@NonNull Call<CategoryResponse> call, @NonNull Throwable t) {
                Common.showToast(activity, activity.getString(R.string.error_category));
            }
        });
    }
}
