/*
 * Loads the signed-in user's book library from the server and lets the user reorder or narrow it
 * through a filter dialog. onCreate checks connectivity and either calls getLibraryBook or shows
 * an offline panel whose retry calls it later. getLibraryBook enqueues one Retrofit request, and
 * its callback switches the screen among loading, list and error states. Each filter choice builds
 * a fresh LibraryBookAdapter over the chosen list with the same image and audio URLs from the
 * response, replacing the adapter on the one shared RecyclerView. The loading overlay is handed to
 * every adapter as well.
 */
package com.privivel;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privivel.adapters.LibraryBookAdapter;
import com.privivel.models.BookResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Common;
import com.privivel.utils.Constants;
import com.privivel.utils.LatoBoldTextView;
import com.privivel.utils.LatoRegularTextView;
import com.privivel.utils.PreferencesHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LibraryActivity extends AppCompatActivity {

    RecyclerView bookView;
    /**
     * Holds this activity so the anonymous listeners and callbacks below can pass it as a Context
     * without qualifying this.
     */
    Activity activity;
    /**
     * Overlay shown while the request runs and hidden when it ends; the same view is also passed
     * to each LibraryBookAdapter.
     */
    ConstraintLayout loadingLayout;
    ImageView errorView;
    LatoRegularTextView errorText;
    LatoBoldTextView retryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);

        activity = this;

        errorView = findViewById(R.id.image_error);
        errorText = findViewById(R.id.text_error);
        retryText = findViewById(R.id.text_retry);
        loadingLayout = findViewById(R.id.layout_loading);

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bookView = findViewById(R.id.recycle_library_book);

        // When offline at start, no request is made. The error panel shows the no-connection image
        // and text, and the filter trigger is hidden.
        if (Common.isInternetConnected(activity))
            getLibraryBook();
        else {
            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayout4).setVisibility(View.GONE);
            errorView.setImageResource(R.drawable.no_wifi);
            errorText.setText(activity.getString(R.string.no_internet_connection_found));
            // Retry only calls getLibraryBook once a connection exists; a tap while still offline
            // does nothing visible.
            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Common.isInternetConnected(activity))
                        getLibraryBook();
                }
            });
        }
    }

    /**
     * Shows the loading overlay, requests the book list for the stored USER_ID, and lets the
     * callback pick the view to show. It is also called from every retry button, and each call
     * enqueues a new request and rebinds the filter and retry listeners.
     */
    void getLibraryBook() {
        findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);

        // The request path is WebServicePath followed by "user_book_list/" and the stored user id;
        // for example, an id of 42 ends the path with user_book_list/42.
        Call<BookResponse> call = ApiClient.getClient().create(ApiService.class).
                getBookDetails(Constants.WebServicePath.concat("user_book_list").concat("/").
                        concat(PreferencesHandler.getStringPreference(activity, "USER_ID")));
        // enqueue runs the call in the background, and Retrofit on Android delivers onResponse or
        // onFailure on the main thread, so the views can be changed directly inside them.
        call.enqueue(new Callback<BookResponse>() {
            @Override
            public void onResponse(@NonNull Call<BookResponse> call, @NonNull Response<BookResponse> response) {
                // The overlay is hidden before any branch runs, so every outcome below, list or
                // error, is left without it.
                findViewById(R.id.layout_loading).setVisibility(View.GONE);

                // Retrofit returns a null body for responses it does not treat as successful, such
                // as a non-2xx status. That case falls through to the generic error with retry at
                // the end.
                final BookResponse library = response.body();
                if (library != null) {
                    if (library.isStatus()) {
                        // A true status with a null or empty list is handled like a failure: the
                        // list and filter trigger are hidden, and the error panel offers a retry.
                        if (library.getBookList() != null && library.getBookList().size() > 0) {

                            // Two references are kept. The alphabetic sort works on
                            // filterBookList, while the open and in-progress filters scan
                            // libraryBookList.
                            final List<BookResponse.Book> libraryBookList = library.getBookList();
                            final List<BookResponse.Book> filterBookList = library.getBookList();

                            // Showing the list also hides the error panel, which may still be
                            // visible from an earlier offline or failed attempt.
                            findViewById(R.id.linearLayout4).setVisibility(View.VISIBLE);
                            bookView.setVisibility(View.VISIBLE);
                            findViewById(R.id.layout_error).setVisibility(View.GONE);
                            bookView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                            final LibraryBookAdapter libraryBookAdapter = new LibraryBookAdapter(activity, library.getBookList(),
                                    library.getBookImageUrl(), library.getChapterImageUrl(), library.getChapterAudioUrl(),
                                    loadingLayout);
                            bookView.setAdapter(libraryBookAdapter);
                            libraryBookAdapter.notifyDataSetChanged();

                            // Each tap on the filter trigger builds a new dialog. The radio
                            // buttons therefore start as the layout defines them, and no earlier
                            // choice is remembered.
                            findViewById(R.id.linearLayout4).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Dialog filterDialog = new Dialog(activity);
                                    filterDialog.setCancelable(true);
                                    filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    filterDialog.setContentView(R.layout.dialog_filter);
                                    // getWindow can return null, so the window is only sized when
                                    // one exists.
                                    if (filterDialog.getWindow() != null) {
                                        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                                        wmlp.copyFrom(filterDialog.getWindow().getAttributes());
                                        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                        filterDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                        filterDialog.getWindow().setGravity(Gravity.CENTER);
                                        // These attributes are applied after setLayout and replace
                                        // its size, so the dialog ends up full width, with wrapped
                                        // height and centred.
                                        filterDialog.getWindow().setAttributes(wmlp);
                                    }

                                    LinearLayout applyFilterLayout = filterDialog.findViewById(R.id.layout_apply_filter);
                                    final RadioButton alphaBeticButton = filterDialog.findViewById(R.id.radio_button_alphabetic);
                                    final RadioButton openButton = filterDialog.findViewById(R.id.radio_button_open);
                                    final RadioButton progressButton = filterDialog.findViewById(R.id.radio_button_progress);

                                    // Without the apply layout or the alphabetic button, no apply
                                    // listener is attached, yet the dialog is still shown below.
                                    if (applyFilterLayout != null && alphaBeticButton != null) {
                                        applyFilterLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // With nothing checked, the dialog stays open and
                                                // prompts the user. Otherwise the first checked
                                                // button, tested in the order alphabetic, open, in
                                                // progress, decides what is shown.
                                                if (alphaBeticButton.isChecked() || openButton.isChecked() || progressButton.isChecked()) {
                                                    if (alphaBeticButton.isChecked()) {
                                                        //sort in alphabetical order of the book name
                                                        Collections.sort(filterBookList, new Comparator<BookResponse.Book>() {
                                                            @Override
                                                            public int compare(BookResponse.Book book1, BookResponse.Book book2) {
                                                                return book1.getBookName().compareToIgnoreCase(book2.getBookName()); // To compare string values
                                                            }
                                                        });

                                                        final LibraryBookAdapter libraryBookAdapter = new LibraryBookAdapter(activity, filterBookList,
                                                                library.getBookImageUrl(), library.getChapterImageUrl(), library.getChapterAudioUrl(),
                                                                loadingLayout);
                                                        bookView.setAdapter(libraryBookAdapter);
                                                        libraryBookAdapter.notifyDataSetChanged();

                                                        // The dialog only closes once a filter has actually
                                                        // been applied, or an empty result has been
                                                        // reported.
                                                        filterDialog.dismiss();
                                                    } else if (openButton.isChecked()) {
                                                        // Builds a new list of books with progress 1. For
                                                        // example, books with progress 1, 2 and 1 give a
                                                        // list of the first and third.
                                                        List<BookResponse.Book> openBookList = new ArrayList<>();
                                                        for (int i = 0; i < libraryBookList.size(); i++) {
                                                            //status is 1 for open book and 2 for is in progress book
                                                            if (libraryBookList.get(i).getBookProgress() == 1)
                                                                openBookList.add(libraryBookList.get(i));
                                                        }
                                                        // An empty result leaves the current adapter and its
                                                        // list on screen and only shows a toast; the dialog
                                                        // closes either way.
                                                        if (openBookList.size() > 0) {
                                                            final LibraryBookAdapter libraryBookAdapter = new LibraryBookAdapter(activity, openBookList,
                                                                    library.getBookImageUrl(), library.getChapterImageUrl(), library.getChapterAudioUrl(),
                                                                    loadingLayout);
                                                            bookView.setAdapter(libraryBookAdapter);
                                                            libraryBookAdapter.notifyDataSetChanged();
                                                        }
                                                        else
                                                            Common.showToast(activity, "No Book Is Started");
                                                        filterDialog.dismiss();
                                                    } else if (progressButton.isChecked()) {
                                                        // Same scan with progress 2; for books with progress
                                                        // 1, 2 and 1, this keeps only the middle one.
                                                        List<BookResponse.Book> progressBookList = new ArrayList<>();
                                                        for (int i = 0; i < libraryBookList.size(); i++) {
                                                            //status is 1 for open book and 2 for is in progress book
                                                            if (libraryBookList.get(i).getBookProgress() == 2)
                                                                progressBookList.add(libraryBookList.get(i));
                                                        }
                                                        // As with the open filter, an empty result keeps the
                                                        // previous list visible and only reports it.
                                                        if (progressBookList.size() > 0) {
                                                            final LibraryBookAdapter libraryBookAdapter = new LibraryBookAdapter(activity, progressBookList,
                                                                    library.getBookImageUrl(), library.getChapterImageUrl(), library.getChapterAudioUrl(),
                                                                    loadingLayout);
                                                            bookView.setAdapter(libraryBookAdapter);
                                                            libraryBookAdapter.notifyDataSetChanged();
                                                        }
                                                        else
                                                            Common.showToast(activity, "No Book Is In Progress");
                                                        filterDialog.dismiss();
                                                    } else {
                                                        final LibraryBookAdapter libraryBookAdapter = new LibraryBookAdapter(activity, libraryBookList,
                                                                library.getBookImageUrl(), library.getChapterImageUrl(), library.getChapterAudioUrl(),
                                                                loadingLayout);
                                                        bookView.setAdapter(libraryBookAdapter);
                                                        libraryBookAdapter.notifyDataSetChanged();

                                                        filterDialog.dismiss();
                                                    }
                                                } else {
                                                    Common.showToast(activity, "Select filter");
                                                }
                                            }
                                        });
                                    }
                                    filterDialog.show();
                                }
                            });

                        } else {
                            findViewById(R.id.linearLayout4).setVisibility(View.GONE);
                            bookView.setVisibility(View.GONE);
                            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                            errorView.setImageResource(R.drawable.warning);
                            errorText.setText(activity.getString(R.string.error_get_library_book));
                            retryText.setVisibility(View.VISIBLE);
                            // Like the other retries, this reruns the whole request, which shows
                            // the loading overlay again and rebuilds the list on success.
                            retryText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Common.isInternetConnected(activity))
                                        getLibraryBook();
                                }
                            });
                        }
                    } else {
                        // A false status shows the server's own message and hides the retry, so
                        // the only way on is to leave the screen.
                        bookView.setVisibility(View.GONE);
                        findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                        findViewById(R.id.linearLayout4).setVisibility(View.GONE);
                        errorView.setImageResource(R.drawable.warning);
                        errorText.setText(library.getMessage());
                        retryText.setVisibility(View.GONE);
                    }
                } else {
                    // Null body: the same generic panel as the empty-list case, with a retry that
                    // only fires when a connection exists.
                    bookView.setVisibility(View.GONE);
                    findViewById(R.id.linearLayout4).setVisibility(View.GONE);
                    findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                    errorView.setImageResource(R.drawable.warning);
                    errorText.setText(activity.getString(R.string.error_get_library_book));
                    retryText.setVisibility(View.VISIBLE);
                    retryText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Common.isInternetConnected(activity))
                                getLibraryBook();
                        }
                    });
                }
            }

            @Override
            public void onFailure(@NonNull Call<BookResponse> call, @NonNull Throwable t) {
                // A network failure hides the list and shows the error view with a retry.
                findViewById(R.id.layout_loading).setVisibility(View.GONE);
                // The filter trigger and list are hidden so that no earlier list stays on screen
                // beside the server-error message.
                findViewById(R.id.linearLayout4).setVisibility(View.GONE);
                bookView.setVisibility(View.GONE);
                findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                errorView.setImageResource(R.drawable.warning);
                errorText.setText(activity.getString(R.string.server_error_occurred));
                retryText.setVisibility(View.VISIBLE);
                retryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Common.isInternetConnected(activity))
                            getLibraryBook();
                    }
                });
            }
        });
    }

}
