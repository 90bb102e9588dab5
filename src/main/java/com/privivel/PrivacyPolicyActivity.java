/*
 * Shows the privacy policy in a WebView after fetching it through the app's Retrofit service.
 * Without a connection no request is made, and the text view shows a no-internet message instead.
 * The loading layout is visible while the request runs and is hidden in both callbacks, and
 * exactly one of the WebView and the text view is left visible. A missing body, an empty policy
 * list or a failed call show a generic server error; a false status shows the server's own
 * message.
 */
package com.privivel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.privivel.models.PrivacyPolicyResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Common;
import com.privivel.utils.LatoBoldTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivacyPolicyActivity extends AppCompatActivity {
    WebView webView;
    LatoBoldTextView noDataText;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // Kept so the anonymous callbacks can read string resources.
        activity=this;
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        noDataText=findViewById(R.id.text_no_data);
        webView=findViewById(R.id.web_view_privacy_policy);
        if (Common.isInternetConnected(activity)) {
            getPrivacyPolicy();
        } else {
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(activity.getString(R.string.no_internet_connection_found));
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * The call is queued asynchronously; Retrofit on Android delivers both callbacks on the main
     * thread, so they update views directly.
     */
    void getPrivacyPolicy(){
        findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
        ApiService apiService= ApiClient.getClient().create(ApiService.class);
        Call<PrivacyPolicyResponse> call =apiService.getPrivacyPolicy();
        call.enqueue(new Callback<PrivacyPolicyResponse>() {
            @Override
            public void onResponse(@NonNull Call<PrivacyPolicyResponse> call, @NonNull Response<PrivacyPolicyResponse> response) {
                findViewById(R.id.layout_loading).setVisibility(View.GONE);
                // Retrofit returns a null body for non-2xx responses, which lands in the generic
                // error branch below.
                PrivacyPolicyResponse policyResponse=response.body();
                if (policyResponse!=null){
                    if (policyResponse.getStatus()){
                        if (policyResponse.getPrivacy()!=null && policyResponse.getPrivacy().size()>0){
                            noDataText.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            // Only the first entry is shown, and its getP_name value is used as
                            // the page HTML, as is: '%' and '#' in it are not read as URL escapes.
                            webView.loadDataWithBaseURL(null, policyResponse.getPrivacy().get(0).getP_name(), "text/html", "UTF-8", null);
                        }else {
                            noDataText.setVisibility(View.VISIBLE);
                            noDataText.setText(activity.getString(R.string.server_error_occurred));
                            webView.setVisibility(View.GONE);
                        }
                    }else {
                        noDataText.setVisibility(View.VISIBLE);
                        noDataText.setText(policyResponse.getMessage());
                        webView.setVisibility(View.GONE);
                    }
                }else {
                    noDataText.setVisibility(View.VISIBLE);
                    noDataText.setText(activity.getString(R.string.server_error_occurred));
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<PrivacyPolicyResponse> call, @NonNull Throwable t) {
                findViewById(R.id.layout_loading).setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText(activity.getString(R.string.server_error_occurred));
                webView.setVisibility(View.GONE);
            }
        });
    }
}
