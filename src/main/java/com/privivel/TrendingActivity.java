/*
 * Shows a paged, vertically scrolling list of books fetched from the server, with the header text
 * taken from the launching intent's title extra. onCreate sets up the views and requests the first
 * page; a scroll listener asks for the next page whenever the last fully visible row is the last
 * one the current page count expects. getTrendingDetails appends each page's books to
 * finalBookList, which the adapter displays, and shows an error view with a retry action when a
 * load fails or returns nothing. start and end are shared between the scroll listener, the retry
 * actions and the request URL.
 */
package com.privivel;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privivel.adapters.TrendingBookAdapter;
import com.privivel.models.BookResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Common;
import com.privivel.utils.Constants;
import com.privivel.utils.LatoBoldTextView;
import com.privivel.utils.LatoRegularTextView;
import com.privivel.utils.PreferencesHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrendingActivity extends AppCompatActivity {

  Activity activity;

  RecyclerView trendingView;
  LinearLayoutManager linearLayoutManager;

  /**
   * bookList holds only the most recent page's response; finalBookList accumulates every page
   * loaded so far and is the list the adapter shows.
   */
  List<BookResponse.Book> bookList, finalBookList;
  TrendingBookAdapter bookAdapter;

  ProgressBar progressBar;
  ConstraintLayout loadingLayout;

  LinearLayout errorLayout;
  ImageView errorImageView;
  LatoRegularTextView errorText;
  LatoBoldTextView retryText;

  /**
   * start is the page index sent to the server and end the number of rows expected once that page
   * is loaded, ten per page: page 0 gives end 10, page 1 gives end 20.
   */
  int start = 0, end = 10;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_trending);

    Toolbar toolBar = findViewById(R.id.toolBar);
    toolBar.setTitle("");
    setSupportActionBar(toolBar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    activity = this;

    ((LatoRegularTextView) findViewById(R.id.text_header)).setText(getIntent().getStringExtra("title"));

    progressBar = findViewById(R.id.progressBar);

    loadingLayout = findViewById(R.id.layout_loading);

    trendingView = findViewById(R.id.recycle_trending_details);
    linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
    trendingView.setLayoutManager(linearLayoutManager);

    errorLayout = findViewById(R.id.layout_error);
    errorImageView = findViewById(R.id.image_error);
    errorText = findViewById(R.id.text_error);
    retryText = findViewById(R.id.text_retry);

    bookList = new ArrayList<>();
    finalBookList = new ArrayList<>();

    if (Common.isInternetConnected(activity)) {
      getTrendingDetails(false);
    } else {
      Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
    }

    trendingView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Paging fires when the row at index end - 1 becomes fully visible. With end 10, seeing
        // row 9 moves to start 1 and end 20 and loads page 1; the next load needs row 19. Because
        // end grows before the request, further scrolling over row 9 does not repeat it. A page
        // shorter than ten rows never reaches end - 1, so paging stops there.
        if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == end - 1) {
          if (Common.isInternetConnected(activity)) {

            start++;
            end = end + 10;

            getTrendingDetails(true);
          }
        }
      }
    });
  }

  /**
   * isAdapterRefresh is false only for the first load from onCreate; paging and retries pass true,
   * which decides whether results go to an existing adapter and whether an error replaces the
   * list.
   */
  void getTrendingDetails(boolean isAdapterRefresh) {
    loadingLayout.setVisibility(View.VISIBLE);
    // FLAG_NOT_TOUCHABLE makes the window ignore touches while the request is in flight, so no
    // taps or scrolls start overlapping loads; each callback clears it.
    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    // The request is made only when the launching intent carries a type extra. The path is
    // WebServicePath followed by get_other_book/USER_ID/start/type, so the page index travels in
    // the URL; for start 2 it ends in /2/ followed by the type.
    if (getIntent().getStringExtra("type") != null) {
      Call<BookResponse> bookResponseCall = ApiClient.getClient().create(ApiService.class).getBookDetails(Constants.WebServicePath.concat("get_other_book").concat("/").concat(PreferencesHandler.getStringPreference(activity, "USER_ID")).concat("/").concat(String.valueOf(start)).concat("/").concat(getIntent().getStringExtra("type")));
      bookResponseCall.enqueue(new Callback<BookResponse>() {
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
                trendingView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);

                // Clearing bookList empties the previous page's list before the new response list
                // replaces it; finalBookList keeps those books because addAll copied the
                // references into it earlier.
                bookList.clear();
                bookList = bookResponse.getBookList();

                finalBookList.addAll(bookList);

                // A retry after a failed first load has no adapter yet
                if (isAdapterRefresh && bookAdapter != null) {
                  bookAdapter.updateData(finalBookList);
                  bookAdapter.notifyDataSetChanged();
                } else {
                  // A new adapter takes the image and audio base URLs from the response that
                  // created it, plus the shared progressBar; later pages only hand it the grown
                  // list.
                  bookAdapter = new TrendingBookAdapter(activity, finalBookList, bookResponse.getBookImageUrl(), bookResponse.getChapterImageUrl(), bookResponse.getChapterAudioUrl(), progressBar);
                  trendingView.setAdapter(bookAdapter);
                  bookAdapter.notifyDataSetChanged();
                }
              } else {
                // For paging and retry loads, an empty or refused result leaves the list already
                // shown untouched. The error view appears for it only on the first load.
                if (!isAdapterRefresh) {
                  trendingView.setVisibility(View.GONE);
                  errorLayout.setVisibility(View.VISIBLE);
                  errorImageView.setImageResource(R.drawable.warning);
                  errorText.setText(activity.getString(R.string.no_book_found));
                  retryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      if (Common.isInternetConnected(activity)) {
                        // Resetting start to 0 repeats the first page; this listener is set only
                        // after a first load that returned nothing, so finalBookList is still
                        // empty and no books are doubled.
                        start = 0;
                        getTrendingDetails(true);
                      }
                    }
                  });
                }
              }
            } else {
              if (!isAdapterRefresh) {
                trendingView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorImageView.setImageResource(R.drawable.warning);
                errorText.setText(bookResponse.getMessage());
                retryText.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    if (Common.isInternetConnected(activity)) {
                      start = 0;
                      getTrendingDetails(true);
                    }
                  }
                });
              }
            }
          } else {
            if (!isAdapterRefresh) {
              trendingView.setVisibility(View.GONE);
              errorLayout.setVisibility(View.VISIBLE);
              errorImageView.setImageResource(R.drawable.warning);
              errorText.setText(activity.getString(R.string.no_book_found));
              retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  if (Common.isInternetConnected(activity)) {
                    start = 0;
                    getTrendingDetails(true);
                  }
                }
              });
            }
          }
        }

        @Override
        public void onFailure(@NonNull Call<BookResponse> call, @NonNull Throwable t) {
          loadingLayout.setVisibility(View.GONE);
          activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

          if (!isAdapterRefresh) {
            trendingView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorImageView.setImageResource(R.drawable.warning);
            errorText.setText(activity.getString(R.string.no_book_found));
            retryText.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (Common.isInternetConnected(activity)) {
                  // Both counters go back to their first-page values, so paging restarts from page
                  // 0 once the retry succeeds.
                  start = 0;
                  end = 10;
                  getTrendingDetails(true);
                }
              }
            });
          } else {
            // A failed page keeps the rows shown, with the error view below them; retry asks for
            // the same page again.
            errorLayout.setVisibility(View.VISIBLE);
            errorImageView.setImageResource(R.drawable.warning);
            errorText.setText(activity.getString(R.string.server_error_occurred));
            retryText.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (Common.isInternetConnected(activity)) {
                  getTrendingDetails(true);
                }
              }
            });
          }
        }
      });
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Rebinds the rows whenever the screen returns to the foreground; before the first successful
    // load there is no adapter, so nothing is done.
    if (bookAdapter != null) {
      bookAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow, enabled in onCreate, is handled as the back button.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }
}
