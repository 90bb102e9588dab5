/*
 * Shows a book's chapters as swipeable pages and offers per-page actions from the toolbar menu.
 * onCreate decodes the chapter list from the launching intent's JSON extra and hands it, with the
 * image and audio base URLs, to ChapterPagerAdapter. Each selected page is saved per book id
 * through DatabaseHandler. The Listen item is shown only when the current chapter has audio: the
 * page listener sets the isMusic flag, then calls invalidateOptionsMenu. Share, Listen, font size
 * and theme all act on the pager's current index, storage permission grants come back through
 * onRequestPermissionsResult, and ShareImage fetches and saves the chapter image off the main
 * thread before sharing it.
 */
package com.privivel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.privivel.adapters.ChapterPagerAdapter;
import com.privivel.database.DatabaseHandler;
import com.privivel.models.BookResponse;
import com.privivel.utils.Constants;
import com.privivel.utils.LatoRegularTextView;
import com.privivel.utils.PreferencesHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class ChapterActivity extends AppCompatActivity {

    /**
     * Stays null when the decoded chapter list is null or empty, which is why the font and theme
     * handlers check it before calling notifyDataSetChanged.
     */
    ChapterPagerAdapter chapterPagerAdapter;
    Activity activity;
    ViewPager chapterViewPager;
    CircleIndicator indicator;
    ConstraintLayout loadingLayout;
    /**
     * Decoded once in onCreate; the page listener and every menu action index it with the pager
     * position, so its order must match the adapter's pages.
     */
    List<BookResponse.Chapter> chapterList;
    /**
     * Request code for JumpToInsightsActivity, matched in onActivityResult; its value 1 equals the
     * Listen permission code, but permission results arrive in onRequestPermissionsResult instead,
     * so the two don't meet.
     */
    int INSIGHTS_CODE = 1;
    /**
     * Read by onCreateOptionsMenu; it starts false, so Listen stays hidden until the page listener
     * reports a chapter with a non-empty audio name.
     */
    boolean isMusic = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);

        activity = this;
        Toolbar myToolbar = findViewById(R.id.toolbar2);
        // The toolbar title is cleared; the book name goes into text_header_name below instead.
        myToolbar.setTitle("");
        setSupportActionBar(myToolbar);

        // Home and up are turned off because back navigation is handled by the layout_back view.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        ((LatoRegularTextView) findViewById(R.id.text_header_name)).setText(getIntent().getStringExtra("book_name"));

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        indicator = findViewById(R.id.indicator);
        loadingLayout = findViewById(R.id.layout_loading);
        chapterViewPager = findViewById(R.id.chapter_view_pager);

        // The indicator background follows the stored theme: black only when the preference equals
        // "black" ignoring case; an empty value, "N/A" or anything else gives white.
        if (!PreferencesHandler.getStringPreference(activity, Constants.backgroundColor).isEmpty()
                && !PreferencesHandler.getStringPreference(activity, Constants.backgroundColor).equalsIgnoreCase("N/A")) {
            if (PreferencesHandler.getStringPreference(activity, Constants.backgroundColor).equalsIgnoreCase("black")) {
                indicator.setBackgroundColor(getResources().getColor(R.color.colorBlack));
            } else {
                indicator.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            }
        } else {
            indicator.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        }

        // The TypeToken keeps the generic List<Chapter> type so Gson builds Chapter objects rather
        // than plain maps.
        java.lang.reflect.Type chapterType = new TypeToken<List<BookResponse.Chapter>>() {
        }.getType();
        // Gson returns null for a missing extra, and in that case no adapter is set.
        chapterList = new Gson().fromJson(getIntent().getStringExtra("chapter_array"), chapterType);

        if (chapterList != null && chapterList.size() > 0) {
            chapterPagerAdapter = new ChapterPagerAdapter(activity, chapterList, getIntent().getStringExtra("chapter_image_url")
                    , getIntent().getStringExtra("chapter_audio_url"), loadingLayout, getIntent().getStringExtra("book_id"));
            chapterViewPager.setAdapter(chapterPagerAdapter);
            indicator.setViewPager(chapterViewPager);
            // pageNo is a zero-based page index passed as a string, e.g. "3" opens the fourth
            // page; a non-numeric value makes parseInt throw.
            if (getIntent().getStringExtra("pageNo") != null && !getIntent().getStringExtra("pageNo").isEmpty()) {
                chapterViewPager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("pageNo")));
            }
        }

        // Both callbacks recompute isMusic from the chapter at the given position and rebuild the
        // menu, so the Listen item tracks the page being viewed.
        chapterViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll frame, so the menu is invalidated many times during a
                // single swipe.
                isMusic = chapterList.get(position).getChapterAudio() != null && !chapterList.get(position).getChapterAudio().isEmpty();
                invalidateOptionsMenu();
            }

            @Override
            public void onPageSelected(int position) {
                isMusic = chapterList.get(position).getChapterAudio() != null && !chapterList.get(position).getChapterAudio().isEmpty();
                invalidateOptionsMenu();
                // Saves reading progress: an empty result from checkIfBookExist means no row yet,
                // so one is added; otherwise the stored page index, kept as a string, is updated.
                if (new DatabaseHandler(activity).checkIfBookExist(getIntent().getStringExtra("book_id")).isEmpty()) {
                    new DatabaseHandler(activity).addBook(getIntent().getStringExtra("book_id"), String.valueOf(position));
                } else {
                    new DatabaseHandler(activity).updateBook(getIntent().getStringExtra("book_id"), String.valueOf(position));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu, so the Listen visibility always reflects
        // the latest isMusic value.
        getMenuInflater().inflate(R.menu.chapter_menu, menu);
        MenuItem listen = menu.findItem(R.id.menu_listen);

        if (isMusic) {
            listen.setVisible(true);
        } else {
            listen.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The outline screen gets the same raw chapter JSON and reports a chosen page back through
        // onActivityResult.
        if (item.getItemId() == R.id.menu_outline) {
            activity.startActivityForResult(new Intent(activity, JumpToInsightsActivity.class)
                    .putExtra("chapter_array", getIntent().getStringExtra("chapter_array")), INSIGHTS_CODE);
        } else if (item.getItemId() == R.id.menu_share) {
            // With a chapter image, the image itself is shared through ShareImage; without one,
            // only the book name, the chapter name and the store link go out as plain text.
            if (chapterList != null && chapterList.size() > 0) {
                if (chapterList.get(chapterViewPager.getCurrentItem()).getChapterImage() != null
                        && !chapterList.get(chapterViewPager.getCurrentItem()).getChapterImage().isEmpty()) {

                    // The storage permission is checked only from API 23, when it became a runtime
                    // permission; on older versions it is granted at install and sharing starts
                    // directly.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            // The image URL is the base URL extra plus the chapter's image name,
                            // e.g. ".../img/" and "c1.png" give ".../img/c1.png"; title and
                            // description are HTML fragments that ShareImage turns into plain
                            // text.
                            new ShareImage(loadingLayout, activity, getIntent().getStringExtra("chapter_image_url")
                                    .concat(chapterList.get(chapterViewPager.getCurrentItem()).getChapterImage())
                                    , "<B>".concat(getIntent().getStringExtra("book_name")).concat("<br>").concat(chapterList.get(chapterViewPager.getCurrentItem()).getChapterName())
                                    , "<br>https://play.google.com/store/apps/details?id=com.privivel").execute();
                        } else {
                            // The dialog can't be cancelled and has only a Grant button, so
                            // dismissing it always leads to the system permission prompt.
                            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                            alertDialog.setTitle("Permission needed");
                            alertDialog.setMessage("We need permissions for accessing storage from this device . Kindly grant this permission so that you can share content and media.");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Grant", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String[] mPermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    // Request code 2: unlike the Listen dialog's code 1, a grant
                                    // here starts the share instead of opening the player.
                                    ActivityCompat.requestPermissions(activity, mPermission, 2);
                                }
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    } else {
                        new ShareImage(loadingLayout, activity, getIntent().getStringExtra("chapter_image_url")
                                .concat(chapterList.get(chapterViewPager.getCurrentItem()).getChapterImage())
                                , "<B>".concat(getIntent().getStringExtra("book_name")).concat("<br>").concat(chapterList.get(chapterViewPager.getCurrentItem()).getChapterName())
                                , "<br>https://play.google.com/store/apps/details?id=com.privivel").execute();
                    }
                } else {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // Html.fromHtml turns the <br> tags into line breaks and drops the bold
                    // markup, and toString keeps only the characters, so EXTRA_TEXT is plain text.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<B>".concat(getIntent().getStringExtra("book_name"))
                            .concat("</b><br>").concat(chapterList.get(chapterViewPager.getCurrentItem()).getChapterName()).concat("\n").concat("<br>https://play.google.com/store/apps/details?id=com.privivel")).toString());
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        activity.startActivity(sharingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (item.getItemId() == R.id.menu_listen) {
            // Unlike Share, this checks the permission on every API level; once it is granted,
            // PlaySoundActivity gets the full image and audio URLs, the audio file name, the
            // chapter name and the base audio URL.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The same policy reset as in Share, done only on the path that asks for
                // permission.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setTitle("Permission needed");
                alertDialog.setMessage("We need permissions for accessing storage from this device . Kindly grant this permission so that you can listen.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Grant", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String[] mPermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(activity, mPermission, 1);
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else {
                activity.startActivity(new Intent(activity, PlaySoundActivity.class)
                        .putExtra("image", getIntent().getStringExtra("chapter_image_url")
                                .concat(chapterList.get(chapterViewPager.getCurrentItem()).getChapterImage()))
                        .putExtra("audio", getIntent().getStringExtra("chapter_audio_url")
                                .concat(chapterList.get(chapterViewPager.getCurrentItem()).getChapterAudio()))
                        .putExtra("audio_name", chapterList.get(chapterViewPager.getCurrentItem()).getChapterAudio())
                        .putExtra("name", chapterList.get(chapterViewPager.getCurrentItem()).getChapterName())
                        .putExtra("audio_url", getIntent().getStringExtra("chapter_audio_url")));
            }
        } else if (item.getItemId() == R.id.menu_change_font_size) {
            // A small dialog with close, smaller and bigger buttons; each size change is saved at
            // once and the pages are refreshed while the dialog stays open.
            final Dialog dialog = new Dialog(activity);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_change_font_size);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // setAttributes below applies lp, whose width is MATCH_PARENT, so the dialog ends
                // up full width and only its height wraps the content.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                lp.dimAmount = 0.7f;
                lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                dialog.getWindow().setAttributes(lp);
            }

            final AppCompatImageView decreaseFont = dialog.findViewById(R.id.image_decrease_size);
            final AppCompatImageView increaseFont = dialog.findViewById(R.id.image_increase_size);
            AppCompatImageView close = dialog.findViewById(R.id.close_dialog);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            decreaseFont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Defaults to size 9 when no size is stored or the stored value is "N/A"; the
                    // stored value is a decimal string.
                    String font = "9";
                    if (!PreferencesHandler.getStringPreference(activity, Constants.fontSize).isEmpty()
                            && !PreferencesHandler.getStringPreference(activity, Constants.fontSize).equalsIgnoreCase("N/A")) {
                        font = PreferencesHandler.getStringPreference(activity, Constants.fontSize);
                    }
                    // Shrinks by one but never below 5: 9 becomes 8, while 5 stays 5.
                    font = Integer.parseInt(font) > 5 ? String.valueOf(Integer.parseInt(font) - 1) : font;
                    PreferencesHandler.setStringPreference(getApplicationContext(), Constants.fontSize, font);
                    // The current index is captured before notifying the adapter and set again
                    // afterwards, so the reader stays on the same page while pages take up the new
                    // size.
                    final int pos = chapterViewPager.getCurrentItem();
                    if (chapterPagerAdapter != null)
                        chapterPagerAdapter.notifyDataSetChanged();
                    chapterViewPager.setCurrentItem(pos);
                }
            });
            increaseFont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String font = "9";
                    if (!PreferencesHandler.getStringPreference(activity, Constants.fontSize).isEmpty()
                            && !PreferencesHandler.getStringPreference(activity, Constants.fontSize).equalsIgnoreCase("N/A")) {
                        font = PreferencesHandler.getStringPreference(activity, Constants.fontSize);
                    }
                    // There is no upper bound: each tap adds one, e.g. 9 becomes 10.
                    font = String.valueOf(Integer.parseInt(font) + 1);
                    PreferencesHandler.setStringPreference(getApplicationContext(), Constants.fontSize, font);
                    final int pos = chapterViewPager.getCurrentItem();
                    if (chapterPagerAdapter != null)
                        chapterPagerAdapter.notifyDataSetChanged();
                    chapterViewPager.setCurrentItem(pos);
                }
            });
            dialog.show();
        } else if (item.getItemId() == R.id.menu_change_theme) {
            // Toggles the stored theme between black and white; an empty, "N/A" or any other
            // non-black value counts as white, so that toggle picks black.
            if (!PreferencesHandler.getStringPreference(getApplicationContext(), Constants.backgroundColor).isEmpty()
                    && !PreferencesHandler.getStringPreference(getApplicationContext(), Constants.backgroundColor).equalsIgnoreCase("N/A")) {
                if (PreferencesHandler.getStringPreference(getApplicationContext(), Constants.backgroundColor).equalsIgnoreCase("black")) {
                    PreferencesHandler.setStringPreference(getApplicationContext(), Constants.backgroundColor, "white");
                    indicator.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                } else {
                    PreferencesHandler.setStringPreference(getApplicationContext(), Constants.backgroundColor, "black");
                    indicator.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                }
            } else {
                PreferencesHandler.setStringPreference(getApplicationContext(), Constants.backgroundColor, "black");
                indicator.setBackgroundColor(getResources().getColor(R.color.colorBlack));
            }
            // Refreshes the pages for the new theme and keeps the same page index, as the font
            // handlers do.
            int pos = chapterViewPager.getCurrentItem();
            if (chapterPagerAdapter != null)
                chapterPagerAdapter.notifyDataSetChanged();
            chapterViewPager.setCurrentItem(pos);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with a numeric "position" extra moves the pager; a parse failure
        // is caught and logged, and the page stays as it was.
        if (requestCode == INSIGHTS_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    if (chapterViewPager != null && data != null && data.getStringExtra("position") != null)
                        chapterViewPager.setCurrentItem(Integer.parseInt(data.getStringExtra("position")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. A grant asked for by the Listen dialog (request
        // code 1) opens the player for the current page; one asked for by Share (request code 2)
        // shares the current page's image.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Builds the same PlaySoundActivity intent as the Listen menu item, for the page
            // current when the grant arrives.
            activity.startActivity(new Intent(activity, PlaySoundActivity.class)
                    .putExtra("image", getIntent().getStringExtra("chapter_image_url")
                            .concat(chapterList.get(chapterViewPager.getCurrentItem()).getChapterImage()))
                    .putExtra("audio", getIntent().getStringExtra("chapter_audio_url")
                            .concat(chapterList.get(chapterViewPager.getCurrentItem()).getChapterAudio()))
                    .putExtra("audio_name", chapterList.get(chapterViewPager.getCurrentItem()).getChapterAudio())
                    .putExtra("name", chapterList.get(chapterViewPager.getCurrentItem()).getChapterName())
                    .putExtra("audio_url", getIntent().getStringExtra("chapter_audio_url")));
        } else if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The same ShareImage call as the Share menu item, made once the storage grant
            // arrives.
            new ShareImage(loadingLayout, activity, getIntent().getStringExtra("chapter_image_url")
                    .concat(chapterList.get(chapterViewPager.getCurrentItem()).getChapterImage())
                    , "<B>".concat(getIntent().getStringExtra("book_name")).concat("<br>").concat(chapterList.get(chapterViewPager.getCurrentItem()).getChapterName())
                    , "<br>https://play.google.com/store/apps/details?id=com.privivel").execute();
        }
    }

    /**
     * Downloads the chapter image in the background, saves it as a PNG under the public Pictures
     * directory and shares it with the text, or shares the text alone when that fails. The
     * activity and loading overlay are held weakly so the running task doesn't keep them alive. As
     * an AsyncTask, each instance can be executed only once.
     */
    static class ShareImage extends AsyncTask<String, String, Uri> {
        WeakReference<ConstraintLayout> loadingLayoutWeakReference;
        WeakReference<Activity> activityWeakReference;
        String imageUrl;
        String title;
        String description;
        /**
         * Set in doInBackground; it stays null when the download or the decode fails, which leads
         * to a text-only share.
         */
        Bitmap bitmap;


        ShareImage(ConstraintLayout loadingLayout, Activity activity, String imageUrl, String title,
                   String description) {
            loadingLayoutWeakReference = new WeakReference<>(loadingLayout);
            activityWeakReference = new WeakReference<>(activity);
            this.imageUrl = imageUrl;
            this.title = title;
            this.description = description;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading overlay on the main thread before the download starts;
            // onPostExecute hides it again on both outcomes.
            loadingLayoutWeakReference.get().setVisibility(View.VISIBLE);
        }

        @Override
        protected Uri doInBackground(String... uri) {

            try {
                // The stream is closed by try-with-resources; decodeStream returns null for data
                // it can't decode, and any exception is only logged.
                URL url = new URL(imageUrl);
                try (InputStream input = url.openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(input);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null)
                return getLocalBitmapUri(bitmap);
            else
                return null;
        }

        Uri getLocalBitmapUri(Bitmap bmp) {
            Uri bmpUri = null;
            try {
                File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Constants.MEDIA_IMAGE.concat("/"));
                // Creates the target directory when it is missing; the result of mkdirs is not
                // checked.
                if (!directory.exists())
                    directory.mkdirs();

                File file =
                        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Constants.MEDIA_IMAGE.concat("share_image_" + System.currentTimeMillis() + ".png"));
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
                bmpUri = Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bmpUri;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            // Converts the HTML title and description to plain text, so the shared text reads e.g.
            // the book name, a line break and the chapter name instead of tags.
            title = Html.fromHtml(title).toString();
            description = Html.fromHtml(description).toString();
            if (uri != null && !uri.toString().isEmpty()) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, title.concat("\n").concat(description));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    activityWeakReference.get().startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, title.concat("\n").concat(description));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    activityWeakReference.get().startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            loadingLayoutWeakReference.get().setVisibility(View.GONE);
        }
    }
}
