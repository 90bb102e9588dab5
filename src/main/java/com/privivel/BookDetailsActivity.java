/*
 * Shows one book's details taken from intent extras and offers favourite toggling, reading and
 * listening from that screen. onCreate copies the extras into fields, starts LoadMusicPlayer to
 * decide whether the listen button is shown, loads the book and cover images, and wires the click
 * handlers. A favourite tap calls addFavourite or removeFavourite, and a confirmed response flips
 * isFav and the icon and appends a record to Constants.favouriteChanges. Start reading first
 * reports status "2" through startReadingBook; once the server answers, LoadBookData looks up a
 * saved page and opens ChapterActivity. LoadBookData is static and reads the static book fields,
 * so onCreate must have set them before it runs.
 */
package com.privivel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.privivel.database.DatabaseHandler;
import com.privivel.holders.ViewHolders;
import com.privivel.models.BookResponse;
import com.privivel.models.CommonResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Common;
import com.privivel.utils.Constants;
import com.privivel.utils.LatoBoldTextView;
import com.privivel.utils.LatoRegularTextView;
import com.privivel.utils.PreferencesHandler;
import com.privivel.utils.PtffTextView;
import com.privivel.utils.TrunoBoldTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookDetailsActivity extends AppCompatActivity {
    Activity activity;
    DatabaseHandler databaseHandler;
    ImageView favouriteImage;
    ProgressBar homeProgressBar;
    @SuppressLint("StaticFieldLeak")
    static String bookId, bookName, chapterArray, chapterImageUrl, chapterAudioUrl;
    /**
     * Written by LoadMusicPlayer on its background thread in doInBackground and read in its
     * onPostExecute on the main thread. It is only ever set to true.
     */
    boolean hasAudio = false;
    /**
     * "1" means the book is currently a favourite; any other value is treated as not a favourite.
     * After a confirmed server response it becomes "1" or "0", and that decides which endpoint the
     * next tap on the favourite layout calls.
     */
    String isFav = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_details);
        activity = BookDetailsActivity.this;
        databaseHandler = new DatabaseHandler(activity);
        isFav = getIntent().getStringExtra("is_fav");
        bookId = getIntent().getStringExtra("book_id");
        chapterArray = getIntent().getStringExtra("chapter_array");
        bookName = getIntent().getStringExtra("book_name");
        chapterImageUrl = getIntent().getStringExtra("chapter_image_url");
        chapterAudioUrl = getIntent().getStringExtra("chapter_audio_url");
        TrunoBoldTextView name = findViewById(R.id.text_book_name_details);
        LatoRegularTextView author = findViewById(R.id.text_book_author_details);
        PtffTextView desc = findViewById(R.id.text_book_desc_details);
        ImageView imageBook = findViewById(R.id.image_book);
        ImageView coverImageBook = findViewById(R.id.cover_image);
        favouriteImage = findViewById(R.id.image_favourite);
        homeProgressBar = findViewById(R.id.progressBar);
        // Runs in the background while the rest of onCreate fills the views. Its result only
        // changes the visibility of the listen button and the layout and background of the read
        // button.
        new LoadMusicPlayer().execute();
        try {
            // The full image URL is the book_image_url extra followed by the book_image extra. If
            // the base extra is null the concat call throws, and the catch below shows the small
            // logo instead.
            Picasso.get().load(getIntent().getStringExtra("book_image_url").concat(getIntent().getStringExtra("book_image"))).into(imageBook, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {
                    // A failed download or decode also falls back to the small logo, so the image
                    // view never stays blank after a load attempt.
                    imageBook.setImageResource(R.drawable.logo_small);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            imageBook.setImageResource(R.drawable.logo_small);
        }

        // The cover is only requested when its extra is present and non-empty. Otherwise the cover
        // view keeps whatever the layout gives it.
        if (getIntent().getStringExtra("cover_image") != null && !getIntent().getStringExtra("cover_image").isEmpty()) {
            try {
                Picasso.get().load(getIntent().getStringExtra("book_image_url").concat(getIntent().getStringExtra("cover_image"))).into(coverImageBook, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        coverImageBook.setImageResource(R.drawable.logo_small);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                coverImageBook.setImageResource(R.drawable.logo_small);
            }
        }

        name.setText(getIntent().getStringExtra("book_name"));
        author.setText(getIntent().getStringExtra("book_author"));

        // The long description is preferred and rendered as HTML. The short one is used as plain
        // text only when the long one is null or empty. If both are missing, the text view is left
        // as the layout set it.
        if (getIntent().getStringExtra("book_long_desc") != null && !getIntent().getStringExtra("book_long_desc").isEmpty()) {
            desc.setText(Html.fromHtml(getIntent().getStringExtra("book_long_desc")));
        } else if (getIntent().getStringExtra("book_short_desc") != null && !getIntent().getStringExtra("book_short_desc").isEmpty()) {
            desc.setText(getIntent().getStringExtra("book_short_desc"));
        }

        // The icon shows the action a tap will take: the remove icon when the book is a favourite
        // and the add icon otherwise.
        if (isFav.equalsIgnoreCase("1")) {
            favouriteImage.setImageResource(R.drawable.ic_remove_black_24dp);
        } else {
            favouriteImage.setImageResource(R.drawable.ic_add_black_24dp);
        }

        findViewById(R.id.layout_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches build the same two parameters and differ only in the endpoint.
                // Since isFav changes only after a confirmed response, two quick taps before an
                // answer arrives would both take the same branch, but the window is made
                // untouchable while a request runs.
                if (isFav.equalsIgnoreCase("1")) {
                    if (Common.isInternetConnected(activity)) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("fb_book_id", getIntent().getStringExtra("book_id"));
                        params.put("fb_user_id", PreferencesHandler.getStringPreference(activity, "USER_ID"));
                        removeFavourite(params);
                    } else {
                        Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
                    }
                } else {
                    if (Common.isInternetConnected(activity)) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("fb_book_id", getIntent().getStringExtra("book_id"));
                        params.put("fb_user_id", PreferencesHandler.getStringPreference(activity, "USER_ID"));
                        addFavourite(params);
                    } else {
                        Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
                    }
                }
            }
        });

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.text_start_reading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chapter list is parsed here only to check that it is non-empty before
                // telling the server that reading has started. When offline the tap does nothing
                // and shows no message.
                if (Common.isInternetConnected(activity)) {
                    Type typeList = new TypeToken<List<BookResponse.Chapter>>() {
                    }.getType();
                    List<BookResponse.Chapter> chapters = new Gson().fromJson(getIntent().getStringExtra("chapter_array"), typeList);
                    if (chapters != null && chapters.size() > 0) {
                        startReadingBook();
                    } else {
                        Common.showToast(activity, activity.getString(R.string.no_chapter_found));
                    }
                }
            }
        });

        findViewById(R.id.text_start_listen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type "all" and the full image URL are passed so PlaySoundActivity can work
                // through the whole chapter list. Without both image extras no image URL is passed.
                startActivity(new Intent(activity, PlaySoundActivity.class).putExtra("chapter_array", getIntent().getStringExtra("chapter_array"))
                        .putExtra("book_id", getIntent().getStringExtra("book_id"))
                        .putExtra("name", getIntent().getStringExtra("book_name"))
                        .putExtra("chapter_image_url", getIntent().getStringExtra("chapter_image_url"))
                        .putExtra("chapter_audio_url", getIntent().getStringExtra("chapter_audio_url"))
                        .putExtra("type", "all")
                        .putExtra("image", getIntent().getStringExtra("book_image_url") != null && getIntent().getStringExtra("book_image") != null
                                ? getIntent().getStringExtra("book_image_url").concat(getIntent().getStringExtra("book_image")) : null));
            }
        });

        // Only a book whose is_high extra is exactly "0" is reported to the highlight endpoint,
        // and only when online. This happens once per onCreate, so recreating the screen sends it
        // again.
        if (getIntent().getStringExtra("is_high") != null && getIntent().getStringExtra("is_high").equals("0")) {
            if (Common.isInternetConnected(activity)) {
                addToHighlight();
            }
        }
    }

    /**
     * Posts status "2" for this user and book. Any HTTP response, whether or not it reports
     * success, goes on to LoadBookData and opens the chapters. Only a network failure ends the
     * flow, and it does so with no message beyond hiding the progress bar.
     */
    void startReadingBook() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", PreferencesHandler.getStringPreference(activity, "USER_ID"));
        params.put("book_id", getIntent().getStringExtra("book_id"));
        params.put("status", "2");
        homeProgressBar.setVisibility(View.VISIBLE);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<CommonResponse> call = apiService.startEndReadBook(params);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                homeProgressBar.setVisibility(View.GONE);
                new LoadBookData(homeProgressBar, activity).execute();
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                homeProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The highlight response is not read. Both callbacks only hide the progress bar, so a failed
     * report is silent.
     */
    void addToHighlight() {
        HashMap<String, String> params = new HashMap<>();
        params.put("hb_user_id", PreferencesHandler.getStringPreference(activity, "USER_ID"));
        params.put("hb_book_id", getIntent().getStringExtra("book_id"));
        homeProgressBar.setVisibility(View.VISIBLE);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<CommonResponse> call = apiService.addToHighlight(params);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                homeProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                homeProgressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * The window gets FLAG_NOT_TOUCHABLE while the request runs, and both callbacks clear it so
     * the screen becomes usable again. A null body, which Retrofit gives for a non-success HTTP
     * code, shows the error string. A body whose status is false only shows the server's message
     * and leaves the icon and isFav unchanged.
     */
    private void addFavourite(HashMap<String, String> params) {
        homeProgressBar.setVisibility(View.VISIBLE);
        if (activity != null)
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<CommonResponse> call = apiService.addToFavourite(params);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                homeProgressBar.setVisibility(View.GONE);
                if (activity != null)
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                CommonResponse commonResponse = response.body();
                if (commonResponse != null) {
                    Common.showToast(activity, commonResponse.getMessage());
                    if (commonResponse.isStatus()) {
                        favouriteImage.setImageResource(R.drawable.ic_remove_black_24dp);
                        isFav = "1";
                        ViewHolders viewHolders = new ViewHolders();
                        viewHolders.setAdded(true);
                        // The book id extra must be numeric here. For example, "42" gives a record
                        // with bookId 42.
                        viewHolders.setBookId(Integer.parseInt(getIntent().getStringExtra("book_id")));
                        // Each confirmed change is appended to the shared list as a new record,
                        // with added true. Earlier records for the same book are not
                        // replaced.
                        Constants.favouriteChanges.add(viewHolders);
                    }
                } else {
                    if (activity != null)
                        Common.showToast(activity, activity.getString(R.string.error_add_fav));
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                homeProgressBar.setVisibility(View.GONE);
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Common.showToast(activity, activity.getString(R.string.error_add_fav));
                }
            }
        });
    }

    /**
     * Mirrors addFavourite with the remove endpoint. A confirmed removal sets isFav to "0" and
     * shows the add icon. Failures show the same error_add_fav string that is used when adding.
     */
    private void removeFavourite(HashMap<String, String> params) {
        homeProgressBar.setVisibility(View.VISIBLE);
        if (activity != null)
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<CommonResponse> call = apiService.removeFromFavourite(params);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                homeProgressBar.setVisibility(View.GONE);
                if (activity != null)
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                CommonResponse commonResponse = response.body();
                if (commonResponse != null) {
                    Common.showToast(activity, commonResponse.getMessage());
                    if (commonResponse.isStatus()) {
                        favouriteImage.setImageResource(R.drawable.ic_add_black_24dp);
                        isFav = "0";
                        ViewHolders viewHolders = new ViewHolders();
                        // added false records a removal, the counterpart of the record appended in
                        // addFavourite.
                        viewHolders.setAdded(false);
                        viewHolders.setBookId(Integer.parseInt(getIntent().getStringExtra("book_id")));
                        Constants.favouriteChanges.add(viewHolders);
                    }
                } else {
                    if (activity != null)
                        Common.showToast(activity, activity.getString(R.string.error_add_fav));
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                homeProgressBar.setVisibility(View.GONE);
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Common.showToast(activity, activity.getString(R.string.error_add_fav));
                }
            }
        });
    }

    /**
     * Static, so it holds the progress bar and the activity only through weak references. It reads
     * the static book fields that onCreate set. It is started from startReadingBook after the
     * server has answered.
     */
    static class LoadBookData extends AsyncTask<String, String, String> {
        WeakReference<ProgressBar> progressBarWeakReference;
        WeakReference<Activity> activityWeakReference;

        LoadBookData(ProgressBar progressBar, Activity activity) {
            this.progressBarWeakReference = new WeakReference<>(progressBar);
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress bar again after startReadingBook has just hidden it, this time
            // for the local database lookup.
            progressBarWeakReference.get().setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            DatabaseHandler handler = new DatabaseHandler(activityWeakReference.get());
            // The lookup uses the static bookId. The returned string is treated as the saved page
            // for this book, with an empty string meaning none was found.
            return handler.checkIfBookExist(bookId);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBarWeakReference.get().setVisibility(View.GONE);
            // The page is passed on as text, with an empty string meaning no saved page. For
            // example, a lookup returning "37" sends pageNo "37", and a lookup returning "" sends
            // "".
            String pageNo = "";
            if (!s.isEmpty())
                pageNo = s;
            // The extras come from the static fields captured in onCreate rather than from an
            // intent, because this static class has no access to the activity's intent.
            activityWeakReference.get().startActivity(new Intent(activityWeakReference.get(), ChapterActivity.class)
                    .putExtra("chapter_array", chapterArray)
                    .putExtra("book_id", bookId)
                    .putExtra("book_name", bookName)
                    .putExtra("chapter_image_url", chapterImageUrl)
                    .putExtra("chapter_audio_url", chapterAudioUrl).putExtra("pageNo", pageNo));

        }
    }

    @SuppressLint("StaticFieldLeak")
    class LoadMusicPlayer extends AsyncTask<String, String, String> {
        LoadMusicPlayer() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Type typeList = new TypeToken<List<BookResponse.Chapter>>() {
            }.getType();
            List<BookResponse.Chapter> chapters = new Gson().fromJson(getIntent().getStringExtra("chapter_array"), typeList);
            // Parses chapter_array off the main thread. One chapter with a non-empty audio value
            // is enough to show the listen button; a missing list leaves it hidden.
            for (int i = 0; chapters != null && i < chapters.size(); i++) {
                if (chapters.get(i).getChapterAudio() != null && !chapters.get(i).getChapterAudio().isEmpty()) {
                    // The loop does not stop at the first match. Later matches only set the flag
                    // again.
                    hasAudio = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // With audio, the layout's own arrangement of the read and listen buttons is kept.
            // Only the listen button is made visible.
            if (hasAudio) {
                findViewById(R.id.text_start_listen).setVisibility(View.VISIBLE);
            } else {
                // Without audio, the listen button is removed. The read button gets weight 1 and
                // centre gravity so it takes the space left in its LinearLayout parent, and a
                // background drawn for a button that stands alone.
                findViewById(R.id.text_start_listen).setVisibility(View.GONE);
                LatoBoldTextView textView = findViewById(R.id.text_start_reading);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                layoutParams.gravity = Gravity.CENTER;
                textView.setLayoutParams(layoutParams);
                textView.setBackgroundResource(R.drawable.button_left_singal);
            }

        }
    }
}
