/*
 * Robolectric tests of signing in on LoginSelectionActivity and of the home screen that follows.
 * signIn fills both fields and clicks sign-in without waiting, so each test waits itself for the
 * activity to finish or for a toast. pref reads the stored session values afterwards.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privivel.utils.PreferencesHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in on LoginSelectionActivity and the start in MainActivity. */
public class SignInTest extends AppTestBase {

    /**
     * The server answer arrives asynchronously, so the returned activity may still be running.
     */
    private LoginSelectionActivity signIn(String mobile, String password) {
        LoginSelectionActivity login = Robolectric.buildActivity(LoginSelectionActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edt_mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.txt_sign_in).performClick();
        return login;
    }

    private static String pref(String key) {
        return PreferencesHandler.getStringPreference(RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void withoutAUserTheStartOpensSignInAndANewMobileLandsOnTheHomeScreen() {
        // With no stored USER_ID, MainActivity finishes in setup and starts sign-in.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent toLogin = shadowOf(first).getNextStartedActivity();
        assertEquals(LoginSelectionActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginSelectionActivity login = signIn("9000000077", "pass77");
        waitFor(login::isFinishing);
        // StubData.register gives a new user the highest existing id plus one, so "2" holds only
        // while the highest user id in the server's state is 1.
        assertEquals("2", pref("USER_ID"));
        assertEquals("9000000077", pref("USER_MOBILE"));
        assertEquals(login.getString(R.string.login_type_manual), pref("LOGIN_TYPE"));

        Intent next = shadowOf(login).getNextStartedActivity();
        // Built with the intent sign-in started, the way the app would open the home screen after
        // login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        RecyclerView categories = main.findViewById(R.id.recycler_categories);
        // Both the daily pick and the category list load asynchronously, so the wait needs both
        // conditions.
        waitFor(() -> main.findViewById(R.id.layout_main_daily_pic).getVisibility() == View.VISIBLE
                && categories.getChildCount() > 0);
        assertEquals("The Orchard Road", ((TextView) main.findViewById(R.id.text_book_name_daily_pic)).getText().toString());
        assertEquals(4, categories.getAdapter().getItemCount());
        assertEquals("Fiction", ((TextView) categories.getChildAt(0).findViewById(R.id.text_category_name)).getText().toString());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordKeepTheUserOnSignIn() {
        // These validation toasts are checked right after the click with no wait, so they are
        // shown without a server call.
        signIn("", "secret");
        assertEquals("Enter mobile number", ShadowToast.getTextOfLatestToast());
        signIn("9000000001", "");
        assertEquals("Enter password", ShadowToast.getTextOfLatestToast());

        LoginSelectionActivity wrong = signIn("9000000001", "guess");
        // The toast text matches the message registerMobile returns for a known phone with another
        // password.
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        assertNull(shadowOf(wrong).getNextStartedActivity());
        // A failed sign-in stores no user id, so the preference still reads "N/A".
        assertEquals("N/A", pref("USER_ID"));
    }
}
