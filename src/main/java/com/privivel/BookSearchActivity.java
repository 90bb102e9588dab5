/*
 * Lets the user search books by keyword and shows either the results or an error state on the same
 * screen. The search icon and the keyboard's search action run the same checks. With no connection
 * they swap the list for the offline error layout. With an empty field they show a toast.
 * Otherwise they hide the keyboard and call getSearchedBook, which shows the loading layout, sends
 * the keyword and the stored USER_ID preference through the Retrofit service, and then either
 * fills the RecyclerView with a BookAdapter or shows the error layout with a retry link that
 * repeats the search.
 */
package com.privivel;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privivel.adapters.BookAdapter;
import com.privivel.models.BookResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Common;
import com.privivel.utils.LatoBoldTextView;
import com.privivel.utils.LatoRegularEditText;
import com.privivel.utils.LatoRegularTextView;
import com.privivel.utils.PreferencesHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookSearchActivity extends AppCompatActivity {
    /**
     * Kept so the anonymous listeners and callbacks can reach the activity as a Context.
     */
    Activity activity;
    RecyclerView bookView;
    /**
     * errorLayout holds errorImageView, errorText and retryText; each failure path sets all three
     * and hides bookView.
     */
    LinearLayout errorLayout;
    ImageView errorImageView;
    LatoRegularTextView errorText;
    LatoBoldTextView retryText;
    LatoRegularEditText inputSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_search);
        activity = this;

        errorLayout = findViewById(R.id.layout_error);
        errorImageView = findViewById(R.id.image_error);
        errorText = findViewById(R.id.text_error);
        retryText = findViewById(R.id.text_retry);
        bookView = findViewById(R.id.recycle_book);
        inputSearch = findViewById(R.id.input_search);

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The connection check comes first, so with no connection the error layout appears even
        // when the field is empty; the keyword check runs only when connected.
        findViewById(R.id.image_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Common.isInternetConnected(activity)){
                    if (inputSearch.getText().toString().isEmpty()){
                        Common.showToast(activity,"Enter search keyword");
                    }else {
                        ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                        // The text is read again here, so the keyword sent is whatever the field
                        // holds at the moment of the tap.
                        getSearchedBook(inputSearch.getText().toString());
                    }
                }else{
                    bookView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorImageView.setImageResource(R.drawable.no_wifi);
                    errorText.setText(activity.getString(R.string.no_internet_connection_found));
                    // setOnClickListener replaces any earlier retry handler, so the link does what
                    // the latest error path set. This handler does nothing, and shows no toast,
                    // while still offline or while the field is empty.
                    retryText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (Common.isInternetConnected(activity) && !inputSearch.getText().toString().isEmpty()){
                                ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                                getSearchedBook(inputSearch.getText().toString());
                            }
                        }
                    });
                }
            }
        });

        // Handles the keyboard's search key with the same branches as the search icon. Returning
        // true consumes that action; any other action returns false, so the EditText's default
        // handling still runs.
        inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (Common.isInternetConnected(activity)){
                        if (inputSearch.getText().toString().isEmpty()){
                            Common.showToast(activity,"Enter search keyword");
                        }else {
                            ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                            getSearchedBook(inputSearch.getText().toString());
                        }
                    }else{
                        bookView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorImageView.setImageResource(R.drawable.no_wifi);
                        errorText.setText(activity.getString(R.string.no_internet_connection_found));
                        retryText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Common.isInternetConnected(activity) && !inputSearch.getText().toString().isEmpty()){
                                    ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                                    getSearchedBook(inputSearch.getText().toString());
                                }
                            }
                        });
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Starts an asynchronous search; the loading layout stays visible until onResponse or
     * onFailure hides it. Each call builds a new ApiService and Call, so repeated taps send
     * separate requests and each response redraws the views when it arrives. Retrofit delivers
     * these callbacks on Android's main thread, which is why they can touch views directly.
     */
    void getSearchedBook(String searchKey) {
        findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);

        ApiService apiInterface = ApiClient.getClient().create(ApiService.class);
        // The user id comes from the USER_ID string preference, and the keyword is passed
        // untrimmed, so a field holding only spaces passes the empty check and is sent.
        Call<BookResponse> call = apiInterface.getSearchedBook(PreferencesHandler.getStringPreference(activity, "USER_ID"),searchKey);
        call.enqueue(new Callback<BookResponse>() {
            @Override
            public void onResponse(@NonNull Call<BookResponse> call, @NonNull Response<BookResponse> response) {
                findViewById(R.id.layout_loading).setVisibility(View.GONE);

                // Retrofit gives a null body when the response is unsuccessful or has no content;
                // that case falls to the no_book_found branch at the end rather than to a server
                // message.
                BookResponse bookResponse = response.body();
                if (bookResponse != null) {
                    // A body has three outcomes: status true with a non-empty list shows results,
                    // status true with a null or empty list shows no_book_found, and status false
                    // shows the server's own message.
                    if (bookResponse.isStatus()){
                        if (bookResponse.getBookList() != null && bookResponse.getBookList().size() > 0){
                            bookView.setVisibility(View.VISIBLE);
                            errorLayout.setVisibility(View.GONE);
                            // A fresh layout manager and adapter are set on every successful
                            // search, so the previous results are replaced, not merged. The
                            // adapter receives the list plus the three base URLs from the
                            // response.
                            bookView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                            BookAdapter adapter = new BookAdapter(activity, bookResponse.getBookList(), bookResponse.getBookImageUrl(), bookResponse.getChapterImageUrl(), bookResponse.getChapterAudioUrl());
                            bookView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }else {
                            bookView.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            errorImageView.setImageResource(R.drawable.warning);
                            errorText.setText(activity.getString(R.string.no_book_found));
                            retryText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (Common.isInternetConnected(activity) && !inputSearch.getText().toString().isEmpty()){
                                        // Retries set from the response paths call getSearchedBook
                                        // directly and do not hide the keyboard first.
                                        getSearchedBook(inputSearch.getText().toString());
                                    }
                                }
                            });
                        }
                    }else{
                        bookView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorImageView.setImageResource(R.drawable.warning);
                        // Shows whatever message text the server returned along with status false.
                        errorText.setText(bookResponse.getMessage());
                        retryText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Common.isInternetConnected(activity) && !inputSearch.getText().toString().isEmpty()){
                                    getSearchedBook(inputSearch.getText().toString());
                                }
                            }
                        });
                    }
                } else {
                    bookView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorImageView.setImageResource(R.drawable.warning);
                    errorText.setText(activity.getString(R.string.no_book_found));
                    retryText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (Common.isInternetConnected(activity) && !inputSearch.getText().toString().isEmpty()){
                                getSearchedBook(inputSearch.getText().toString());
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(@NonNull Call<BookResponse> call, @NonNull Throwable t) {
                // A failed call replaces the list with the error layout and its retry link.
                findViewById(R.id.layout_loading).setVisibility(View.GONE);
                bookView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorImageView.setImageResource(R.drawable.warning);
                // A transport failure shows server_error_occurred, which differs from the
                // no_book_found text used for null bodies and empty lists.
                errorText.setText(activity.getString(R.string.server_error_occurred));
                retryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Common.isInternetConnected(activity) && !inputSearch.getText().toString().isEmpty()){
                            getSearchedBook(inputSearch.getText().toString());
                        }
                    }
                });
            }
        });
    }
}
