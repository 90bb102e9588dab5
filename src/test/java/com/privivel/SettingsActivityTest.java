/*
 * Robolectric tests that reach SettingsActivity the way a user does, from MainActivity through
 * ProfileActivity, and check where its rows lead: external view links, the WhatsApp support link
 * that is loaded before it opens, the feedback screen, the privacy policy page and logout.
 * openSettings stores a signed-in user id and then opens a fresh SettingsActivity. Within one test
 * it reuses the same ProfileActivity. Every test reads and writes the same application preferences
 * through PreferencesHandler.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.internal.FacebookInitProvider;
import com.privivel.utils.PreferencesHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class SettingsActivityTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built lazily by openSettings and reused by later calls in the same test; JUnit creates a new
     * test instance for each test method, so each test builds it once.
     */
    private ProfileActivity profile;

    @Test
    public void opensLinksRatingWhatsappAndFeedback() {
        SettingsActivity settings = openSettings();
        assertEquals("https://www.facebook.com/sampleapp", view(settings, R.id.txt_facebook_link));
        assertEquals("https://twitter.com/sampleapp", view(settings, R.id.txt_twitter_link));
        assertEquals("market://details?id=com.privivel", view(settings, R.id.rate_befe));
        // Clicking the support row shows the loading layout while the link is fetched; reading the
        // started intent before that layout hides could find no intent yet.
        settings.findViewById(R.id.layout_whatsapp_support).performClick();
        waitFor(() -> settings.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals("https://wa.me/10000000000", shadowOf(settings).getNextStartedActivity().getDataString());
        // Feedback starts FeedbackActivity by explicit component rather than an ACTION_VIEW
        // intent, so the view helper does not apply here.
        settings.findViewById(R.id.txt_feddback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsThePrivacyPolicyFromTheServer() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.layout_privacy_policy).performClick();
        // The intent Settings started is passed to buildActivity, so PrivacyPolicyActivity
        // receives the same extras it would get in the app.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        WebView web = policy.findViewById(R.id.web_view_privacy_policy);
        // The policy reaches the WebView asynchronously; the wait ends once loadDataWithBaseURL
        // has been called at least once.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The expected HTML is read from the same seed resource that StubData.load uses, so the
        // test tracks whatever the seed holds.
        String html = com.google.gson.JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8))
                .getAsJsonObject().get("privacy_policy").getAsString();
        // the policy's '#' and '%' (a style rule) reach the page as written, in UTF-8
        assertTrue(html.contains("#") && html.contains("%"));
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
        assertEquals("UTF-8", shadowOf(web).getLastLoadDataWithBaseURL().encoding);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void logsOutOfEachSignInKind() {
        // The provider is set up once, ahead of the loop, so the Facebook SDK is initialised
        // before the "facebook" logout branch runs.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        for (String type : new String[] {"manual", "google", "facebook"}) {
            SettingsActivity settings = openSettings();
            // LOGIN_TYPE is written after openSettings, which never sets it, so the value present
            // when logout is clicked selects the branch.
            PreferencesHandler.setStringPreference(app, "LOGIN_TYPE", type);
            settings.findViewById(R.id.layout_logout).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(settings::isFinishing);
            // "N/A" is what the preference reads once the id is gone; the type is the assertion
            // message, so a failure names the sign-in kind.
            assertEquals(type, "N/A", PreferencesHandler.getStringPreference(app, "USER_ID"));
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(type, LoginSelectionActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    /** Signs in, opens the profile from MainActivity (once), then settings from the profile. */
    private SettingsActivity openSettings() {
        // Set on every call because an earlier logout iteration resets it to "N/A", and without a
        // user MainActivity sends the user to sign-in instead (see SignInTest).
        PreferencesHandler.setStringPreference(app, "USER_ID", "1");
        if (profile == null) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.txt_profile).performClick();
            profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        }
        profile.findViewById(R.id.layout_setting).performClick();
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
    }

    /** Clicks the view and returns the data of the VIEW intent it started. */
    private static String view(SettingsActivity settings, int id) {
        // getNextStartedActivity takes the intent off the queue, so each call sees only the intent
        // its own click started; if no intent was started it returns null, and getAction then
        // throws.
        settings.findViewById(id).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
