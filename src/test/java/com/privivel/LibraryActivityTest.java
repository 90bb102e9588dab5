/*
 * Exercises LibraryActivity for user 1 against the test server: the listed books, the filter
 * dialog, the row menu's favourite and finish actions, and the error and retry path. The screen is
 * kept in the library field so that rows, applyFilter and rowMenu all act on the current instance.
 * isFav reads the server's user_book_list to confirm what each menu action changed. The taller
 * screen keeps all four rows laid out, which rows relies on because it reads only attached child
 * views.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.privivel.models.BookResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Constants;
import com.privivel.utils.PreferencesHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@Config(qualifiers = "h800dp") // all four rows on screen
public class LibraryActivityTest extends AppTestBase {

    /**
     * Each test sets this before calling a helper, and every helper reads its views through it.
     */
    private LibraryActivity library;

    @Test
    public void listsFiltersAndChangesTheUsersBooks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesHandler.setStringPreference(app, "USER_ID", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.txt_library).performClick();
        library = Robolectric.buildActivity(LibraryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> rows().size() == 4);
        assertEquals(List.of("The Silent Harbour", "A House of Paper Birds", "Winter at Greyfield",
                "Small Wonders of Physics"), rows());

        // Applying with no radio button checked shows a toast and leaves the dialog open. Each
        // later filter replaces the previous one rather than narrowing it: open keeps two books
        // and progress keeps the other two, which would be impossible if progress were applied on
        // top of open.
        assertEquals("Select filter", applyFilter(0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        applyFilter(R.id.radio_button_alphabetic);
        assertEquals(List.of("A House of Paper Birds", "Small Wonders of Physics", "The Silent Harbour",
                "Winter at Greyfield"), rows());
        applyFilter(R.id.radio_button_open);
        assertEquals(List.of("A House of Paper Birds", "Small Wonders of Physics"), rows());
        applyFilter(R.id.radio_button_progress);
        assertEquals(List.of("The Silent Harbour", "Winter at Greyfield"), rows());

        // Favourite off and on again from the row's menu (every library book starts a favourite).
        rowMenu(0, R.id.book_delete_fav);
        waitFor(() -> "Book removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        // Book 1 is the first row. isFav returns its is_fav flag, so 0 after the removal and 1
        // after adding it back.
        assertEquals(0, isFav("user_book_list/1", 1));
        rowMenu(0, R.id.book_add_fav);
        waitFor(() -> "Book added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, isFav("user_book_list/1", 1));

        // Finish: confirm, the row goes and the server no longer lists the book.
        rowMenu(1, R.id.book_finish);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows().size() == 1);
        assertEquals(List.of("The Silent Harbour"), rows());
        assertEquals(-1, isFav("user_book_list/1", 5));
    }

    @Test
    public void aFailedRequestShowsTheErrorAndRetryLoadsTheBooks() {
        PreferencesHandler.setStringPreference(RuntimeEnvironment.getApplication(), "USER_ID", "1");
        String up = Constants.WebServicePath;
        Constants.WebServicePath = "http://127.0.0.1:1/api/"; // nothing listens there
        library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        waitFor(() -> library.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        assertEquals("Server error occurred", ((TextView) library.findViewById(R.id.text_error)).getText().toString());

        Constants.WebServicePath = up;
        library.findViewById(R.id.text_retry).performClick();
        waitFor(() -> rows().size() == 4);
        assertEquals(View.GONE, library.findViewById(R.id.layout_error).getVisibility());
    }

    /** Opens the filter dialog, checks the radio button (0: none), applies; returns the toast. */
    private String applyFilter(int radioId) {
        // Reset so that the returned toast belongs to this apply. A null result means no toast was
        // shown.
        ShadowToast.reset();
        library.findViewById(R.id.linearLayout4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (radioId != 0) {
            ((RadioButton) dialog.findViewById(radioId)).setChecked(true);
        }
        dialog.findViewById(R.id.layout_apply_filter).performClick();
        waitFor(() -> true);
        // The dialog stays open only when no filter was chosen; any checked filter closes it.
        assertEquals(radioId == 0, dialog.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Only views currently attached to the RecyclerView are read, so rows that are not laid out
     * are not counted.
     */
    private List<String> rows() {
        RecyclerView list = library.findViewById(R.id.recycle_library_book);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_book_name)).getText().toString());
        }
        return names;
    }

    /** Taps the row's "more" icon and the popup menu's item with that id, which must be shown. */
    private void rowMenu(int row, int itemId) {
        RecyclerView list = library.findViewById(R.id.recycle_library_book);
        list.getChildAt(row).findViewById(R.id.image_more).performClick();
        // The popup menu is the application's latest popup window, whose content is a ListView of
        // MenuItem entries. The item is clicked by its position in that list.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
                waitFor(() -> true);
                return;
            }
        }
        // Reached when no entry has the id, so a hidden action fails the test instead of tapping
        // nothing.
        throw new AssertionError("menu item not shown");
    }

    /** is_fav of the book on that server list for user 1, or -1 when the list lacks the book. */
    private static int isFav(String path, int bookId) throws Exception {
        // The full URL is built from the base address plus the given path, and the reply is
        // searched for the book by id.
        BookResponse reply = ApiClient.getClient().create(ApiService.class)
                .getBookDetails(Constants.WebServicePath + path).execute().body();
        for (BookResponse.Book book : reply.getBookList()) {
            if (book.getBookId() == bookId) {
                return book.getIsFav();
            }
        }
        return -1;
    }
}
