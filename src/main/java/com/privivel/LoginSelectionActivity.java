/*
 * Reads a mobile number and a password, checks that both are filled in and the device is online,
 * then posts them to the server's register_mobile call. A success reply that carries a register
 * record stores the user's id, phone and a manual login type in the preferences, then opens
 * MainActivity, which reads USER_ID to decide whether anyone is signed in. Any other reply shows
 * the server's message. A missing body or a failed call shows a generic server error. The loading
 * layer is shown before the request and hidden in both callbacks.
 */
package com.privivel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.privivel.models.RegisterMobileResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Common;
import com.privivel.utils.LatoRegularEditText;
import com.privivel.utils.PreferencesHandler;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in with a mobile number and a password: a new number registers, a known one is checked
 * against its password.
 */
public class LoginSelectionActivity extends AppCompatActivity {

    /**
     * Used as the context for toasts, strings and intents inside the anonymous listener and
     * callbacks, where this would refer to the listener itself.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_selection);

        activity = this;

        final LatoRegularEditText inputMobile = findViewById(R.id.edt_mobile);
        final LatoRegularEditText inputPassword = findViewById(R.id.edt_password);

        findViewById(R.id.txt_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the number is trimmed; the password goes out exactly as typed, so spaces in
                // it count. The checks run in order: an empty number is reported before an empty
                // password, and the network is checked last.
                String mobile = inputMobile.getText().toString().trim();
                String password = inputPassword.getText().toString();
                if (mobile.isEmpty()) {
                    Common.showToast(activity, "Enter mobile number");
                } else if (password.isEmpty()) {
                    Common.showToast(activity, "Enter password");
                } else if (Common.isInternetConnected(activity)) {
                    registerMobile(mobile, password);
                } else {
                    Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
                }
            }
        });
    }

    /**
     * Returns at once. The reply arrives later through the callback on the main thread, where the
     * activity's views are touched, and the loading layer stays visible until one of the two
     * callbacks runs.
     */
    void registerMobile(String mobile, String password) {
        findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);

        // These keys must match the register_mobile form fields, since ApiService sends this map
        // as form-encoded fields.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.registerMobile(params).enqueue(new Callback<RegisterMobileResponse>() {
            @Override
            public void onResponse(@NonNull Call<RegisterMobileResponse> call, @NonNull Response<RegisterMobileResponse> response) {
                findViewById(R.id.layout_loading).setVisibility(View.GONE);
                RegisterMobileResponse registerMobileResponse = response.body();
                // An HTTP error status also arrives here with a null body, so it reads as a server
                // error rather than going to onFailure.
                if (registerMobileResponse == null) {
                    Common.showToast(activity, activity.getString(R.string.server_error_occurred));
                } else if (registerMobileResponse.isStatus() && registerMobileResponse.getRegister() != null) {
                    // MainActivity reads USER_ID on creation and goes back to this screen while it
                    // reads N/A, so these values must be stored before it starts.
                    PreferencesHandler.setStringPreference(activity, "USER_ID", registerMobileResponse.getRegister().getUserId());
                    PreferencesHandler.setStringPreference(activity, "USER_MOBILE", registerMobileResponse.getRegister().getUserPhone());
                    PreferencesHandler.setStringPreference(activity, "LOGIN_TYPE", activity.getString(R.string.login_type_manual));
                    startActivity(new Intent(activity, MainActivity.class));
                    // Finishing removes this screen from the back stack, so Back from MainActivity
                    // does not return to sign-in.
                    finish();
                } else {
                    // Covers both a false status and a true status with no register record; for a
                    // known number with the wrong password the server's message is Wrong password.
                    Common.showToast(activity, registerMobileResponse.getMessage());
                }
            }

            @Override
            public void onFailure(@NonNull Call<RegisterMobileResponse> call, @NonNull Throwable t) {
                findViewById(R.id.layout_loading).setVisibility(View.GONE);
                Common.showToast(activity, activity.getString(R.string.server_error_occurred));
            }
        });
    }
}
