/*
 * Drives ProfileActivity for user 1, opened through MainActivity's profile link so that it is
 * built from the app's own intent. The tests cover the header, the favourites grid with its paging
 * and removal, the highlights grid, and the edit form. openProfile sets the shared controller and
 * profile fields and waits for the header, so tests call it before using either. Some tests first
 * change the server's favourites through the API, and the row counts that follow depend on that.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privivel.models.ProfileResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Constants;
import com.privivel.utils.PreferencesHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

@Config(qualifiers = "h800dp") // a phone-sized screen: a grid cell fits completely
public class ProfileActivityTest extends AppTestBase {

    /**
     * Kept so that tests can drive the lifecycle, such as pause and resume to request the header
     * again, or restart after an edit.
     */
    private ActivityController<ProfileActivity> controller;
    private ProfileActivity profile;

    @Test
    public void showsHeaderPagedGridsAndRemovesAFavourite() throws Exception {
        openProfile();
        RecyclerView favourites = profile.findViewById(R.id.recycle_favorite);
        waitFor(() -> favourites.getAdapter() != null);
        assertEquals(10, favourites.getAdapter().getItemCount());
        assertEquals("The Silent Harbour", name(favourites, 0));

        favourites.scrollToPosition(9); // the page's end asks for the next page
        waitFor(() -> favourites.getAdapter().getItemCount() == 13);
        favourites.scrollToPosition(12);
        waitFor(() -> true);
        assertEquals("Small Wonders of Physics", name(favourites, favourites.getChildCount() - 1));

        favourites.scrollToPosition(0);
        waitFor(() -> true);
        favourites.getChildAt(0).findViewById(R.id.image_favourite).performClick();
        waitFor(() -> favourites.getAdapter().getItemCount() == 12);
        assertEquals("Book removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals("Lanterns in the Fog", name(favourites, 0));
        assertEquals(2, api().myFavoriteBooks(Constants.WebServicePath + "my_favorite_books/1/0")
                .execute().body().getBookList().get(0).getBookId());

        // Switching to highlights hides the favourites grid and fills a second grid with four
        // books.
        profile.findViewById(R.id.layout_high_lights).performClick();
        RecyclerView highlights = profile.findViewById(R.id.recycle_highlighted);
        waitFor(() -> highlights.getAdapter() != null && highlights.getChildCount() == 4);
        assertEquals(View.GONE, favourites.getVisibility());
        assertEquals("The Silent Harbour", name(highlights, 0));
        assertEquals("Empires of the Silk Road", name(highlights, 3));
    }

    @Test
    public void aFavouriteAddedOnItsDetailsShowsAsAFavouriteInTheGrid() throws Exception {
        MainActivity main = startMain();
        RecyclerView forYou = main.findViewById(R.id.recycle_for_you);
        waitFor(() -> forYou.getChildCount() > 0);
        forYou.getChildAt(0).performClick(); // The Living Cell, not a favourite yet
        BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> details.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        details.findViewById(R.id.layout_fav).performClick();
        waitFor(() -> "Book added to favourites".equals(ShadowToast.getTextOfLatestToast()));

        openProfile(main);
        RecyclerView favourites = profile.findViewById(R.id.recycle_favorite);
        waitFor(() -> favourites.getAdapter() != null);
        favourites.scrollToPosition(9);
        waitFor(() -> favourites.getAdapter().getItemCount() == 14);
        favourites.scrollToPosition(13);
        waitFor(() -> true);
        View added = favourites.getChildAt(favourites.getChildCount() - 1);
        assertEquals("The Living Cell", ((TextView) added.findViewById(R.id.text_book_name)).getText().toString());
        assertEquals(R.drawable.ic_favorite_black_24dp,
                shadowOf(((ImageView) added.findViewById(R.id.image_favourite)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmptyNextPageKeepsTheFullPageShown() throws Exception {
        // Removing books 11, 12 and 13 leaves exactly ten favourites, one full page, so the
        // request for page 1 returns nothing. The grid must keep its ten rows and show no error.
        // startFav reaching 1 is used as the sign that the page request was made.
        for (int book = 11; book <= 13; book++) { // ten favourites left: page 1 is empty
            api().removeFromFavourite(Map.of("fb_book_id", String.valueOf(book), "fb_user_id", "1")).execute();
        }
        openProfile();
        RecyclerView favourites = profile.findViewById(R.id.recycle_favorite);
        waitFor(() -> favourites.getAdapter() != null);
        favourites.scrollToPosition(9);
        waitFor(() -> profile.startFav == 1 && profile.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, favourites.getVisibility());
        assertEquals(10, favourites.getAdapter().getItemCount());
        assertEquals(View.GONE, profile.findViewById(R.id.layout_error).getVisibility());
    }

    @Test
    public void aLaterPageKeepsTheScrollPosition() {
        openProfile();
        RecyclerView favourites = profile.findViewById(R.id.recycle_favorite);
        waitFor(() -> favourites.getAdapter() != null);
        favourites.scrollToPosition(9);
        waitFor(() -> favourites.getAdapter().getItemCount() == 13);
        waitFor(() -> true);
        assertTrue(((GridLayoutManager) favourites.getLayoutManager()).findLastVisibleItemPosition() >= 9);
    }

    @Test
    public void aFailedProfileRequestOnResumeHidesTheLoadingLayout() {
        openProfile();
        waitFor(() -> profile.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        Constants.WebServicePath = "http://127.0.0.1:1/api/"; // nothing listens there
        controller.pause().resume(); // back from settings: the header is requested again
        waitFor(() -> profile.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals("Server error occurred", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHighlightsRetryAfterAnOfflineStartLoadsHighlights() {
        MainActivity main = startMain();
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        openProfile(main);
        profile.findViewById(R.id.layout_high_lights).performClick();
        shadowOf(network).setActiveNetworkInfo(online);
        profile.findViewById(R.id.text_retry).performClick();
        RecyclerView highlights = profile.findViewById(R.id.recycle_highlighted);
        waitFor(() -> highlights.getAdapter() != null);
        assertEquals(4, highlights.getAdapter().getItemCount());
        assertEquals(View.GONE, profile.findViewById(R.id.recycle_favorite).getVisibility());
    }

    @Test
    public void updatesNamesAndGalleryPhoto() throws Exception {
        openProfile();
        profile.findViewById(R.id.layout_edit).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivity();
        // The profile is paused and stopped, as it is when the edit screen covers it. Restart and
        // resume later bring it back so it shows the saved name.
        controller.pause().stop();
        UpdateProfileActivity update = Robolectric.buildActivity(UpdateProfileActivity.class, edit).setup().get();
        EditText first = update.findViewById(R.id.input_first_name);
        EditText last = update.findViewById(R.id.input_last_name);
        assertEquals("Asha", first.getText().toString());
        EditText mobile = update.findViewById(R.id.input_mobile);
        assertEquals("9000000001", mobile.getText().toString());

        first.setText("");
        update.findViewById(R.id.layout_update_profile).performClick();
        assertEquals("Enter first name", ShadowToast.getTextOfLatestToast());
        // A refusal shows the server's message and keeps the form open.
        api().registerMobile(Map.of("mobile", "9000000002", "password", "pw")).execute();
        first.setText("Asha");
        mobile.setText("9000000002");
        update.findViewById(R.id.layout_update_profile).performClick();
        waitFor(() -> "This mobile number belongs to another user".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(update.isFinishing());
        // The original number is put back so that the final save is not refused.
        mobile.setText("9000000001");

        // The user picks a photo in the gallery (the host's part: the picked file and the result).
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The permissions are granted on the application first, so the photo flow's permission
        // checks pass and the dialog leads on to the gallery option.
        update.findViewById(R.id.frame_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lvGallery).performClick();
        // The recorded request's intent is passed back to receiveResult, so the result reaches the
        // request the activity made.
        Intent chooser = shadowOf(update).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Makes reading the picked content URI return the PNG from the test resources.
        shadowOf(update.getContentResolver()).registerInputStream(picked,
                getClass().getResourceAsStream("/stubserver/images/book_red.png"));
        shadowOf(update).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // imageFile is set once the picked image has been processed, so the save below includes
        // the photo.
        waitFor(() -> update.imageFile != null); // compressed

        last.setText("Quill");
        update.findViewById(R.id.layout_update_profile).performClick();
        waitFor(update::isFinishing);
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        ProfileResponse.Profile saved = api().getProfile(Constants.WebServicePath + "get_profile/1")
                .execute().body().getProfileList().get(0);
        assertEquals("Quill", saved.getLastName());
        // The photo's address is derived by replacing the /api/ segment of the base address with
        // /files/profile/ and appending the saved file name. ImageIO then decodes the file so its
        // dimensions can be checked.
        try (InputStream in = new URL(Constants.WebServicePath.replace("/api/", "/files/profile/") + saved.getImage()).openStream()) {
            BufferedImage photo = ImageIO.read(in); // the picked 64x96 image, as a JPEG
            assertEquals(64, photo.getWidth());
            assertEquals(96, photo.getHeight());
        }

        // Restart and then resume bring the stopped profile back. Its header must join the
        // unchanged first name to the new last name.
        controller.restart().resume();
        waitFor(() -> "Asha Quill".equals(text(R.id.text_user_name)));
        assertEquals("9000000001", text(R.id.text_mobile_number));
    }

    /** Signs in, starts MainActivity and opens the profile through its link; waits for the header. */
    private void openProfile() {
        openProfile(startMain());
    }

    private static MainActivity startMain() {
        // Stores user 1 before MainActivity is built, so every request that follows is made for
        // this user.
        PreferencesHandler.setStringPreference(RuntimeEnvironment.getApplication(), "USER_ID", "1");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void openProfile(MainActivity main) {
        main.findViewById(R.id.txt_profile).performClick();
        // Built from the intent MainActivity started. The header is then awaited, and the mobile
        // number check confirms it shows user 1's profile.
        controller = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        profile = controller.get();
        waitFor(() -> "Asha Reader".equals(text(R.id.text_user_name)));
        assertEquals("9000000001", text(R.id.text_mobile_number));
    }

    private static ApiService api() {
        return ApiClient.getClient().create(ApiService.class);
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private static String name(RecyclerView grid, int child) {
        return ((TextView) grid.getChildAt(child).findViewById(R.id.text_book_name)).getText().toString();
    }
}
