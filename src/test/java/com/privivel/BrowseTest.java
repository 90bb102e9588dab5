/*
 * Drives MainActivity and the screens it opens against the test server, signed in by writing
 * USER_ID into preferences before each activity is built. The helpers chain screens together:
 * startMain waits for the feed and the categories, openCategory and search tap a view, and next
 * checks that the started intent targets the expected class before building that activity from it.
 * Several tests point the static Constants.WebServicePath at an address with no listener so that
 * requests fail, then point it back and retry. Because every screen reads that field, the order of
 * swapping, tapping and waiting decides which request fails. favouritesOnServer reads the server's
 * state directly to confirm what the UI reported.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privivel.fragments.BookFragment;
import com.privivel.models.BookResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Constants;
import com.privivel.utils.PreferencesHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** From MainActivity, signed in as the seed user: home feed, section list, categories, search. */
public class BrowseTest extends AppTestBase {

    /** MainActivity for the signed-in user once the home feed (or its error) and the categories have arrived. */
    private MainActivity startMain(String userId) {
        // The id is stored before the activity is built so its first requests go out for this
        // user. A later test changes it in mid-list and expects a refusal, so the app reads it
        // again on later requests too.
        PreferencesHandler.setStringPreference(RuntimeEnvironment.getApplication(), "USER_ID", userId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait ends on either outcome of the feed, so a user the server refuses still yields
        // an activity. It also needs at least one category row, because openCategory taps a child
        // of that list.
        waitFor(() -> (main.findViewById(R.id.layout_main_daily_pic).getVisibility() == View.VISIBLE
                || main.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE)
                && ((RecyclerView) main.findViewById(R.id.recycler_categories)).getChildCount() > 0);
        return main;
    }

    /** Taps the category at this place of MainActivity's list and builds the BooksActivity it starts. */
    private static BooksActivity openCategory(MainActivity main, int index) {
        ((RecyclerView) main.findViewById(R.id.recycler_categories)).getChildAt(index).findViewById(R.id.categoryView).performClick();
        // next fails the test if the tap started anything other than BooksActivity.
        return next(main, BooksActivity.class);
    }

    /**
     * Opens search from the books screen, types the keyword and taps the search icon. The activity
     * is returned before any reply arrives, so callers wait for its list or error layout
     * themselves.
     */
    private static BookSearchActivity search(BooksActivity books, String keyword) {
        books.findViewById(R.id.layout_search).performClick();
        BookSearchActivity search = next(books, BookSearchActivity.class);
        ((TextView) search.findViewById(R.id.input_search)).setText(keyword);
        search.findViewById(R.id.image_search).performClick();
        return search;
    }

    /** The activity the app started from the given one, built from the app's own intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric removes the intent from the recorded starts as it returns it, so each
        // started activity can be built only once. If nothing was started, the intent is null and
        // the test fails on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the app's own intent keeps whatever extras the app put on it, such as the
        // category or section to show.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View row, int id) {
        // Reads a TextView inside a list row. The id must belong to a TextView in that row's
        // layout.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Returns the resource id the icon's drawable was created from, so tests can tell the add
        // icon from the remove icon without comparing images.
        return shadowOf(((ImageView) row.findViewById(R.id.image_favourite)).getDrawable()).getCreatedFromResId();
    }

    /** Scrolls the list to its last row and lets the app react. */
    private static void scrollToEnd(RecyclerView list) {
        // The position is the item count minus one, index 9 for a ten-row page. Reaching the last
        // row is what makes the paged lists below ask for their next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> true);
    }

    /**
     * Collects the ids of user 1's favourites from pages 0, 1 and 2, with user 1 fixed in the
     * path. A favourite beyond the third page would not be found.
     */
    private List<Integer> favouritesOnServer() throws Exception {
        List<Integer> ids = new ArrayList<>();
        ApiService api = ApiClient.getClient().create(ApiService.class);
        for (int page = 0; page < 3; page++) {
            for (BookResponse.Book book : api.myFavoriteBooks(Constants.WebServicePath + "my_favorite_books/1/" + page).execute().body().getBookList()) {
                ids.add(book.getBookId());
            }
        }
        return ids;
    }

    @Test
    public void homeFeedShowsTheSectionsAndAPlusMakesAFavourite() throws Exception {
        // The values checked next come from the server's seed data for user 1: the daily pick
        // title, ten new-content books, and book 25 first among them, shown with the add icon
        // because it is not a favourite yet.
        MainActivity main = startMain("1");
        assertEquals("The Orchard Road", ((TextView) main.findViewById(R.id.text_book_name_daily_pic)).getText().toString());
        for (int id : new int[]{R.id.layout_main_trending, R.id.layout_main_new_content, R.id.layout_main_editor_choice, R.id.layout_main_for_you}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        RecyclerView newBooks = main.findViewById(R.id.recycle_new_Content);
        assertEquals(10, newBooks.getAdapter().getItemCount());
        View row = newBooks.getChildAt(0);
        assertEquals("Maps That Changed the World", text(row, R.id.text_home_content_book_name));
        assertEquals(R.drawable.ic_add_black_24dp, icon(row));

        // The adapter is captured because the favourite tap ends with a new adapter on the list.
        // Waiting for a different instance shows that the list was rebuilt, not merely that the
        // request returned.
        RecyclerView.Adapter<?> before = newBooks.getAdapter();
        row.findViewById(R.id.image_favourite).performClick();
        waitFor(() -> newBooks.getAdapter() != before && newBooks.getChildCount() > 0);
        // Checks the server as well as the toast and icon, so a UI change without a stored
        // favourite fails here.
        assertTrue(favouritesOnServer().contains(25));
        assertEquals("Book added to favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_remove_black_24dp, icon(newBooks.getChildAt(0)));
    }

    @Test
    public void sectionMoreOpensTenRowsAndTheTenthLoadsTheNextPage() {
        MainActivity main = startMain("1");
        main.findViewById(R.id.text_more_trending).performClick();
        TrendingActivity trending = next(main, TrendingActivity.class);
        RecyclerView list = trending.findViewById(R.id.recycle_trending_details);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("Trending", ((TextView) trending.findViewById(R.id.text_header)).getText().toString());
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("The Silent Harbour", text(list.getChildAt(0), R.id.text_book_name_trending));

        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        scrollToEnd(list);
        // The second scroll lays out position 11. findViewByPosition returns null for a row that
        // is not laid out, so without that scroll this read would fail.
        assertEquals("Kings, Clerks and Coins", text(list.getLayoutManager().findViewByPosition(11), R.id.text_book_name_trending));
    }

    @Test
    public void aFailedPageOfTheSectionListOffersARetryOfThatPage() {
        MainActivity main = startMain("1");
        main.findViewById(R.id.text_more_trending).performClick();
        TrendingActivity trending = next(main, TrendingActivity.class);
        RecyclerView list = trending.findViewById(R.id.recycle_trending_details);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The address is kept so it can be restored before the retry.
        String up = Constants.WebServicePath;
        // The address is swapped only after the first page has arrived, so only the next-page
        // request fails.
        Constants.WebServicePath = "http://127.0.0.1:1/api/"; // nothing listens there
        scrollToEnd(list);
        waitFor(() -> trending.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        // A failed later page must leave the list visible with its ten rows while the error layout
        // shows.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(10, list.getAdapter().getItemCount());

        // Restoring the address before tapping retry lets the retry reach the server. The retry
        // asks for the failed page, which appends two rows to make twelve.
        Constants.WebServicePath = up;
        trending.findViewById(R.id.text_retry).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(View.GONE, trending.findViewById(R.id.layout_error).getVisibility());
    }

    @Test
    public void categoryTapOpensItsTabAndTheListPagesOnScroll() {
        MainActivity main = startMain("1");
        // Index 2 is the third category row. BooksActivity must open on the matching tab of four,
        // with that tab selected and its page holding six books.
        BooksActivity books = openCategory(main, 2); // History, id 3
        ViewPager pager = books.findViewById(R.id.category_view_pager);
        TabLayout tabs = books.findViewById(R.id.category_tabs);
        // The pager gets its adapter only once the categories have loaded, so the count is awaited
        // rather than read at once.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("History", ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.text_tab)).getText().toString());
        RecyclerView history = page(books, "3").findViewById(R.id.recycle_book);
        waitFor(() -> history.getAdapter() != null);
        assertEquals(6, history.getAdapter().getItemCount());
        assertEquals("Empires of the Silk Road", text(history.getChildAt(0), R.id.text_book_name));
        // A category with no books hides its list and shows the no-book string in its place.
        waitFor(() -> page(books, "4").findViewById(R.id.recycle_book).getVisibility() == View.GONE); // Poetry holds no book
        assertEquals(books.getString(R.string.no_book_available_in_this_category), text(page(books, "4"), R.id.text_no_book_found));

        // Selecting the first tab makes the pager create that page, whose view is null until then,
        // so the wait checks for null before reading from it.
        tabs.getTabAt(0).select();
        waitFor(() -> page(books, "1") != null && ((RecyclerView) page(books, "1").findViewById(R.id.recycle_book)).getAdapter() != null);
        RecyclerView fiction = page(books, "1").findViewById(R.id.recycle_book);
        assertEquals(10, fiction.getAdapter().getItemCount());
        scrollToEnd(fiction);
        waitFor(() -> fiction.getAdapter().getItemCount() == 12);
    }

    @Test
    public void aFailedOrRefusedNextPageIsLoadedOnTheNextScroll() {
        BooksActivity books = openCategory(startMain("1"), 0); // Fiction, 12 books
        waitFor(() -> page(books, "1") != null && ((RecyclerView) page(books, "1").findViewById(R.id.recycle_book)).getAdapter() != null);
        View fictionPage = page(books, "1");
        RecyclerView fiction = fictionPage.findViewById(R.id.recycle_book);
        Constants.WebServicePath = "http://127.0.0.1:1/api/";
        scrollToEnd(fiction);
        // The loading layout hiding marks the end of the failed attempt.
        waitFor(() -> fictionPage.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        Constants.WebServicePath = server.baseUrl();
        PreferencesHandler.setStringPreference(RuntimeEnvironment.getApplication(), "USER_ID", "99");
        // Scrolling back to the top and then down again makes a fresh scroll to the end, which
        // starts the next attempt.
        fiction.scrollToPosition(0);
        waitFor(() -> true);
        scrollToEnd(fiction);
        waitFor(() -> fictionPage.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals(10, fiction.getAdapter().getItemCount());
        // With the known user restored, the third attempt succeeds and brings the count to twelve.
        PreferencesHandler.setStringPreference(RuntimeEnvironment.getApplication(), "USER_ID", "1");
        fiction.scrollToPosition(0);
        waitFor(() -> true);
        scrollToEnd(fiction);
        waitFor(() -> fiction.getAdapter().getItemCount() == 12);
    }

    /** The view of the category's BookFragment, once it exists. */
    private static View page(BooksActivity books, String categoryId) {
        // Searches the activity's fragments for a BookFragment whose category_id argument matches,
        // skipping any that has no view yet. Returns null when none qualifies, so callers check
        // for null before reading from it.
        for (Fragment fragment : books.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookFragment && fragment.getView() != null
                    && categoryId.equals(fragment.getArguments().getString("category_id"))) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void aHomeFeedThatFailsShowsAnErrorWhoseRetryLoadsIt() {
        // The address is broken before MainActivity is built, so the very first feed request fails
        // and the error layout shows the app's server_error_occurred string.
        Constants.WebServicePath = "http://127.0.0.1:1/api/";
        PreferencesHandler.setStringPreference(RuntimeEnvironment.getApplication(), "USER_ID", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View error = main.findViewById(R.id.layout_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.server_error_occurred), text(error, R.id.text_error));
        Constants.WebServicePath = server.baseUrl();
        // The address is restored before retry, so the retry loads the feed and the error layout
        // hides again.
        error.findViewById(R.id.text_retry).performClick();
        waitFor(() -> main.findViewById(R.id.layout_main_daily_pic).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void aRecreatedHomeLeavesOnlyItsNewFeedListeningForRefreshes() {
        PreferencesHandler.setStringPreference(RuntimeEnvironment.getApplication(), "USER_ID", "1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity old = controller.get();
        waitFor(() -> old.findViewById(R.id.layout_main_daily_pic).getVisibility() == View.VISIBLE);
        MainActivity main = controller.recreate().get();
        // Waiting for the flag to clear first makes sure the flag seen after the broadcast comes
        // from the broadcast and not from the activity's own startup.
        waitFor(() -> main.findViewById(R.id.layout_main_daily_pic).getVisibility() == View.VISIBLE
                && (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        // sendBroadcastSync delivers to every registered receiver on this thread before it
        // returns, so the flags can be checked right away without waiting.
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent(Constants.REFRESH_HOME_ADAPTER));
        assertEquals(0, old.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        waitFor(() -> (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
    }

    @Test
    public void searchListsTheMatchesAndAnEmptyBoxAsksForAKeyword() {
        BooksActivity books = openCategory(startMain("1"), 0);
        search(books, "");
        assertEquals("Enter search keyword", ShadowToast.getTextOfLatestToast());

        BookSearchActivity search = search(books, "quill");
        RecyclerView list = search.findViewById(R.id.recycle_book);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("The Silent Harbour", text(list.getChildAt(0), R.id.text_book_name));
        assertEquals("The Orchard Road", text(list.getChildAt(2), R.id.text_book_name));
    }

    @Test
    public void refusalsOfTheServerShowItsMessage() {
        // User 99 is refused by the server. Each screen must show the server's own message: the
        // home feed and search in their error layouts, and the category page in its no-book text.
        MainActivity main = startMain("99"); // a user the server does not know
        assertEquals("User not found", text(main.findViewById(R.id.layout_error), R.id.text_error));
        BooksActivity books = openCategory(main, 0);
        waitFor(() -> page(books, "1") != null && page(books, "1").findViewById(R.id.text_no_book_found).getVisibility() == View.VISIBLE);
        assertEquals("User not found", text(page(books, "1"), R.id.text_no_book_found));
        BookSearchActivity search = search(books, "quill");
        waitFor(() -> search.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        assertEquals("User not found", text(search.findViewById(R.id.layout_error), R.id.text_error));
    }

    /** Book 1, first in trending and in a search for "e", starts as no favourite. */
    private static void unfavouriteBookOne() throws Exception {
        // Runs synchronously on the test thread, so the server state is set before any activity
        // loads. The reply is not checked.
        ApiClient.getClient().create(ApiService.class)
                .removeFromFavourite(Map.of("fb_book_id", "1", "fb_user_id", "1")).execute();
    }

    /** Opens the row's book from its card, taps the favourite toggle there and waits for the answer. */
    private static void toggleOnDetails(Activity list, View row, int cardId, String answer) {
        // next fails the test unless the card opens BookDetailsActivity. The toggle is tapped only
        // after the progress bar hides, and finish then leaves the details screen.
        row.findViewById(cardId).performClick();
        BookDetailsActivity details = next(list, BookDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        details.findViewById(R.id.layout_fav).performClick();
        waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        details.finish();
    }

    /** Taps the row's favourite icon; returns the server's answer shown. */
    private static String tapFavourite(View row) {
        // The toast is reset first so the wait sees this tap's answer and not an older one. The
        // extra wait lets the row rebind with its new icon.
        ShadowToast.reset();
        row.findViewById(R.id.image_favourite).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        waitFor(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aTrendingRowTogglesTheFavouriteAsLastChangedOnItsDetails() throws Exception {
        unfavouriteBookOne();
        MainActivity main = startMain("1");
        main.findViewById(R.id.text_more_trending).performClick();
        ActivityController<TrendingActivity> trending = Robolectric.buildActivity(TrendingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView list = trending.get().findViewById(R.id.recycle_trending_details);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(R.drawable.ic_add_black_24dp, icon(list.getChildAt(0)));

        // added on the details, back on the list: the row removes it, and stays removed
        trending.pause();
        toggleOnDetails(trending.get(), list.getChildAt(0), R.id.card_trending, "Book added to favourites");
        trending.resume();
        waitFor(() -> true);
        assertEquals(R.drawable.ic_remove_black_24dp, icon(list.getChildAt(0)));
        assertEquals("Book removed from favourites", tapFavourite(list.getChildAt(0)));
        // The server check confirms the row's tap removed the favourite and did not just flip the
        // icon.
        assertFalse(favouritesOnServer().contains(1));
        assertEquals(R.drawable.ic_add_black_24dp, icon(list.getChildAt(0)));

        // added on the row, removed on the details: the row adds it again
        assertEquals("Book added to favourites", tapFavourite(list.getChildAt(0)));
        trending.pause();
        toggleOnDetails(trending.get(), list.getChildAt(0), R.id.card_trending, "Book removed from favourites");
        trending.resume();
        waitFor(() -> true);
        assertEquals(R.drawable.ic_add_black_24dp, icon(list.getChildAt(0)));
        assertEquals("Book added to favourites", tapFavourite(list.getChildAt(0)));
        // After an add on the row and a removal on the details, the row's next tap must add the
        // book again, and the server must then list it.
        assertTrue(favouritesOnServer().contains(1));
        assertEquals(R.drawable.ic_remove_black_24dp, icon(list.getChildAt(0)));
    }

    @Test
    public void aSearchRowBoundAgainTogglesTheFavouriteAsChangedOnItsDetails() throws Exception {
        unfavouriteBookOne();
        BookSearchActivity search = search(openCategory(startMain("1"), 0), "e");
        RecyclerView list = search.findViewById(R.id.recycle_book);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("The Silent Harbour", text(list.getChildAt(0), R.id.text_book_name));
        assertEquals(R.drawable.ic_add_black_24dp, icon(list.getChildAt(0)));

        toggleOnDetails(search, list.getChildAt(0), R.id.card_book_list, "Book added to favourites");
        scrollToEnd(list); // and back: the first row is bound again
        list.scrollToPosition(0);
        waitFor(() -> true);
        // The remove icon shows the rebinding picked up the change made on the details screen.
        assertEquals(R.drawable.ic_remove_black_24dp, icon(list.getChildAt(0)));
        assertEquals("Book removed from favourites", tapFavourite(list.getChildAt(0)));
        assertFalse(favouritesOnServer().contains(1));
        assertEquals(R.drawable.ic_add_black_24dp, icon(list.getChildAt(0)));
    }
}
