/*
 * Shows the user's profile header and two paged two-column grids, one of favorite books and one of
 * highlighted books, switched by two tab layouts. onCreate wires the tabs, scroll listeners and
 * retry button, then requests the first favorites page; highlights are requested only when their
 * tab is opened. getFavorite and getHighlightedBook each fetch one page for the current page index
 * and append it to a cumulative list that their adapter is built over. Both share one loading
 * layout and one error panel, whose retry listener is rebound by the latest error path that sets
 * one. getProfile runs on every resume to fill the header and store name, mobile and image URL in
 * preferences.
 */
package com.privivel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privivel.adapters.FavoriteAdapter;
import com.privivel.adapters.HighlightedBookAdapter;
import com.privivel.models.BookResponse;
import com.privivel.models.ProfileResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Common;
import com.privivel.utils.Constants;
import com.privivel.utils.LatoBoldTextView;
import com.privivel.utils.LatoRegularTextView;
import com.privivel.utils.PreferencesHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and used as the Context for intents, adapters, resources,
     * preferences and connectivity checks.
     */
    Activity activity;
    FavoriteAdapter bookAdapter;
    /**
     * bookList holds only the most recent favorites page, while finalBookList gathers every page
     * received so far and is the list the favorites adapter is built over.
     */
    List<BookResponse.Book> bookList,finalBookList;
    /**
     * Same split for highlights: the latest page, and the cumulative list behind the highlights
     * adapter.
     */
    List<BookResponse.Book> highlightedBookList,finalHighlightedBookList;
    GridLayoutManager favoriteManager,highlightManager;
    RecyclerView favoriteView,highlightedView;
    /**
     * startFav is the page index sent at the end of the request path, and endFav is the item count
     * the grid holds once that page has arrived. The scroll listener raises both together, so 0/10
     * becomes 1/20, then 2/30. Tab clicks and retries from onCreate reset them to 0/10.
     */
    int startFav = 0,endFav = 10;
    int startHighlighted = 0,endHighlighted = 10;
    LatoRegularTextView errorText;
    ImageView errorView;
    LatoBoldTextView retryText;
    HighlightedBookAdapter highlightedAdapter;
    LinearLayout favoriteLayout, highlightLayout;
    /**
     * Each flag turns true on the first non-empty page of its list. A tab click then only switches
     * views and sends no request.
     */
    boolean isFavoriteLoad = false;
    boolean isHighlightLoad = false;
    ImageView profileImage;
    LatoBoldTextView userNameText;
    LatoRegularTextView userMobText;
    /**
     * Set when a profile response carries at least one entry.
     */
    boolean isProfileLoaded = false;

    /**
     * Wires the UI and starts the first favorites load. Highlights stay unloaded until their tab
     * is clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Back and the two header buttons read the activity field only when clicked, which is
        // after the assignment further down in onCreate has run.
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.layout_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SettingsActivity.class));
            }
        });

        findViewById(R.id.layout_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, UpdateProfileActivity.class));
            }
        });

        // Must be assigned before any code below that reads it, such as the layout managers and
        // the connectivity check at the end of onCreate.
        activity = ProfileActivity.this;
        bookList = new ArrayList<>();
        highlightedBookList = new ArrayList<>();
        finalBookList = new ArrayList<>();
        finalHighlightedBookList = new ArrayList<>();
        favoriteView = findViewById(R.id.recycle_favorite);
        highlightedView = findViewById(R.id.recycle_highlighted);
        errorView = findViewById(R.id.image_error);
        errorText = findViewById(R.id.text_error);
        retryText = findViewById(R.id.text_retry);
        // Two columns per grid; adapter positions run across rows, so with 10 items position 9 is
        // the right cell of the fifth row.
        favoriteManager = new GridLayoutManager(activity,2);
        highlightManager = new GridLayoutManager(activity,2);
        favoriteView.setLayoutManager(favoriteManager);
        highlightedView.setLayoutManager(highlightManager);
        profileImage = findViewById(R.id.profile_image);
        userNameText = findViewById(R.id.text_user_name);
        userMobText = findViewById(R.id.text_mobile_number);
        favoriteLayout = findViewById(R.id.layout_favorites);
        highlightLayout = findViewById(R.id.layout_high_lights);

        // The favorites tab shows its grid, hides the highlights grid and any error panel, and
        // marks itself selected by background color. A request is sent only if no favorites page
        // has loaded yet.
        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layout_error).setVisibility(View.GONE);
                // A refused request hides the retry; the next error shown offers it again.
                retryText.setVisibility(View.VISIBLE);
                highlightedView.setVisibility(View.GONE);
                favoriteView.setVisibility(View.VISIBLE);
                favoriteLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
                highlightLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorFooterBorder));

                // Resetting to page 0 makes the request start from the first page, matching an
                // adapter that has not been filled yet.
                if (!isFavoriteLoad) {
                    if (Common.isInternetConnected(activity)) {
                        startFav = 0;
                        endFav = 10;
                        getFavorite(false);
                    } else {
                        findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                        errorView.setImageResource(R.drawable.no_wifi);
                        errorText.setText(activity.getString(R.string.no_internet_connection_found));
                        // This retry checks isFavoriteLoad again at click time, so it loads
                        // favorites while none have arrived and highlights otherwise.
                        retryText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Common.isInternetConnected(activity)) {
                                    if (!isFavoriteLoad) {
                                        startFav = 0;
                                        endFav = 10;
                                        getFavorite(false);
                                    } else {
                                        startHighlighted = 0;
                                        endHighlighted = 10;
                                        getHighlightedBook(false);
                                    }
                                } else {
                                    errorView.setImageResource(R.drawable.no_wifi);
                                    errorText.setText(activity.getString(R.string.no_internet_connection_found));
                                }
                            }
                        });
                    }
                }
            }
        });

        // The highlights tab mirrors the favorites tab: it swaps visibility and colors and fetches
        // page 0 only while no highlights page has loaded.
        highlightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                findViewById(R.id.layout_error).setVisibility(View.GONE);
                retryText.setVisibility(View.VISIBLE);
                highlightedView.setVisibility(View.VISIBLE);
                favoriteView.setVisibility(View.GONE);
                favoriteLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorFooterBorder));
                highlightLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));

                if (!isHighlightLoad) {
                    if (Common.isInternetConnected(activity)) {
                        startHighlighted = 0;
                        endHighlighted = 10;
                        getHighlightedBook(false);
                    } else {
                        findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                        errorView.setImageResource(R.drawable.no_wifi);
                        errorText.setText(activity.getString(R.string.no_internet_connection_found));
                        // This retry loads highlights, the tab that was clicked.
                        retryText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Common.isInternetConnected(activity)) {
                                    startHighlighted = 0;
                                    endHighlighted = 10;
                                    getHighlightedBook(false);
                                } else {
                                    errorView.setImageResource(R.drawable.no_wifi);
                                    errorText.setText(activity.getString(R.string.no_internet_connection_found));
                                }
                            }
                        });
                    }
                }
            }
        });

        // Scroll-driven paging for favorites; the state-change override only defers to the
        // superclass.
        favoriteView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load the next page once the last item of the current page is fully visible
                if (favoriteManager.findLastCompletelyVisibleItemPosition() == endFav - 1) {
                    if (Common.isInternetConnected(activity)) {
                        // onScrolled fires many times during one fling. Raising endFav right away
                        // means the same position no longer matches, so each page is requested
                        // once. Example: with 10 items, position 9 becomes fully visible, so
                        // startFav becomes 1, endFav becomes 20, and page 1 is fetched. If a page
                        // brings fewer than 10 items, position endFav - 1 never exists and no
                        // further page is requested.
                        startFav++;
                        endFav += 10;
                        getFavorite(false);
                    }
                }
            }
        });

        // Paging for highlights follows the same scheme as favorites.
        highlightedView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 20 highlights loaded after two pages, reaching position 19 sets
                // startHighlighted to 2 and endHighlighted to 30, and page 2 is requested.
                if (highlightManager.findLastCompletelyVisibleItemPosition() == endHighlighted - 1) {
                    if (Common.isInternetConnected(activity)) {
                        startHighlighted++;
                        endHighlighted += 10;
                        getHighlightedBook(false);
                    }
                }
            }
        });

        // Only favorites load at startup, so the favorites tab is the one shown first. Offline,
        // the error panel appears and the retry below chooses the list by isFavoriteLoad when
        // clicked.
        if (Common.isInternetConnected(activity)) {
            getFavorite(false);
        } else {
            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
            errorView.setImageResource(R.drawable.no_wifi);
            errorText.setText(activity.getString(R.string.no_internet_connection_found));
            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Common.isInternetConnected(activity)) {
                        if (!isFavoriteLoad) {
                            startFav = 0;
                            endFav = 10;
                            getFavorite(false);
                        } else {
                            startHighlighted = 0;
                            endHighlighted = 10;
                            getHighlightedBook(false);
                        }
                    } else {
                        errorView.setImageResource(R.drawable.no_wifi);
                        errorText.setText(activity.getString(R.string.no_internet_connection_found));
                    }
                }
            });
        }
    }

    /**
     * Fetches favorites page startFav and appends it to finalBookList. isAdapterRefresh chooses
     * whether a success builds a fresh adapter; every call in onCreate passes false, and each
     * retry passes on the value it was given. A success, an empty first page, a refused status, a
     * null body and a network failure each change the grid and the error panel differently.
     */
    void getFavorite(final boolean isAdapterRefresh) {
        findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
        ApiService api = ApiClient.getClient().create(ApiService.class);
        // The path is the web-service base, then "my_favorite_books", the stored USER_ID and the
        // page index. For the third page it ends in my_favorite_books/, then the user id, then /2.
        Call<BookResponse> call = api.myFavoriteBooks(Constants.WebServicePath.concat("my_favorite_books")
                .concat("/")
                .concat(PreferencesHandler.getStringPreference(activity, "USER_ID"))
                .concat("/")
                .concat(String.valueOf(startFav)));

        // Retrofit on Android delivers these callbacks on the main thread, so they can touch views
        // directly.
        call.enqueue(new Callback<BookResponse>() {
            @Override
            public void onResponse(@NonNull Call<BookResponse> call, @NonNull Response<BookResponse> response) {
                // The loading layout is shared with the highlights and profile requests, so any
                // response that finishes hides it.
                findViewById(R.id.layout_loading).setVisibility(View.GONE);
                BookResponse bookResponse = response.body();
                if (bookResponse != null) {
                    if (bookResponse.isStatus()) {

                        // A null or empty list counts as no data. It never sets isFavoriteLoad, so
                        // a later tab click asks again.
                        if (bookResponse.getBookList() != null && bookResponse.getBookList().size() > 0) {
                            isFavoriteLoad = true;
                            findViewById(R.id.layout_error).setVisibility(View.GONE);
                            favoriteView.setVisibility(View.VISIBLE);
                            // finalBookList already received the old page's items through addAll,
                            // so clearing bookList leaves the pages on screen unchanged.
                            bookList.clear();
                            bookList = bookResponse.getBookList();
                            finalBookList.addAll(bookList);
                            // Only the last branch calls setAdapter, so the view itself is rebound
                            // only when isAdapterRefresh is false and no adapter is attached.
                            if (isAdapterRefresh) {
                                bookAdapter = new FavoriteAdapter(activity,
                                        finalBookList,
                                        bookResponse.getBookImageUrl(),
                                        bookResponse.getChapterImageUrl(),
                                        bookResponse.getChapterAudioUrl());
                                bookAdapter.notifyDataSetChanged();
                            } else if (favoriteView.getAdapter() != null) {
                                // A later page is added through the attached adapter, which is
                                // built over finalBookList, so the grid keeps its scroll position.
                                favoriteView.getAdapter().notifyDataSetChanged();
                            } else {
                                // The first page, or the first after an error dropped the adapter,
                                // builds a new adapter. setAdapter below binds the grid to it.
                                bookAdapter = new FavoriteAdapter(activity,
                                        finalBookList,
                                        bookResponse.getBookImageUrl(),
                                        bookResponse.getChapterImageUrl(),
                                        bookResponse.getChapterAudioUrl());
                                favoriteView.setAdapter(bookAdapter);
                                bookAdapter.notifyDataSetChanged();
                            }

                        } else if (finalBookList.isEmpty()) {
                            // An empty first page hides the grid and drops its adapter; an empty
                            // later page reached by scrolling keeps the pages already shown.
                            favoriteView.setVisibility(View.GONE);
                            favoriteView.setAdapter(null);
                            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                            errorView.setImageResource(R.drawable.warning);
                            errorText.setText(activity.getString(R.string.error_get_fav));
                            retryText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Common.isInternetConnected(activity)) {
                                        // The retry keeps the current startFav, so the same page
                                        // is requested again.
                                        getFavorite(isAdapterRefresh);
                                    } else {
                                        errorView.setImageResource(R.drawable.no_wifi);
                                        errorText.setText(activity.getString(R.string.no_internet_connection_found));
                                    }
                                }
                            });
                        }
                    } else {
                        // A false status shows the server's own message and hides retry, leaving
                        // no way to resend from this panel. Dropping the adapter makes the next
                        // success rebuild and reattach it over finalBookList.
                        favoriteView.setVisibility(View.GONE);
                        favoriteView.setAdapter(null);
                        findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                        errorView.setImageResource(R.drawable.warning);
                        errorText.setText(bookResponse.getMessage());
                        retryText.setVisibility(View.GONE);
                    }
                } else {
                    // Retrofit gives a null body for non-2xx replies or an empty payload; the
                    // generic favorites error is shown with a retry of the same page.
                    favoriteView.setVisibility(View.GONE);
                    favoriteView.setAdapter(null);
                    findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                    errorView.setImageResource(R.drawable.warning);
                    errorText.setText(activity.getString(R.string.error_get_fav));
                    retryText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Common.isInternetConnected(activity)) {
                                getFavorite(isAdapterRefresh);
                            } else {
                                errorView.setImageResource(R.drawable.no_wifi);
                                errorText.setText(activity.getString(R.string.no_internet_connection_found));
                            }
                        }
                    });
                }

            }

            // A network or parsing failure hides the grid and drops its adapter whatever page was
            // being loaded. Pages already gathered stay in finalBookList and return with the next
            // success.
            @Override
            public void onFailure(@NonNull Call<BookResponse> call, @NonNull Throwable t) {
                favoriteView.setVisibility(View.GONE);
                favoriteView.setAdapter(null);
                findViewById(R.id.layout_loading).setVisibility(View.GONE);
                findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                errorView.setImageResource(R.drawable.warning);
                errorText.setText(activity.getString(R.string.error_get_fav));
                retryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Common.isInternetConnected(activity)) {
                            getFavorite(isAdapterRefresh);
                        } else {
                            errorView.setImageResource(R.drawable.no_wifi);
                            errorText.setText(activity.getString(R.string.no_internet_connection_found));
                        }
                    }
                });
            }
        });
    }

    /**
     * Works like getFavorite, but for highlights, using startHighlighted, finalHighlightedBookList
     * and the highlights adapter and error string.
     */
    void getHighlightedBook(final boolean isAdapterRefresh) {
        findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
        ApiService api = ApiClient.getClient().create(ApiService.class);
        // The same service method and response type as favorites serve highlights, because the
        // full path is passed in. Only the "my_highlight_books" segment selects the list.
        Call<BookResponse> call = api.myFavoriteBooks(Constants.WebServicePath.concat("my_highlight_books")
                .concat("/")
                .concat(PreferencesHandler.getStringPreference(activity, "USER_ID"))
                .concat("/")
                .concat(String.valueOf(startHighlighted)));

        call.enqueue(new Callback<BookResponse>() {
            @Override
            public void onResponse(@NonNull Call<BookResponse> call, @NonNull Response<BookResponse> response) {
                findViewById(R.id.layout_loading).setVisibility(View.GONE);
                BookResponse bookResponse = response.body();
                if (bookResponse != null) {
                    if (bookResponse.isStatus()) {

                        // isHighlightLoad is set only here, so an empty or failed first page keeps
                        // the tab asking for data on each click.
                        if (bookResponse.getBookList() != null && bookResponse.getBookList().size() > 0) {
                            isHighlightLoad = true;
                            findViewById(R.id.layout_error).setVisibility(View.GONE);
                            highlightedView.setVisibility(View.VISIBLE);
                            // Clearing the previous page is harmless because its items were
                            // already copied into finalHighlightedBookList.
                            highlightedBookList.clear();
                            highlightedBookList = bookResponse.getBookList();
                            finalHighlightedBookList.addAll(highlightedBookList);
                            if (isAdapterRefresh) {
                                highlightedAdapter = new HighlightedBookAdapter(activity,
                                        finalHighlightedBookList,
                                        bookResponse.getBookImageUrl(),
                                        bookResponse.getChapterImageUrl(),
                                        bookResponse.getChapterAudioUrl());
                                highlightedAdapter.notifyDataSetChanged();
                            } else if (highlightedView.getAdapter() != null) {
                                // As for favorites, a later page keeps the grid's scroll position.
                                highlightedView.getAdapter().notifyDataSetChanged();
                            } else {
                                highlightedAdapter = new HighlightedBookAdapter(activity,
                                        finalHighlightedBookList,
                                        bookResponse.getBookImageUrl(),
                                        bookResponse.getChapterImageUrl(),
                                        bookResponse.getChapterAudioUrl());
                                highlightedView.setAdapter(highlightedAdapter);
                                highlightedAdapter.notifyDataSetChanged();
                            }
                        } else if (finalHighlightedBookList.isEmpty()) {
                            // Reached only when no highlights have ever arrived. A later empty
                            // page after scrolling leaves the shown grid as it is.
                            highlightedView.setAdapter(null);
                            highlightedView.setVisibility(View.GONE);
                            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                            errorView.setImageResource(R.drawable.warning);
                            errorText.setText(activity.getString(R.string.error_get_highlight_book));
                            retryText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Common.isInternetConnected(activity)) {
                                        getHighlightedBook(isAdapterRefresh);
                                    } else {
                                        errorView.setImageResource(R.drawable.no_wifi);
                                        errorText.setText(activity.getString(R.string.no_internet_connection_found));
                                    }
                                }
                            });
                        }
                    } else {
                        // A false status shows the server message with retry hidden. The tab click
                        // that makes retry visible again sends no request once highlights have
                        // loaded.
                        highlightedView.setAdapter(null);
                        highlightedView.setVisibility(View.GONE);
                        findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                        errorView.setImageResource(R.drawable.warning);
                        errorText.setText(bookResponse.getMessage());
                        retryText.setVisibility(View.GONE);

                    }
                } else {
                    // A null body shows the generic highlights error with a retry that requests
                    // the same page again.
                    highlightedView.setAdapter(null);
                    highlightedView.setVisibility(View.GONE);
                    findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                    errorView.setImageResource(R.drawable.warning);
                    errorText.setText(activity.getString(R.string.error_get_highlight_book));
                    retryText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Common.isInternetConnected(activity)) {
                                getHighlightedBook(isAdapterRefresh);
                            } else {
                                errorView.setImageResource(R.drawable.no_wifi);
                                errorText.setText(activity.getString(R.string.no_internet_connection_found));
                            }
                        }
                    });
                }
            }

            // A failure drops the adapter, so the next successful page reattaches a new one built
            // over every highlight gathered so far.
            @Override
            public void onFailure(@NonNull Call<BookResponse> call, @NonNull Throwable t) {
                highlightedView.setAdapter(null);
                highlightedView.setVisibility(View.GONE);
                findViewById(R.id.layout_loading).setVisibility(View.GONE);
                findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                errorView.setImageResource(R.drawable.warning);
                errorText.setText(activity.getString(R.string.error_get_highlight_book));
                retryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Common.isInternetConnected(activity)) {
                            getHighlightedBook(isAdapterRefresh);
                        } else {
                            errorView.setImageResource(R.drawable.no_wifi);
                            errorText.setText(activity.getString(R.string.no_internet_connection_found));
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the header for the stored USER_ID and copies parts of it into preferences for use
     * elsewhere. A false status or an empty profile list only hides the loading layout and leaves
     * the header as it was.
     */
    void getProfile() {
        findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The path is the web-service base, then "get_profile", then the user id, with no page
        // index.
        Call<ProfileResponse> call = apiService.getProfile(
                Constants.WebServicePath.concat("get_profile")
                        .concat("/")
                        .concat(PreferencesHandler.getStringPreference(activity, "USER_ID")));

        call.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(@NonNull Call<ProfileResponse> call, @NonNull Response<ProfileResponse> response) {
                findViewById(R.id.layout_loading).setVisibility(View.GONE);
                final ProfileResponse profileResponse = response.body();
                if (profileResponse != null) {
                    if (profileResponse.isStatus()) {
                        // Only the first profile entry is read; any others are ignored.
                        if (profileResponse.getProfileList() != null && profileResponse.getProfileList().size() > 0) {
                            isProfileLoaded = true;
                            // The small progress bar over the picture stays visible until Picasso
                            // reports success or error, or an exception stops the load.
                            try {
                                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                                Picasso.get().load(
                                        profileResponse.getPictureUrl()
                                                .concat(profileResponse.getProfileList().get(0).getImage()))
                                        .into(profileImage, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                // On success the full image URL, the picture base
                                                // plus the file name, is stored as USER_IMAGE so it
                                                // can be loaded from preferences.
                                                PreferencesHandler.setStringPreference(activity,
                                                        "USER_IMAGE",
                                                        profileResponse.getPictureUrl()
                                                                .concat(profileResponse.getProfileList().get(0).getImage()));
                                                findViewById(R.id.progressBar).setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                // A failed image clears USER_IMAGE and shows the
                                                // bundled avatar instead.
                                                PreferencesHandler.setStringPreference(activity,
                                                        "USER_IMAGE", "");
                                                profileImage.setImageResource(R.drawable.avatar);
                                                findViewById(R.id.progressBar).setVisibility(View.GONE);
                                            }
                                        });
                            } catch (Exception e) {
                                // Catches exceptions thrown while building the request, such as
                                // concat on a null picture URL, and falls back the same way as
                                // Picasso's onError.
                                e.printStackTrace();
                                PreferencesHandler.setStringPreference(activity,
                                        "USER_IMAGE", "");
                                profileImage.setImageResource(R.drawable.avatar);
                                findViewById(R.id.progressBar).setVisibility(View.GONE);
                            }

                            // Builds the display name from whichever of first and last name are
                            // non-empty. For example, "Ann" and "Lee" give "Ann Lee", and only
                            // "Lee" gives "Lee". A missing name leaves its stored preference
                            // unchanged.
                            String username = "";
                            if (profileResponse.getProfileList().get(0).getFirstName() != null && !profileResponse.getProfileList().get(0).getFirstName().isEmpty()) {
                                username = profileResponse.getProfileList().get(0).getFirstName();
                                PreferencesHandler.setStringPreference(activity,
                                        "USER_FIRST_NAME",
                                        profileResponse.getProfileList().get(0).getFirstName());
                            }

                            // The last name is stored the same way in both branches; the branches
                            // differ only in whether a space joins it to a first name.
                            if (profileResponse.getProfileList().get(0).getLastName() != null && !profileResponse.getProfileList().get(0).getLastName().isEmpty()) {
                                if (username.isEmpty()) {
                                    username = profileResponse.getProfileList().get(0).getLastName();
                                    PreferencesHandler.setStringPreference(activity,
                                            "USER_LAST_NAME",
                                            profileResponse.getProfileList().get(0).getLastName());
                                } else {
                                    username = username
                                            .concat(" ")
                                            .concat(profileResponse.getProfileList().get(0).getLastName());
                                    PreferencesHandler.setStringPreference(activity,
                                            "USER_LAST_NAME",
                                            profileResponse.getProfileList().get(0).getLastName());
                                }
                            }

                            // With no name at all, the name line is hidden rather than left blank.
                            if (!username.isEmpty()) {
                                userNameText.setVisibility(View.VISIBLE);
                                userNameText.setText(username);
                            } else {
                                userNameText.setVisibility(View.GONE);
                                userNameText.setText("");
                            }

                            // A missing phone hides the mobile line and leaves USER_MOBILE as it
                            // was.
                            if (profileResponse.getProfileList().get(0).getPhone() != null && !profileResponse.getProfileList().get(0).getPhone().isEmpty()) {
                                userMobText.setVisibility(View.VISIBLE);
                                userMobText.setText(profileResponse.getProfileList().get(0).getPhone());
                                PreferencesHandler.setStringPreference(activity,
                                        "USER_MOBILE",
                                        profileResponse.getProfileList().get(0).getPhone());
                            } else {
                                userMobText.setVisibility(View.GONE);
                                userMobText.setText("");
                            }
                        }
                    }
                }
            }

            // A failed profile request hides the loading layout and shows a toast; the header is
            // requested again on the next resume.
            @Override
            public void onFailure(@NonNull Call<ProfileResponse> call, @NonNull Throwable t) {
                findViewById(R.id.layout_loading).setVisibility(View.GONE);
                Common.showToast(activity, activity.getString(R.string.server_error_occurred));
            }
        });
    }

    /**
     * Calling getProfile on every resume refreshes the header after returning from the edit or
     * settings screens, as well as on first start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getProfile();
    }

    /**
     * Defers to the default back handling, which finishes this activity; the header back button
     * routes here too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
