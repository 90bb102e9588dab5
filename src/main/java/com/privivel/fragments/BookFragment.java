/*
 * Shows the books of one category, given by the "category_id" argument, as a vertical list loaded
 * from the server one page at a time. onCreateView resets the paging state and asks for page 0,
 * and the scroll listener asks for the next page once the last expected row is fully visible. Each
 * page is appended to finalBookList, which the adapter is built on after the first page and
 * refreshed with afterwards. While a request runs, a loading view is shown and the window ignores
 * touches. A failed first load shows a message in place of the list.
 */
package com.privivel.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privivel.R;
import com.privivel.adapters.BookAdapter;
import com.privivel.models.BookResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Common;
import com.privivel.utils.Constants;
import com.privivel.utils.LatoRegularTextView;
import com.privivel.utils.PreferencesHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ALL")
public class BookFragment extends Fragment {

    Activity activity;
    ConstraintLayout loadingLayout;
    BookAdapter bookAdapter;
    RecyclerView bookView;
    LatoRegularTextView noBookFoundText;
    /**
     * This holds only the most recent page returned by the server and is replaced on each
     * successful page.
     */
    List<BookResponse.Book> bookList;
    /**
     * All pages received so far, in request order; this is the list the adapter shows.
     */
    List<BookResponse.Book> finalBookList;
    LinearLayoutManager linearLayoutManager;

    /**
     * start is the page index sent in the URL, and end is 10 times (start + 1), the row count
     * expected after that page. Example: once the second page starts loading, start is 1 and end
     * is 20.
     */
    int start = 0, end = 10;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_book, container, false);

        loadingLayout = view.findViewById(R.id.layout_loading);
        bookView = view.findViewById(R.id.recycle_book);
        linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        bookView.setLayoutManager(linearLayoutManager);
        noBookFoundText = view.findViewById(R.id.text_no_book_found);

        bookList = new ArrayList<>();
        finalBookList = new ArrayList<>();
        // These fields outlive the view when the fragment's view is recreated, so paging restarts
        // from page 0 with empty lists.
        start = 0;
        end = 10;
        if (Common.isInternetConnected(activity)) {
            getBookDetails(false);
        } else {
            // When offline, only a toast appears; nothing here retries the first load, and with no
            // rows the scroll listener never sends a request.
            Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
        }

        bookView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires when the last fully visible row is the final expected item, for example
                // position 9 while end is 10. If a page returns fewer than 10 books, that position
                // is never reached, and paging stops. start and end move before the request is
                // sent, so later scroll callbacks at the same position do not repeat it. A page that
                // fails or is refused moves them back, so scrolling there again retries it.
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == end - 1) {
                    // When offline, the counters are left as they are, so scrolling back to this
                    // row later tries again.
                    if (Common.isInternetConnected(activity)) {
                        start = start + 1;
                        end = end + 10;
                        getBookDetails(true);
                    }
                }
            }
        });

        return view;
    }

    void getBookDetails(boolean isAdapterRefresh) {
        // The loading view and the touch block are set before the call and undone first thing in
        // both onResponse and onFailure.
        loadingLayout.setVisibility(View.VISIBLE);
        if (activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        if (getArguments() != null && getArguments().getString("category_id") != null) {
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            // The request path is WebServicePath +
            // "books_by_categories/<category_id>/<start>/<USER_ID>", so start 0 asks for the first
            // page and start 1 for the next.
            apiService.getBookDetails(Constants.WebServicePath.concat("books_by_categories").concat("/").concat(getArguments().getString("category_id")).concat("/").concat(String.valueOf(start)).concat("/").concat(PreferencesHandler.getStringPreference(activity, "USER_ID"))).enqueue(new Callback<BookResponse>() {
                @Override
                public void onResponse(@NonNull Call<BookResponse> call, @NonNull Response<BookResponse> response) {
                    loadingLayout.setVisibility(View.GONE);
                    if (activity != null) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                    BookResponse bookResponse = response.body();
                    if (bookResponse != null) {
                        if (bookResponse.isStatus()) {
                            if (bookResponse.getBookList() != null && bookResponse.getBookList().size() > 0) {
                                bookView.setVisibility(View.VISIBLE);
                                noBookFoundText.setVisibility(View.GONE);
                                // This empties only the previous page's list, whose books were
                                // already copied into finalBookList, so earlier rows stay.
                                bookList.clear();
                                bookList = bookResponse.getBookList();
                                finalBookList.addAll(bookList);
                                // Later pages keep the adapter built on the first page, including
                                // the image and audio URLs from that first response.
                                if (isAdapterRefresh) {
                                    bookAdapter.updateData(finalBookList);
                                    bookAdapter.notifyDataSetChanged();
                                } else {
                                    bookAdapter = new BookAdapter(activity, finalBookList, bookResponse.getBookImageUrl(), bookResponse.getChapterImageUrl(), bookResponse.getChapterAudioUrl());
                                    bookView.setAdapter(bookAdapter);
                                    bookAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty later page changes nothing on screen and keeps start
                                // and end advanced. The list then holds fewer than end rows, so
                                // row end - 1 is never reached and no further page is requested.
                                if (!isAdapterRefresh) {
                                    bookView.setVisibility(View.GONE);
                                    noBookFoundText.setVisibility(View.VISIBLE);
                                    if (activity != null) {
                                        noBookFoundText.setText(activity.getString(R.string.no_book_available_in_this_category));
                                    }
                                }
                            }
                        } else {
                            // A false status on the first load shows the server's message in place
                            // of the list.
                            if (!isAdapterRefresh) {
                                bookView.setVisibility(View.GONE);
                                noBookFoundText.setVisibility(View.VISIBLE);
                                noBookFoundText.setText(bookResponse.getMessage());
                            } else {
                                // Example: a refused third page moves start from 2 back to 1 and
                                // end from 30 back to 20.
                                start = start - 1;
                                end = end - 10;
                            }
                        }
                    } else {
                        // Retrofit gives a null body for a non-2xx HTTP status, which is handled
                        // here like a failure.
                        if (!isAdapterRefresh) {
                            bookView.setVisibility(View.GONE);
                            noBookFoundText.setVisibility(View.VISIBLE);
                            if (activity != null) {
                                noBookFoundText.setText(activity.getString(R.string.no_book_available_in_this_category));
                            }
                        } else {
                            start = start - 1;
                            end = end - 10;
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BookResponse> call, @NonNull Throwable t) {
                    // This runs when no response arrived or the body could not be converted into a
                    // BookResponse.
                    loadingLayout.setVisibility(View.GONE);
                    if (activity != null) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                    if (!isAdapterRefresh) {
                        bookView.setVisibility(View.GONE);
                        noBookFoundText.setVisibility(View.VISIBLE);
                        if (activity != null) {
                            noBookFoundText.setText(activity.getString(R.string.no_book_available_in_this_category));
                        }
                    } else {
                        start = start - 1;
                        end = end - 10;
                    }
                }
            });
        }
    }

}
