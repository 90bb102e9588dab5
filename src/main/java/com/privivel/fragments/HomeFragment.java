/*
 * Builds a home screen from one HTTP call: a daily book pick card and four horizontal book
 * carousels, plus a shared error panel with a retry for offline, declined, empty and failed loads.
 * onCreateView binds the views and wires the four "more" links. It starts the first load through
 * getHomeContent when a connection is present, and it registers a local broadcast receiver that
 * reloads the feed. onDestroyView removes that receiver. getHomeContent blocks touches on the
 * window and enqueues the request, and its callback restores input before it fills or hides each
 * section.
 */
package com.privivel.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privivel.BookDetailsActivity;
import com.privivel.R;
import com.privivel.TrendingActivity;
import com.privivel.adapters.HomeContentAdapter;
import com.privivel.models.HomeContentResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Common;
import com.privivel.utils.Constants;
import com.privivel.utils.LatoBoldTextView;
import com.privivel.utils.LatoRegularTextView;
import com.privivel.utils.PreferencesHandler;
import com.privivel.utils.TrunoBoldTextView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views bound in onCreateView are kept in fields because each load's callback writes to them, so
 * they must be bound before getHomeContent is first called.
 */
public class HomeFragment extends Fragment {

    Activity activity;

    /**
     * Full-screen overlay, shown only when a load asks for it and hidden again on every response
     * or failure.
     */
    ConstraintLayout loadingLayout;

    /**
     * Daily pick card contents; each load refills or hides them, so nothing from an earlier pick
     * stays visible.
     */
    ImageView dailyPicImage;
    LatoBoldTextView bookNameText;
    LatoRegularTextView bookAuthorText;
    LatoRegularTextView bookDescText;
    /**
     * One error panel is shared by the offline, server-declined, null-body and failure paths, and
     * each path sets its own image, text and retry listener on it.
     */
    LinearLayout errorLayout;
    ImageView errorImageView;
    LatoRegularTextView errorText;
    LatoBoldTextView retryText;
    /**
     * Section containers toggled between VISIBLE and GONE on each successful load, depending on
     * whether that section's data is present.
     */
    LinearLayout dailyPicMainLayout;
    LinearLayout trendingMainLayout;
    LinearLayout newContentMainLayout;
    LinearLayout editorChoiceMainLayout;
    LinearLayout forYouMainLayout;
    /**
     * Spinner over the daily pick image; every branch of the image load ends by hiding it.
     */
    ProgressBar imageProgressBar;
    /**
     * Passed to every adapter built in getHomeContent, so all four carousels share this one
     * progress bar.
     */
    ProgressBar homeProgressBar;

    /**
     * Rebuilt from scratch on each successful load that has data for the section; a previous
     * adapter is simply dropped.
     */
    HomeContentAdapter trendingAdapter;
    HomeContentAdapter newContentAdapter;
    HomeContentAdapter editorChoiceAdapter;
    HomeContentAdapter forYouAdapter;

    /**
     * Kept in a field so onDestroyView can unregister the same instance that onCreateView
     * registered.
     */
    BroadcastReceiver refreshReceiver;

    /**
     * Binds the views, wires navigation and reload triggers, and starts the first load only when
     * online.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to container, because the fragment manager adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The host activity is captured once, here. The "more" click handlers check it for null
        // before starting activities.
        activity = getActivity();

        loadingLayout = view.findViewById(R.id.layout_loading);
        dailyPicImage = view.findViewById(R.id.daily_pic_image);
        bookNameText = view.findViewById(R.id.text_book_name_daily_pic);
        bookAuthorText = view.findViewById(R.id.text_author_name_daily_pic);
        bookDescText = view.findViewById(R.id.text_book_desc_daily_pic);

        errorLayout = view.findViewById(R.id.layout_error);
        errorImageView = view.findViewById(R.id.image_error);
        errorText = view.findViewById(R.id.text_error);
        retryText = view.findViewById(R.id.text_retry);

        dailyPicMainLayout = view.findViewById(R.id.layout_main_daily_pic);
        trendingMainLayout = view.findViewById(R.id.layout_main_trending);
        newContentMainLayout = view.findViewById(R.id.layout_main_new_content);
        editorChoiceMainLayout = view.findViewById(R.id.layout_main_editor_choice);
        forYouMainLayout = view.findViewById(R.id.layout_main_for_you);

        imageProgressBar = view.findViewById(R.id.progressBar);
        homeProgressBar = view.findViewById(R.id.progress_bar_home);

        TrunoBoldTextView trendingTitle = view.findViewById(R.id.text_trending);
        TrunoBoldTextView newTitle = view.findViewById(R.id.text_new);
        TrunoBoldTextView editorTitle = view.findViewById(R.id.text_editor);
        TrunoBoldTextView forYouTitle = view.findViewById(R.id.text_for_you);

        // OR-ing in the underline flag keeps whatever paint flags the title views already had
        // rather than replacing them.
        trendingTitle.setPaintFlags(trendingTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        newTitle.setPaintFlags(newTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        editorTitle.setPaintFlags(editorTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forYouTitle.setPaintFlags(forYouTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // All four "more" links open the same TrendingActivity, and only the title string and the
        // "type" extra tell them apart: "1" trending, "2" new, "3" editor's choice, "4" for you.
        View trendingTextView = view.findViewById(R.id.text_more_trending);
        trendingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity != null) {
                    activity.startActivity(new Intent(activity, TrendingActivity.class).putExtra("title",
                            activity.getString(R.string.trending)).putExtra("type", "1"));
                    // Called right after startActivity so the custom enter and exit animations
                    // replace the default transition for this launch.
                    activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });

        View newTextView = view.findViewById(R.id.layout_new_text);
        newTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity != null) {
                    activity.startActivity(new Intent(activity, TrendingActivity.class).putExtra("title",
                            activity.getString(R.string.new_text)).putExtra("type", "2"));
                    activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });

        View editorChoiceTextView = view.findViewById(R.id.layout_editor_choice);
        editorChoiceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity != null) {
                    activity.startActivity(new Intent(activity, TrendingActivity.class).putExtra("title",
                            activity.getString(R.string.editor_s_choice)).putExtra("type", "3"));
                    activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });

        View forYouTextView = view.findViewById(R.id.layout_for_you);
        forYouTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity != null) {
                    activity.startActivity(new Intent(activity, TrendingActivity.class).putExtra("title",
                            activity.getString(R.string.for_you)).putExtra("type", "4"));
                    activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });

        // These lists are local variables, so they reach later loads only by being passed to
        // getHomeContent and captured by the retry and refresh listeners.
        RecyclerView trendingRecyclerView = view.findViewById(R.id.recycle_trending);
        RecyclerView newContentRecyclerView = view.findViewById(R.id.recycle_new_Content);
        RecyclerView editorChoiceRecyclerView = view.findViewById(R.id.recycle_editor_choice);
        RecyclerView forYouRecyclerView = view.findViewById(R.id.recycle_for_you);

        // When offline at creation, no request is made and the error panel shows the no-connection
        // message instead.
        if (Common.isInternetConnected(activity)) {
            getHomeContent(trendingRecyclerView, newContentRecyclerView, editorChoiceRecyclerView,
                    forYouRecyclerView, true);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            errorImageView.setImageResource(R.drawable.no_wifi);
            errorText.setText(activity.getString(R.string.no_internet_connection_found));

            // The retry checks connectivity again; if the device is still offline the tap does
            // nothing and the panel stays as it is.
            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Common.isInternetConnected(activity)) {
                        getHomeContent(trendingRecyclerView, newContentRecyclerView, editorChoiceRecyclerView,
                                forYouRecyclerView, true);
                    }
                }
            });
        }

        // Reloads the feed whenever a local broadcast with Constants.REFRESH_HOME_ADAPTER arrives,
        // without the loading overlay, until the view is destroyed.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                getHomeContent(trendingRecyclerView, newContentRecyclerView, editorChoiceRecyclerView,
                        forYouRecyclerView, false);
            }
        };
        // Registered even when the first load was skipped for lack of a connection, so a later
        // refresh broadcast can still fill the screen.
        IntentFilter intentFilter = new IntentFilter(Constants.REFRESH_HOME_ADAPTER);
        // A new receiver is created and registered on every view creation, so the unregister in
        // onDestroyView must run once per view to keep them paired.
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                refreshReceiver,
                intentFilter
        );

        return view;
    }

    /**
     * Drops this view's receiver, so a refresh broadcast that arrives after the view is gone no
     * longer triggers getHomeContent against its old views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
    }

    /**
     * Requests the home feed for the stored user and renders it into the bound views and the four
     * given lists. When showAnim is true (first load and retries), the loading overlay is shown.
     * When it is false (refresh broadcast), the old content stays visible until the response
     * replaces it.
     */
    void getHomeContent(RecyclerView trendingRecyclerView, RecyclerView newContentRecyclerView,
                        RecyclerView editorChoiceRecyclerView, RecyclerView forYouRecyclerView,
                        boolean showAnim) {

        if (showAnim) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // Touches on the whole window are blocked whatever showAnim is, so a silent refresh also
        // locks input. Only onResponse and onFailure clear the flag again.
        if (activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        // The user id becomes the last path segment, giving WebServicePath + "get_home_content/" +
        // USER_ID.
        String USER_ID = PreferencesHandler.getStringPreference(activity, "USER_ID");

        // A fresh ApiService is created for each load, and the full request URL is assembled here
        // and passed whole to getHomeContent.
        Call<HomeContentResponse> getHomeContentResponseCall = ApiClient.getClient()
                .create(ApiService.class)
                .getHomeContent(Constants.WebServicePath.concat("get_home_content")
                        .concat("/").concat(USER_ID));

        getHomeContentResponseCall.enqueue(new Callback<HomeContentResponse>() {
            @Override
            public void onResponse(@NonNull Call<HomeContentResponse> call, @NonNull Response<HomeContentResponse> response) {

                // The overlay is hidden and input restored before any branch runs, so every
                // response outcome, including a null body, leaves the screen usable.
                loadingLayout.setVisibility(View.GONE);

                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }

                // Retrofit leaves body() null for non-2xx HTTP codes, so those responses end in
                // the no-content branch below rather than in the status check.
                HomeContentResponse homeContentResponse = response.body();

                if (homeContentResponse != null) {
                    // A false status means the server answered but declined the request. Its
                    // message is shown, and the sections keep whatever an earlier load put there.
                    if (homeContentResponse.isStatus()) {

                        // Any error from an earlier load is hidden, with or without a daily pick.
                        errorLayout.setVisibility(View.GONE);

                        if (homeContentResponse.getDailyPic() != null) {

                            dailyPicMainLayout.setVisibility(View.VISIBLE);

                            // The listener captures this response, so each successful load
                            // replaces it and a tap opens the latest pick. The id and the flags go
                            // out as strings via String.valueOf, and the chapter list as a Gson
                            // JSON string. The bare image name is sent twice, as book_image and
                            // cover_image, together with the three base URLs.
                            dailyPicMainLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    activity.startActivity(new Intent(activity, BookDetailsActivity.class)
                                            .putExtra("book_id", String.valueOf(homeContentResponse.getDailyPic().getBookId()))
                                            .putExtra("book_name", homeContentResponse.getDailyPic().getBookName())
                                            .putExtra("book_author", homeContentResponse.getDailyPic().getBookAuthor())
                                            .putExtra("book_short_desc", homeContentResponse.getDailyPic().getBookShortDescription())
                                            .putExtra("book_long_desc", homeContentResponse.getDailyPic().getBookFullDescription())
                                            .putExtra("book_image", homeContentResponse.getDailyPic().getBookImage())
                                            .putExtra("book_image_url", homeContentResponse.getBookImageUrl())
                                            .putExtra("chapter_image_url", homeContentResponse.getChapterImageUrl())
                                            .putExtra("chapter_audio_url", homeContentResponse.getChapterAudioUrl())
                                            .putExtra("cover_image", homeContentResponse.getDailyPic().getBookImage())
                                            .putExtra("is_fav", String.valueOf(homeContentResponse.getDailyPic().getIsFav()))
                                            .putExtra("is_high", String.valueOf(homeContentResponse.getDailyPic().getIsHighLight()))
                                            .putExtra("book_status", String.valueOf(homeContentResponse.getDailyPic().getBookStatus()))
                                            .putExtra("chapter_array", new Gson()
                                                    .toJson(homeContentResponse.getDailyPic().getChapterList())));
                                    activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                            });

                            // The image URL is the response's base URL followed by the file name:
                            // base "img/" and name "a.jpg" give "img/a.jpg". An empty or null name
                            // skips loading and shows the transparent logo.
                            if (!TextUtils.isEmpty(homeContentResponse.getDailyPic().getBookImage())) {
                                try {
                                    Picasso.get().load(homeContentResponse.getBookImageUrl()
                                            .concat(homeContentResponse.getDailyPic().getBookImage()))
                                            .into(dailyPicImage, new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    imageProgressBar.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    imageProgressBar.setVisibility(View.GONE);
                                                    dailyPicImage.setImageResource(R.drawable.logo_transparent_300);
                                                }
                                            });
                                } catch (Exception e) {
                                    // Catches exceptions thrown while the request is being built
                                    // on this thread; load errors instead arrive in onError. Both
                                    // paths end with the same logo fallback.
                                    e.printStackTrace();
                                    imageProgressBar.setVisibility(View.GONE);
                                    dailyPicImage.setImageResource(R.drawable.logo_transparent_300);
                                }
                            } else {
                                imageProgressBar.setVisibility(View.GONE);
                                dailyPicImage.setImageResource(R.drawable.logo_transparent_300);
                            }

                            // Each text view is hidden when its field is null or empty, since
                            // TextUtils.isEmpty treats both alike. It is shown again otherwise, so
                            // a view hidden by an earlier load comes back.
                            if (!TextUtils.isEmpty(homeContentResponse.getDailyPic().getBookName())) {
                                bookNameText.setVisibility(View.VISIBLE);
                                bookNameText.setText(homeContentResponse.getDailyPic().getBookName());
                            } else {
                                bookNameText.setVisibility(View.GONE);
                            }

                            if (!TextUtils.isEmpty(homeContentResponse.getDailyPic().getBookAuthor())) {
                                bookAuthorText.setVisibility(View.VISIBLE);
                                bookAuthorText.setText(homeContentResponse.getDailyPic().getBookAuthor());
                            } else {
                                bookAuthorText.setVisibility(View.GONE);
                            }

                            if (!TextUtils.isEmpty(homeContentResponse.getDailyPic().getBookShortDescription())) {
                                bookDescText.setVisibility(View.VISIBLE);
                                // The short description is parsed as HTML, so markup in it is
                                // rendered rather than shown as tags.
                                bookDescText.setText(Html.fromHtml(homeContentResponse.getDailyPic().getBookShortDescription()));
                            } else {
                                bookDescText.setVisibility(View.GONE);
                            }
                        } else {
                            // Without a daily pick the card is hidden and the image reset to the
                            // logo, so an earlier pick does not linger behind it.
                            dailyPicMainLayout.setVisibility(View.GONE);
                            imageProgressBar.setVisibility(View.GONE);
                            dailyPicImage.setImageResource(R.drawable.logo_transparent_300);
                        }

                        // All four sections follow one pattern. A non-null, non-empty list shows
                        // the section with a new horizontal layout manager and a new adapter built
                        // from the list, the three base URLs and homeProgressBar. Otherwise the
                        // section is hidden and its adapter set to null, so items from an earlier
                        // load are not kept.
                        if (homeContentResponse.getTrendingList() != null && !homeContentResponse.getTrendingList().isEmpty()) {

                            trendingMainLayout.setVisibility(View.VISIBLE);
                            trendingRecyclerView.setLayoutManager(new LinearLayoutManager(activity,
                                    LinearLayoutManager.HORIZONTAL, false));
                            trendingAdapter = new HomeContentAdapter(activity, homeContentResponse.getTrendingList(),
                                    homeContentResponse.getBookImageUrl(), homeContentResponse.getChapterImageUrl(),
                                    homeContentResponse.getChapterAudioUrl(), homeProgressBar);
                            trendingRecyclerView.setAdapter(trendingAdapter);
                            trendingAdapter.notifyDataSetChanged();
                        } else {
                            trendingMainLayout.setVisibility(View.GONE);
                            trendingRecyclerView.setAdapter(null);
                        }

                        // Same pattern as trending, for the new book list and its section.
                        if (homeContentResponse.getNewBookList() != null && !homeContentResponse.getNewBookList().isEmpty()) {

                            newContentMainLayout.setVisibility(View.VISIBLE);
                            newContentRecyclerView.setLayoutManager(new LinearLayoutManager(activity,
                                    LinearLayoutManager.HORIZONTAL, false));
                            newContentAdapter = new HomeContentAdapter(activity, homeContentResponse.getNewBookList(),
                                    homeContentResponse.getBookImageUrl(), homeContentResponse.getChapterImageUrl(),
                                    homeContentResponse.getChapterAudioUrl(), homeProgressBar);
                            newContentRecyclerView.setAdapter(newContentAdapter);
                            newContentAdapter.notifyDataSetChanged();
                        } else {
                            newContentMainLayout.setVisibility(View.GONE);
                            newContentRecyclerView.setAdapter(null);
                        }

                        // Same pattern, for the editor's choice list.
                        if (homeContentResponse.getEditorChoiceList() != null && !homeContentResponse.getEditorChoiceList().isEmpty()) {

                            editorChoiceMainLayout.setVisibility(View.VISIBLE);
                            editorChoiceRecyclerView.setLayoutManager(new LinearLayoutManager(activity,
                                    LinearLayoutManager.HORIZONTAL, false));
                            editorChoiceAdapter = new HomeContentAdapter(activity, homeContentResponse.getEditorChoiceList(),
                                    homeContentResponse.getBookImageUrl(), homeContentResponse.getChapterImageUrl(),
                                    homeContentResponse.getChapterAudioUrl(), homeProgressBar);
                            editorChoiceRecyclerView.setAdapter(editorChoiceAdapter);
                            editorChoiceAdapter.notifyDataSetChanged();
                        } else {
                            editorChoiceMainLayout.setVisibility(View.GONE);
                            editorChoiceRecyclerView.setAdapter(null);
                        }

                        // Same pattern, for the for-you list.
                        if (homeContentResponse.getForYouList() != null && !homeContentResponse.getForYouList().isEmpty()) {

                            forYouMainLayout.setVisibility(View.VISIBLE);
                            forYouRecyclerView.setLayoutManager(new LinearLayoutManager(activity,
                                    LinearLayoutManager.HORIZONTAL, false));
                            forYouAdapter = new HomeContentAdapter(activity, homeContentResponse.getForYouList(),
                                    homeContentResponse.getBookImageUrl(), homeContentResponse.getChapterImageUrl(),
                                    homeContentResponse.getChapterAudioUrl(), homeProgressBar);
                            forYouRecyclerView.setAdapter(forYouAdapter);
                            forYouAdapter.notifyDataSetChanged();
                        } else {
                            forYouMainLayout.setVisibility(View.GONE);
                            forYouRecyclerView.setAdapter(null);
                        }
                    } else {
                        // Server-declined result: the warning image with the server's own message,
                        // which may differ from load to load.
                        errorLayout.setVisibility(View.VISIBLE);
                        errorImageView.setImageResource(R.drawable.warning);
                        errorText.setText(homeContentResponse.getMessage());

                        // Each error path sets its own retry listener, replacing whichever was set
                        // before. Every one re-checks connectivity and reloads with the overlay.
                        retryText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (Common.isInternetConnected(activity)) {
                                    getHomeContent(trendingRecyclerView, newContentRecyclerView, editorChoiceRecyclerView,
                                            forYouRecyclerView, true);
                                }
                            }
                        });
                    }
                } else {
                    // A null body, such as from an HTTP error status, shows a fixed no-content
                    // message because there is no server text to display.
                    errorLayout.setVisibility(View.VISIBLE);
                    errorImageView.setImageResource(R.drawable.warning);
                    errorText.setText(activity.getString(R.string.no_content_found_server));

                    retryText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (Common.isInternetConnected(activity)) {
                                getHomeContent(trendingRecyclerView, newContentRecyclerView, editorChoiceRecyclerView,
                                        forYouRecyclerView, true);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(@NonNull Call<HomeContentResponse> call, @NonNull Throwable t) {

                // A transport failure undoes the loading state and, like a null body, shows an
                // error with a retry.
                loadingLayout.setVisibility(View.GONE);

                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }

                errorLayout.setVisibility(View.VISIBLE);
                errorImageView.setImageResource(R.drawable.warning);
                errorText.setText(activity.getString(R.string.server_error_occurred));

                // Same retry as the other error paths: with no connection the tap is ignored and
                // the server-error message stays.
                retryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Common.isInternetConnected(activity)) {
                            getHomeContent(trendingRecyclerView, newContentRecyclerView, editorChoiceRecyclerView,
                                    forYouRecyclerView, true);
                        }
                    }
                });
            }
        });
    }
}
