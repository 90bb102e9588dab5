/*
 * End-to-end checks of the reading flow under Robolectric. Each test signs in through preferences,
 * starts MainActivity, then builds each following activity (BookDetailsActivity, ChapterActivity,
 * JumpToInsightsActivity, PlaySoundActivity) by hand from the intent its predecessor recorded as
 * started, because Robolectric records activity starts instead of launching them. The main looper
 * is idled before views are read, since menus, pages and player state change in posted work; the
 * inherited waitFor covers results that arrive asynchronously. Outcomes are checked in views,
 * toasts, the local saved-page database, and the server's own lists, read back for user 1 through
 * ApiService.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privivel.database.DatabaseHandler;
import com.privivel.models.BookResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Constants;
import com.privivel.utils.PreferencesHandler;
import com.triggertrap.seekarc.SeekArc;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Book details, reading, sharing a chapter and listening, from MainActivity on. */
public class ReadingTest extends AppTestBase {

    /**
     * One application context shared by every test, for preferences, permission grants and the
     * saved-page database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Follows the first "for you" book into its details, toggles the favourite twice, then opens
     * the reader twice to check that the last page reached is restored.
     */
    @Test
    public void bookDetails() throws Exception {
        MainActivity main = startMain();
        ((RecyclerView) main.findViewById(R.id.recycle_for_you)).getChildAt(0).performClick();
        // getNextStartedActivity removes the recorded intent from the shadow's queue, and setup()
        // runs the activity through create, start and resume.
        BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("The Living Cell", text(details, R.id.text_book_name_details));
        // is_high 0: opening records a highlight (and opens the book, status 1)
        waitFor(() -> details.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The server lists are queried directly rather than through the UI, so these checks prove
        // the request reached the server and was not only reflected locally.
        assertTrue(serverBooks("my_highlight_books/1/0").contains(14));
        assertEquals(1, serverStatus(14, "The Living Cell"));

        ImageView fav = details.findViewById(R.id.image_favourite);
        // getCreatedFromResId names the resource the icon was inflated from, so the add/remove
        // state is compared without looking at bitmaps.
        assertEquals(R.drawable.ic_add_black_24dp, shadowOf(fav.getDrawable()).getCreatedFromResId());
        details.findViewById(R.id.layout_fav).performClick();
        // The toast appears only after the asynchronous request completes, so the icon and the
        // server list are checked after waiting for it.
        waitFor(() -> "Book added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_remove_black_24dp, shadowOf(fav.getDrawable()).getCreatedFromResId());
        assertTrue(serverBooks("my_favorite_books/1/1").contains(14));
        details.findViewById(R.id.layout_fav).performClick();
        waitFor(() -> "Book removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_add_black_24dp, shadowOf(fav.getDrawable()).getCreatedFromResId());
        assertFalse(serverBooks("my_favorite_books/1/1").contains(14));

        // start reading: status 2 on the server, the reader at the first page
        ChapterActivity reader = startReading(details);
        assertEquals(2, serverStatus(14, "The Living Cell"));
        assertEquals(0, pager(reader).getCurrentItem());
        // a page reached earlier is where the reader opens next time
        pager(reader).setCurrentItem(2);
        reader.finish();
        // The second startReading uses the same details screen; the new reader must open at item
        // 2, the page saved by the first one.
        assertEquals(2, pager(startReading(details)).getCurrentItem());

        details.findViewById(R.id.text_start_listen).performClick();
        // Only the target class is checked here; listen() covers the extras the player receives.
        Intent listen = shadowOf(details).getNextStartedActivity();
        assertEquals(PlaySoundActivity.class.getName(), listen.getComponent().getClassName());
    }

    @Test
    public void read() throws Exception {
        // openDailyPick opens book 7, "The Orchard Road", which the status and saved-page checks
        // below refer to.
        ChapterActivity reader = startReading(openDailyPick());
        ViewPager pager = pager(reader);
        pager.setCurrentItem(1);
        // checkIfBookExist returns the saved page as a string, so moving to item 1 stores "1".
        assertEquals("1", new DatabaseHandler(app).checkIfBookExist("7"));

        // font size down: 9 -> 8 -> 7 -> 6 -> 5, then stays at 5; the pages are rebuilt in it
        menu(reader, R.id.menu_change_font_size);
        View decrease = ShadowDialog.getLatestDialog().findViewById(R.id.image_decrease_size);
        // From the default 9, four clicks reach 5; the fifth checks that 5 is the lower bound.
        for (int i = 0; i < 5; i++) {
            decrease.performClick();
        }
        assertEquals("5", PreferencesHandler.getStringPreference(app, Constants.fontSize));
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // The expected pixel size uses the same dip conversion the display applies, so the check
        // holds at any screen density.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
        // Every attached page is checked, not only the current one, because the size change
        // rebuilds all pages.
        for (View page : pages(pager)) {
            assertEquals(px, ((TextView) page.findViewById(R.id.text_chapter_desc)).getTextSize(), 0.01f);
        }
        // Rebuilding the pages must not move the reader off the page it was on.
        assertEquals(1, pager.getCurrentItem());

        // the theme toggles black, then white
        menu(reader, R.id.menu_change_theme);
        assertTheme(pager, Color.BLACK, Color.WHITE);
        menu(reader, R.id.menu_change_theme);
        assertTheme(pager, Color.WHITE, Color.BLACK);

        // the outline returns the third chapter and the reader moves there
        menu(reader, R.id.menu_outline);
        // The outline is started for a result; keeping that request lets receiveResult route the
        // answer back with the matching request code.
        Intent outline = shadowOf(reader).getNextStartedActivityForResult().intent;
        JumpToInsightsActivity insights = Robolectric.buildActivity(JumpToInsightsActivity.class, outline).setup().get();
        // Row 2 is the third chapter. The row gets a real down/up touch rather than performClick,
        // so the list's own touch handling selects it.
        tapRow(insights.findViewById(R.id.recycle_chapter_title), 2);
        assertTrue(insights.isFinishing());
        shadowOf(reader).receiveResult(outline, shadowOf(insights).getResultCode(), shadowOf(insights).getResultIntent());
        assertEquals(2, pager.getCurrentItem());
        // Jumping to the third chapter saves page "2".
        assertEquals("2", new DatabaseHandler(app).checkIfBookExist("7"));

        // mark finished on the last page: status 3 on the server, the reader closes
        View finish = null;
        // The loop keeps the mark-finish layout of whichever attached page shows it.
        for (View page : pages(pager)) {
            if (page.findViewById(R.id.layout_mark_finish).getVisibility() == View.VISIBLE) {
                finish = page.findViewById(R.id.layout_mark_finish);
            }
        }
        finish.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(reader::isFinishing);
        assertEquals(3, serverStatus(7, "The Orchard Road"));
        // Finishing the book resets its saved page to "0".
        assertEquals("0", new DatabaseHandler(app).checkIfBookExist("7"));
    }

    @Test
    @Config(qualifiers = "xhdpi") // density 2
    public void theFontSizeIsScaledOnceByTheScreenDensity() {
        ViewPager pager = pager(startReading(openDailyPick()));
        for (View page : pages(pager)) { // the default size 9
            assertEquals(18f, ((TextView) page.findViewById(R.id.text_chapter_desc)).getTextSize(), 0.01f);
            assertEquals(18f, ((TextView) page.findViewById(R.id.text_chapter_title)).getTextSize(), 0.01f);
        }
    }

    /**
     * Shares the first chapter twice, first through the permission flow and then directly, and
     * then shares the third chapter, which is text only.
     */
    @Test
    public void share() throws Exception {
        ChapterActivity reader = startReading(openDailyPick());

        // without storage permission Share asks for it, and the grant shares (not the player)
        menu(reader, R.id.menu_share);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the permission request that the dialog's positive button posts.
        shadowOf(Looper.getMainLooper()).idle();
        // The grant is made on the application first, so that permission checks after the callback
        // also pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest request = shadowOf(reader).getLastRequestedPermission();
        // The permission request is recorded as a started activity. It is consumed here so that
        // the next intent taken is the share.
        shadowOf(reader).getNextStartedActivity(); // the system's permission request
        // Robolectric shows no system dialog, so the grant result is delivered by calling the
        // callback directly.
        reader.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // peekNextStartedActivity waits without consuming; getNextStartedActivity then takes the
        // intent.
        waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent granted = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, granted.getAction());
        assertEquals("image/*", granted.getType());

        // chapter 1 has an image: it is downloaded, saved under Pictures and sent
        menu(reader, R.id.menu_share);
        waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent image = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, image.getAction());
        assertEquals("image/*", image.getType());
        File saved = new File(((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Constants.MEDIA_IMAGE);
        // Canonical paths are compared so that relative parts or links in either path do not break
        // the parent-folder match.
        assertEquals(pictures.getCanonicalFile(), saved.getParentFile().getCanonicalFile());
        // A non-empty file shows that the downloaded image was actually written.
        assertTrue(saved.length() > 0);
        assertTrue(image.getStringExtra(Intent.EXTRA_TEXT).startsWith("The Orchard Road\n" + reader.chapterList.get(0).getChapterName()));

        // chapter 3 has none: text only
        pager(reader).setCurrentItem(2);
        menu(reader, R.id.menu_share);
        // The intent is taken without waiting, so the text-only share is expected to start
        // synchronously.
        Intent text = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("The Orchard Road\n" + reader.chapterList.get(2).getChapterName()));
    }

    @Test
    public void listen() {
        BookDetailsActivity details = openDailyPick();
        details.findViewById(R.id.text_start_listen).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        List<String> urls = new ArrayList<>();
        for (BookResponse.Chapter c : chapters(intent)) {
            // A chapter's full URL is the "chapter_audio_url" base followed by that chapter's
            // audio name.
            urls.add(intent.getStringExtra("chapter_audio_url") + c.getChapterAudio());
            // Each source is registered before the player is built: 20000 ms long, with no
            // preparation delay, so prepare completes as soon as the looper idles.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(urls.get(urls.size() - 1)), new MediaInfo(20000, 0));
        }
        PlaySoundActivity player = Robolectric.buildActivity(PlaySoundActivity.class, intent).setup().get();
        ImageView play = player.findViewById(R.id.image_play);
        assertPlaying(player, urls.get(0));
        assertEquals("The Orchard Road", text(player, R.id.text_header));
        // After 3500 ms the total of 20000 ms reads "0:20" and the position of 3500 ms reads
        // "0:03", since the seconds are truncated.
        idle(3500);
        assertEquals("0:20", text(player, R.id.text_total_time));
        assertEquals("0:03", text(player, R.id.text_current_time));

        play.performClick();
        assertFalse(player.myMediaPlayer.isPlaying());
        // Pausing swaps the icon to play, and a second click resumes playback.
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(player.myMediaPlayer.isPlaying());

        int at = player.myMediaPlayer.getCurrentPosition();
        player.findViewById(R.id.image_forward).performClick();
        // idle(0) runs the posted seek without advancing the clock, so the position moves by
        // exactly the 5000 ms skip and then back.
        idle(0);
        assertEquals(at + 5000, player.myMediaPlayer.getCurrentPosition());
        player.findViewById(R.id.image_backward).performClick();
        idle(0);
        assertEquals(at, player.myMediaPlayer.getCurrentPosition());

        player.findViewById(R.id.image_next).performClick();
        // Next plays the second chapter's URL and previous returns to the first.
        assertPlaying(player, urls.get(1));
        player.findViewById(R.id.image_previous).performClick();
        assertPlaying(player, urls.get(0));
        // a touch at 3 o'clock on the arc seeks to a quarter of the chapter
        SeekArc arc = player.findViewById(R.id.seek_bar);
        long t = SystemClock.uptimeMillis();
        // The touch at x = width, y = height/2 is the arc's 3 o'clock point; a quarter of 20000 ms
        // gives the 5000 ms asserted below.
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, arc.getWidth(), arc.getHeight() / 2f, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, arc.getWidth(), arc.getHeight() / 2f, 0));
        idle(0);
        assertEquals(5000, player.myMediaPlayer.getCurrentPosition());

        // From 5000 ms, advancing 20000 ms runs past the chapter's end, and the player moves on to
        // the second chapter by itself.
        idle(20000);
        assertPlaying(player, urls.get(1));

        // one chapter, from the reader's listen item
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChapterActivity reader = startReading(details);
        // Item 2 is the third chapter, so the single-chapter player must play urls.get(2) and hide
        // the next button.
        pager(reader).setCurrentItem(2);
        menu(reader, R.id.menu_listen);
        PlaySoundActivity one = Robolectric.buildActivity(PlaySoundActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        assertPlaying(one, urls.get(2));
        assertEquals(View.GONE, one.findViewById(R.id.image_next).getVisibility());
    }

    @Test
    public void slowAudioDoesNotHoldTheScreen() {
        BookDetailsActivity details = openDailyPick();
        details.findViewById(R.id.text_start_listen).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        String url = intent.getStringExtra("chapter_audio_url") + chapters(intent).get(0).getChapterAudio();
        // over a slow network the first chapter takes 3 s to prepare
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(20000, 3000));
        long opened = SystemClock.uptimeMillis();
        PlaySoundActivity player = Robolectric.buildActivity(PlaySoundActivity.class, intent).setup().get();
        // SystemClock is Robolectric's simulated clock, so this proves setup() returned without
        // idling through the preparation delay.
        assertTrue(SystemClock.uptimeMillis() - opened < 3000); // the screen did not wait for it
        assertFalse(player.myMediaPlayer.isPlaying());
        assertFalse(player.findViewById(R.id.image_next).isEnabled()); // the player refuses it while preparing
        idle(3000);
        assertPlaying(player, url);
        assertTrue(player.findViewById(R.id.image_next).isEnabled());
        // Playback starts at 3000 ms, so 2500 ms later the position reads "0:02" and the total
        // reads "0:20".
        idle(2500);
        assertEquals("0:20", text(player, R.id.text_total_time));
        assertEquals("0:02", text(player, R.id.text_current_time));
    }

    @Test
    public void detailsWithoutChaptersOrImage() {
        MainActivity main = startMain();
        main.findViewById(R.id.layout_main_daily_pic).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();

        // no chapter list: the screen stays, without the listen button
        Intent noChapters = new Intent(open);
        noChapters.removeExtra("chapter_array");
        BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class, noChapters).setup().get();
        // Without "chapter_array" the screen must still build, and must end with the listen button
        // hidden.
        waitFor(() -> details.findViewById(R.id.text_start_listen).getVisibility() == View.GONE);

        // no image URL: listen still opens the player, without an image
        Intent noImage = new Intent(open);
        noImage.removeExtra("book_image_url");
        BookDetailsActivity other = Robolectric.buildActivity(BookDetailsActivity.class, noImage).setup().get();
        other.findViewById(R.id.text_start_listen).performClick();
        Intent listen = shadowOf(other).getNextStartedActivity();
        assertEquals(PlaySoundActivity.class.getName(), listen.getComponent().getClassName());
        // Without "book_image_url", the player intent carries no "image" extra.
        assertNull(listen.getStringExtra("image"));
    }

    @Test
    public void bookWithoutAudioHasNoListen() {
        MainActivity main = startMain();
        ((RecyclerView) main.findViewById(R.id.recycle_trending)).findViewHolderForAdapterPosition(1).itemView.performClick();
        BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Lanterns in the Fog", text(details, R.id.text_book_name_details));
        waitFor(() -> details.findViewById(R.id.text_start_listen).getVisibility() == View.GONE);
    }

    @Test
    public void savedPages() {
        DatabaseHandler db = new DatabaseHandler(app);
        assertEquals("", db.checkIfBookExist("5"));
        // updateBook only changes an existing row, so a page must first be stored with addBook.
        db.updateBook("5", "1"); // no row yet: nothing is written
        assertEquals("", db.checkIfBookExist("5"));
        db.addBook("5", "1");
        db.addBook("6", "4");
        db.updateBook("5", "2");
        assertEquals("2", db.checkIfBookExist("5"));
        assertEquals("4", db.checkIfBookExist("6"));
        assertEquals("", db.checkIfBookExist("50"));
    }

    /** A database left by an earlier version of the app, with its table and a saved page, opens and keeps the page. */
    @Test
    public void savedPagesSurviveAnUpdate() {
        // Builds the table by hand and stamps it one version below the current one. Opening it
        // through DatabaseHandler therefore goes through SQLiteOpenHelper's upgrade path.
        SQLiteDatabase old = app.openOrCreateDatabase(Constants.DB_NAME, Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE TABLE_READ_BOOK ( READ_BOOK_AUTO_ID integer primary key autoincrement,READ_BOOK_BOOK_ID TEXT,READ_BOOK_PAGE TEXT )");
        old.execSQL("INSERT INTO TABLE_READ_BOOK (READ_BOOK_BOOK_ID, READ_BOOK_PAGE) VALUES (?, ?)", new Object[]{"5", "3"});
        old.setVersion(Constants.DATABASE_VERSION - 1);
        old.close();
        DatabaseHandler db = new DatabaseHandler(app);
        assertEquals("3", db.checkIfBookExist("5"));
        // onUpgrade is called directly to act as a further version bump, and the saved page must
        // survive that too.
        db.onUpgrade(db.getWritableDatabase(), Constants.DATABASE_VERSION, Constants.DATABASE_VERSION + 1);
        assertEquals("3", db.checkIfBookExist("5"));
    }

    @Test
    public void serverUnreachable() {
        BookDetailsActivity details = openDailyPick();
        // Port 1 on the loopback address has nothing listening, so every request after this line
        // fails to connect.
        Constants.WebServicePath = "http://127.0.0.1:1/api/";
        details.findViewById(R.id.layout_fav).performClick();
        waitFor(() -> details.getString(R.string.error_add_fav).equals(ShadowToast.getTextOfLatestToast()));
        ImageView fav = details.findViewById(R.id.image_favourite);
        assertEquals(R.drawable.ic_remove_black_24dp, shadowOf(fav.getDrawable()).getCreatedFromResId());
        // After the failure the window must not keep FLAG_NOT_TOUCHABLE, so the screen still
        // accepts touches.
        assertEquals(0, details.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        details.findViewById(R.id.text_start_reading).performClick();
        waitFor(() -> details.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // A failed start-reading request hides the progress bar and opens no reader.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /** Signs in as user 1 and starts MainActivity. */
    private MainActivity startMain() {
        // Stored preferences are all that marks the user as signed in; the login type uses the
        // manual-login string resource.
        PreferencesHandler.setStringPreference(app, "USER_ID", "1");
        PreferencesHandler.setStringPreference(app, "USER_MOBILE", "9000000001");
        PreferencesHandler.setStringPreference(app, "LOGIN_TYPE", app.getString(R.string.login_type_manual));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Callers click both the daily pick and the first "for you" row, so both must be showing
        // before this returns.
        waitFor(() -> main.findViewById(R.id.layout_main_daily_pic).getVisibility() == View.VISIBLE
                && ((RecyclerView) main.findViewById(R.id.recycle_for_you)).getChildCount() > 0);
        return main;
    }

    private BookDetailsActivity openDailyPick() {
        MainActivity main = startMain();
        main.findViewById(R.id.layout_main_daily_pic).performClick();
        BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Waiting until the progress bar is gone means the details load has finished before a test
        // clicks anything.
        waitFor(() -> details.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return details;
    }

    /** Picks an item of the reader's toolbar menu (AppCompat fills it in a posted runnable). */
    private static void menu(ChapterActivity reader, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = reader.findViewById(R.id.toolbar2);
        // Asserting visibility makes a hidden item fail the test, instead of
        // performIdentifierAction quietly doing nothing.
        assertTrue(toolbar.getMenu().findItem(id).isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
        // Runs the work the menu action posted, such as dialogs and page rebuilds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<View> pages(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> pages = new ArrayList<>();
        // Only the pages the ViewPager currently holds as children are returned, not every
        // chapter.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        // A non-empty list keeps callers' loops from passing without checking anything.
        assertFalse(pages.isEmpty());
        return pages;
    }

    private static void assertTheme(ViewPager pager, int background, int text) {
        for (View page : pages(pager)) {
            // The cast requires each page background to be a plain ColorDrawable.
            assertEquals(background, ((ColorDrawable) page.getBackground()).getColor());
            assertEquals(text, ((TextView) page.findViewById(R.id.text_chapter_desc)).getCurrentTextColor());
        }
    }

    private static void tapRow(RecyclerView list, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        // The child index matches the adapter row only while the list is unscrolled.
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP follows DOWN by 50 ms at the same centre point, so the list sees a tap rather than a
        // drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static List<BookResponse.Chapter> chapters(Intent intent) {
        // "chapter_array" holds the chapters as a JSON string. The anonymous TypeToken keeps the
        // List element type for Gson.
        return new Gson().fromJson(intent.getStringExtra("chapter_array"), new TypeToken<List<BookResponse.Chapter>>() { }.getType());
    }

    private static void idle(long ms) {
        // Advances the simulated clock and runs every task that falls due; idle(0) runs only what
        // is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void assertPlaying(PlaySoundActivity player, String url) {
        shadowOf(Looper.getMainLooper()).idle(); // the player starts once the source is prepared
        // The data source, the playing state and the pause icon must all agree for the player to
        // count as playing.
        assertEquals(DataSource.toDataSource(url), shadowOf(player.myMediaPlayer).getDataSource());
        assertTrue(player.myMediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(((ImageView) player.findViewById(R.id.image_play)).getDrawable()).getCreatedFromResId());
    }

    private ChapterActivity startReading(BookDetailsActivity details) {
        details.findViewById(R.id.text_start_reading).performClick();
        // The reader's intent is peeked until it arrives, because starting to read waits on a
        // request.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ChapterActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
    }

    private static ViewPager pager(ChapterActivity reader) {
        return reader.findViewById(R.id.chapter_view_pager);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The reading status the server holds for user 1 and this book (0 = none). */
    private int serverStatus(int bookId, String name) throws Exception {
        // Searching by name can return several books, so the loop picks the one with the matching
        // id.
        for (BookResponse.Book b : ApiClient.getClient().create(ApiService.class)
                .getSearchedBook("1", name).execute().body().getBookList()) {
            if (b.getBookId() == bookId) {
                return b.getBookProgress();
            }
        }
        // Reaching here means the search returned no book with that id.
        throw new AssertionError("book not found: " + name);
    }

    /** The server's books in a list for user 1 (e.g. "my_favorite_books/1/0"). */
    private List<Integer> serverBooks(String path) throws Exception {
        List<Integer> ids = new ArrayList<>();
        BookResponse r = ApiClient.getClient().create(ApiService.class)
                .getBookDetails(server.baseUrl() + path).execute().body();
        for (BookResponse.Book b : r.getBookList()) {
            ids.add(b.getBookId());
        }
        return ids;
    }
}
