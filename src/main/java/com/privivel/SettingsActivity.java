/*
 * Builds a settings screen whose rows each launch something on tap: social pages and the store
 * listing in an outside app, feedback and privacy-policy screens, a WhatsApp support link fetched
 * from the server, and a confirmed logout. Logout reads the stored login type to choose which
 * sign-in provider to sign out of, clears the saved preferences, and restarts at the login
 * selection screen with the back stack wiped. The support row checks connectivity before calling
 * getWhatsappSupport, which shows a loading layout until its asynchronous Retrofit callback hides
 * it.
 */
package com.privivel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.privivel.models.WhatsappLinkResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Common;
import com.privivel.utils.PreferencesHandler;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity {

  /**
   * Opened through ACTION_VIEW, so whichever installed app handles the address, a browser or the
   * social app, shows the page.
   */
  public final String FACEBOOK_URL = "https://www.facebook.com/sampleapp";
  public final String TWITTER_URL = "https://twitter.com/sampleapp";

  /**
   * Holds this activity so the anonymous listeners below can pass it as a Context; inside them,
   * this would mean the listener itself.
   */
  Activity activity;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);

    activity = this;

    findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    findViewById(R.id.txt_facebook_link).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(FACEBOOK_URL));
        startActivity(intent);
      }
    });

    findViewById(R.id.txt_twitter_link).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(TWITTER_URL));
        startActivity(intent);
      }
    });

    findViewById(R.id.txt_feddback).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
        startActivity(intent);
      }
    });

    findViewById(R.id.layout_whatsapp_support).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Connectivity is checked before the request so the offline case gets its own message
        // instead of the generic server error from onFailure.
        if (Common.isInternetConnected(activity)) {
          getWhatsappSupport();
        } else {
          Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
        }
      }
    });

    findViewById(R.id.rate_befe).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String appPackageName = getPackageName();
        try {
          // The market scheme is handled only by an installed store app; with none present
          // startActivity throws ActivityNotFoundException and the catch opens the same listing on
          // the web instead.
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
      }
    });

    findViewById(R.id.layout_privacy_policy).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
      }
    });

    findViewById(R.id.layout_logout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // One listener serves both dialog buttons and which tells them apart; the negative case
        // does nothing, so the dialog's own dismissal is its only effect.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                // LOGIN_TYPE is compared with the string resources for each type; anything that
                // matches neither manual nor Google falls to the last branch and is signed out
                // through the Facebook LoginManager.
                if (PreferencesHandler.getStringPreference(activity, "LOGIN_TYPE").equals(activity.getString(R.string.login_type_manual))) {
                  PreferencesHandler.clearPreferences(activity);
                  Common.showToast(activity, "Logout Successfully.");
                  // NEW_TASK with CLEAR_TASK starts login selection in a fresh task and drops
                  // every activity behind it, so back cannot return to signed-in screens; finish
                  // also ends this one.
                  startActivity(new Intent(activity, LoginSelectionActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                  finish();
                } else if (PreferencesHandler.getStringPreference(activity, "LOGIN_TYPE").equals(activity.getString(R.string.login_type_google))) {

                  // Preferences are cleared at once, but the toast and navigation wait for the
                  // Google client's signOut task to complete, so the account is signed out before
                  // the login screen appears; the listener is tied to this activity and is dropped
                  // if the activity stops first.
                  PreferencesHandler.clearPreferences(activity);

                  GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                          .requestEmail()
                          .build();
                  GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
                  mGoogleSignInClient.signOut()
                          .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                              Common.showToast(activity, "Logout Successfully.");
                              startActivity(new Intent(activity, LoginSelectionActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                              finish();
                            }
                          });
                } else {
                  LoginManager.getInstance().logOut();
                  Common.showToast(activity, "Logout Successfully.");
                  PreferencesHandler.clearPreferences(activity);
                  activity.startActivity(new Intent(activity, LoginSelectionActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                  finish();
                }
                break;

              case DialogInterface.BUTTON_NEGATIVE:
                break;
            }
          }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Are you sure you want to logout?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
      }
    });
  }

  /**
   * Fetches the support link and opens it in an outside app. The loading layout shown here is
   * hidden first in both onResponse and onFailure, so every outcome ends with it gone. A null
   * body, an empty link list or an empty first link give the generic server error; a false status
   * shows the server's own message instead.
   */
  void getWhatsappSupport() {
    findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);

    Call<WhatsappLinkResponse> whatsappLinkResponseCall = ApiClient.getClient().create(ApiService.class).getWhatsappLink();
    whatsappLinkResponseCall.enqueue(new Callback<WhatsappLinkResponse>() {
      @Override
      public void onResponse(@NonNull Call<WhatsappLinkResponse> call, @NonNull Response<WhatsappLinkResponse> response) {
        findViewById(R.id.layout_loading).setVisibility(View.GONE);

        WhatsappLinkResponse whatsappLinkResponse = response.body();
        if (whatsappLinkResponse != null) {
          if (whatsappLinkResponse.getStatus()) {

            if (whatsappLinkResponse.getLink() != null && whatsappLinkResponse.getLink().size() > 0) {
              if (whatsappLinkResponse.getLink().get(0).getLink() != null && !whatsappLinkResponse.getLink().get(0).getLink().isEmpty()) {

                String url = whatsappLinkResponse.getLink().get(0).getLink().startsWith("http://") ? whatsappLinkResponse.getLink().get(0).getLink() : whatsappLinkResponse.getLink().get(0).getLink().startsWith("https://") ? whatsappLinkResponse.getLink().get(0).getLink() : "http://" + whatsappLinkResponse.getLink().get(0).getLink();

                // If no app can handle the address, startActivity throws and the user sees the
                // server error toast instead of a crash.
                try {
                  Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                  startActivity(i);
                } catch (Exception e) {
                  e.printStackTrace();
                  Common.showToast(activity, activity.getString(R.string.server_error_occurred));
                }
              } else {
                Common.showToast(activity, activity.getString(R.string.server_error_occurred));
              }
            } else {
              Common.showToast(activity, activity.getString(R.string.server_error_occurred));
            }
          } else {
            Common.showToast(activity, whatsappLinkResponse.getMessage());
          }
        } else {
          Common.showToast(activity, activity.getString(R.string.server_error_occurred));
        }
      }

      @Override
      public void onFailure(@NonNull Call<WhatsappLinkResponse> call, @NonNull Throwable t) {
        findViewById(R.id.layout_loading).setVisibility(View.GONE);
        Common.showToast(activity, activity.getString(R.string.server_error_occurred));
      }
    });
  }
}
