/*
 * Shows the user's library books as cards and runs the per-book actions from each card's overflow
 * menu. onBindViewHolder fills a row from bookList, loads the cover with Picasso, and opens
 * BookDetailsActivity on a tap, passing every book field and base URL as intent extras. The
 * overflow menu offers adding or removing a favourite, chosen from the book's isFav flag, plus
 * finish and delete items that both lead to a confirmation and a status-3 request. Each request is
 * sent with Retrofit's enqueue. When a call succeeds, its callback changes the shared bookList at
 * the position captured at tap time and then calls notifyDataSetChanged. While the favourite calls
 * are pending, touches on the window are blocked; while the finish call is pending, the host's
 * loadingLayout is shown instead.
 */
package com.privivel.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.privivel.BookDetailsActivity;
import com.privivel.R;
import com.privivel.models.BookResponse;
import com.privivel.models.CommonResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Common;
import com.privivel.utils.LatoBoldTextView;
import com.privivel.utils.LatoRegularTextView;
import com.privivel.utils.PreferencesHandler;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LibraryBookAdapter extends RecyclerView.Adapter<LibraryBookAdapter.BookHolder> {

    /**
     * The constructor stores the caller's list object itself, not a copy. The favourite and finish
     * callbacks change it in place with setIsFav and remove, so the host sees the same changes.
     */
    private List<BookResponse.Book> bookList;
    private Activity activity;
    /**
     * bookImageUrl is joined straight onto each book's image name and is also forwarded to the
     * details screen. The two chapter URLs are only forwarded as extras and are never used for
     * loading here.
     */
    private String bookImageUrl, chapterAudioUrl, chapterImageUrl;
    /**
     * Shown while a finish request is in flight. finishReadingBook uses it without a null check,
     * so the host must pass a real view.
     */
    private ConstraintLayout loadingLayout;

    public LibraryBookAdapter(Activity activity, List<BookResponse.Book> bookList, String bookImageUrl, String chapterImageUrl, String chapterAudioUrl, ConstraintLayout loadingLayout) {
        this.activity = activity;
        this.bookList = bookList;
        this.bookImageUrl = bookImageUrl;
        this.chapterAudioUrl = chapterAudioUrl;
        this.chapterImageUrl = chapterImageUrl;
        this.loadingLayout = loadingLayout;
    }

    @NonNull
    @Override
    public BookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's params resolve against it.
        return new BookHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.container_library_book, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final BookHolder bookHolder, int position) {
        // The book is looked up through getAdapterPosition rather than the position argument. A
        // cover load starts only when the image name is non-null and non-empty; otherwise the row
        // falls back to the logo at once.
        if (bookList.get(bookHolder.getAdapterPosition()).getBookImage() != null && !bookList.get(bookHolder.getAdapterPosition()).getBookImage().isEmpty()) {
            try {
                // concat adds no separator, so the base must end with whatever the name needs: a
                // base "B/" with the name "x.png" gives "B/x.png". The callback hides the spinner
                // on success and swaps in the logo on error.
                Picasso.get().load(bookImageUrl.concat(bookList.get(bookHolder.getAdapterPosition()).getBookImage())).into(bookHolder.bookImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        bookHolder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        bookHolder.bookImage.setImageResource(R.drawable.logo_transparent_300);
                        bookHolder.progressBar.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                // Handles exceptions thrown while the load is being set up, leaving the row in the
                // same logo-and-no-spinner state as onError.
                e.printStackTrace();
                bookHolder.bookImage.setImageResource(R.drawable.logo_transparent_300);
                bookHolder.progressBar.setVisibility(View.GONE);
            }
        } else {
            // A recycled row may still have a load for its previous book pending.
            Picasso.get().cancelRequest(bookHolder.bookImage);
            bookHolder.bookImage.setImageResource(R.drawable.logo_transparent_300);
            bookHolder.progressBar.setVisibility(View.GONE);
        }
        // Every text view is set on every bind, because a recycled holder still shows the previous
        // book's text until it is overwritten.
        bookHolder.authorNameText.setText(bookList.get(bookHolder.getAdapterPosition()).getBookAuthor());
        bookHolder.bookNameText.setText(bookList.get(bookHolder.getAdapterPosition()).getBookName());
        bookHolder.bookDescriptionText.setText(bookList.get(bookHolder.getAdapterPosition()).getBookShortDescription());

        bookHolder.bookCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so the book sent matches the row's
                // current place in the list. Numeric fields become strings via String.valueOf, so
                // an isFav of 1 arrives as "1". The chapter list is sent as a Gson JSON string,
                // for the details screen to parse back.
                activity.startActivity(new Intent(activity, BookDetailsActivity.class).putExtra("book_id", String.valueOf(bookList.get(bookHolder.getAdapterPosition()).getBookId())).putExtra("book_name", bookList.get(bookHolder.getAdapterPosition()).getBookName()).putExtra("book_author", bookList.get(bookHolder.getAdapterPosition()).getBookAuthor()).putExtra("book_short_desc", bookList.get(bookHolder.getAdapterPosition()).getBookShortDescription()).putExtra("book_long_desc", bookList.get(bookHolder.getAdapterPosition()).getBookLongDescription()).putExtra("book_image", bookList.get(bookHolder.getAdapterPosition()).getBookImage()).putExtra("book_image_url", bookImageUrl).putExtra("chapter_image_url", chapterImageUrl).putExtra("chapter_audio_url", chapterAudioUrl).putExtra("cover_image", bookList.get(bookHolder.getAdapterPosition()).getCoverImage()).putExtra("is_fav", String.valueOf(bookList.get(bookHolder.getAdapterPosition()).getIsFav())).putExtra("is_high", String.valueOf(bookList.get(bookHolder.getAdapterPosition()).getIsHighLight())).putExtra("chapter_array", new Gson().toJson(bookList.get(bookHolder.getAdapterPosition()).getChapterList())));
                // Called right after startActivity so that the custom enter and exit animations
                // apply to this transition.
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        // The menu variant is fixed when the row is bound: isFav 0 shows only "add favourite", and
        // any other value shows only "remove". After a favourite change, the callbacks call
        // notifyDataSetChanged, which rebinds the row and swaps the listener to the other variant.
        if (bookList.get(bookHolder.getAdapterPosition()).getIsFav() == 0) {
            bookHolder.moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new PopupMenu is built on every tap, so the item visibility set below
                    // never carries over between rows.
                    PopupMenu popupMenu = new PopupMenu(activity, bookHolder.moreImage);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_library, popupMenu.getMenu());
                    MenuItem addFavMenu = popupMenu.getMenu().findItem(R.id.book_add_fav);
                    MenuItem delFavMenu = popupMenu.getMenu().findItem(R.id.book_delete_fav);

                    addFavMenu.setVisible(true);
                    delFavMenu.setVisible(false);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.book_add_fav) {
                                if (Common.isInternetConnected(activity)) {
                                    HashMap<String, String> map = new HashMap<>();
                                    // The request body uses the keys fb_book_id and fb_user_id.
                                    // The user id comes from the "USER_ID" preference.
                                    map.put("fb_book_id", String.valueOf(bookList.get(bookHolder.getAdapterPosition()).getBookId()));
                                    map.put("fb_user_id", PreferencesHandler.getStringPreference(activity, "USER_ID"));
                                    // The adapter position is captured now; the response callback
                                    // later indexes bookList with this value, not with the row's
                                    // position at response time.
                                    addFavourite(map, bookList, bookHolder.getAdapterPosition());
                                } else {
                                    Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
                                }
                            } else if (item.getItemId() == R.id.book_finish || item.getItemId() == R.id.delete_book) {
                                confirmFinish(bookHolder);
                            }
                            // Returning true marks any chosen item as handled, including items
                            // that match none of the branches.
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
        } else {
            bookHolder.moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirror of the branch above for books already marked as favourites; only
                    // "remove favourite" is shown and sent.
                    PopupMenu popupMenu = new PopupMenu(activity, bookHolder.moreImage);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_library, popupMenu.getMenu());

                    MenuItem addFavMenu = popupMenu.getMenu().findItem(R.id.book_add_fav);
                    MenuItem delFavMenu = popupMenu.getMenu().findItem(R.id.book_delete_fav);

                    addFavMenu.setVisible(false);
                    delFavMenu.setVisible(true);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.book_delete_fav) {
                                if (Common.isInternetConnected(activity)) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("fb_book_id", String.valueOf(bookList.get(bookHolder.getAdapterPosition()).getBookId()));
                                    map.put("fb_user_id", PreferencesHandler.getStringPreference(activity, "USER_ID"));
                                    // The same two keys as adding; removeFavourite sets isFav back
                                    // to 0 when the server reports success.
                                    removeFavourite(map, bookList, bookHolder.getAdapterPosition());
                                } else {
                                    Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
                                }
                            } else if (item.getItemId() == R.id.book_finish || item.getItemId() == R.id.delete_book) {
                                confirmFinish(bookHolder);
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
        }
    }

    /**
     * Asks before marking the row's book finished (status 3); the menu of either variant calls it.
     */
    private void confirmFinish(final BookHolder bookHolder) {
        // One listener serves both buttons. Only BUTTON_POSITIVE triggers work; "No" just lets the
        // dialog close.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (Common.isInternetConnected(activity)) {
                        HashMap<String, String> finishBookMap = new HashMap<>();
                        finishBookMap.put("user_id", PreferencesHandler.getStringPreference(activity, "USER_ID"));
                        // The book is looked up when "Yes" is pressed, using the row's position at
                        // that moment rather than at menu time.
                        finishBookMap.put("book_id", String.valueOf(bookList.get(bookHolder.getAdapterPosition()).getBookId()));
                        finishBookMap.put("status", "3");
                        // Status "3" is sent to the same endpoint used for starting and ending
                        // reading; on success the row is removed from the list.
                        finishReadingBook(finishBookMap, bookList, bookHolder.getAdapterPosition());
                    } else {
                        Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
                    }
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The builder creates and shows the dialog in one chain; nothing keeps a reference to it.
        builder.setMessage("Are you sure you want to finish book?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    @Override
    public int getItemCount() {
        // Follows the live list, so it drops by one after each successful finish removes a book.
        return bookList.size();
    }


    /**
     * Caches the row's views once in the constructor so that binding does no repeated findViewById
     * lookups.
     */
    class BookHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        ImageView moreImage, bookImage;
        LatoBoldTextView authorNameText, bookNameText;
        LatoRegularTextView bookDescriptionText;
        CardView bookCardView;

        BookHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            bookImage = itemView.findViewById(R.id.book_image);
            authorNameText = itemView.findViewById(R.id.text_book_author);
            bookNameText = itemView.findViewById(R.id.text_book_name);
            bookDescriptionText = itemView.findViewById(R.id.text_book_description);
            bookCardView = itemView.findViewById(R.id.card_book_list);
            moreImage = itemView.findViewById(R.id.image_more);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString();
        }
    }

    private void addFavourite(HashMap<String, String> map, final List<BookResponse.Book> bookList, final int position) {
        if (activity != null) {
            // Touches on the whole window are blocked until the response arrives, which stops a
            // second tap from sending a duplicate request. Each callback path clears the flag
            // again when the activity is non-null.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        ApiClient.getClient().create(ApiService.class).addToFavourite(map).enqueue(new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
                // Retrofit returns a null body for non-2xx responses, so those responses fall
                // through to the generic error toast below.
                CommonResponse commonResponse = response.body();
                if (commonResponse != null) {
                    Common.showToast(activity, commonResponse.getMessage());
                    if (commonResponse.isStatus()) {
                        // The local flag changes only when the server reports success.
                        // notifyDataSetChanged rebinds every row, so this row's menu switches to
                        // "remove favourite".
                        bookList.get(position).setIsFav(1);
                        notifyDataSetChanged();
                    }
                } else {
                    if (activity != null) {
                        Common.showToast(activity, activity.getString(R.string.error_add_fav));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Common.showToast(activity, activity.getString(R.string.error_add_fav));
                }
            }
        });
    }

    private void removeFavourite(HashMap<String, String> map, final List<BookResponse.Book> bookList, final int position) {
        if (activity != null) {
            // Uses the same touch-blocking pattern as addFavourite, cleared again in both
            // callbacks.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        ApiClient.getClient().create(ApiService.class).removeFromFavourite(map).enqueue(new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
                CommonResponse commonResponse = response.body();
                if (commonResponse != null) {
                    Common.showToast(activity, commonResponse.getMessage());
                    if (commonResponse.isStatus()) {
                        // Setting isFav to 0 and rebinding brings back the "add favourite" menu
                        // for this row.
                        bookList.get(position).setIsFav(0);
                        notifyDataSetChanged();
                    }
                } else {
                    if (activity != null) {
                        // Reports a failure with the same message resource that addFavourite uses.
                        Common.showToast(activity, activity.getString(R.string.error_add_fav));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Common.showToast(activity, activity.getString(R.string.error_add_fav));
                }
            }
        });
    }

    private void finishReadingBook(HashMap<String, String> map, final List<BookResponse.Book> bookList, final int position) {
        // Unlike the favourite calls, this one blocks interaction by showing the host's loading
        // overlay, which each callback hides again.
        loadingLayout.setVisibility(View.VISIBLE);
        ApiClient.getClient().create(ApiService.class).startEndReadBook(map).enqueue(new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                loadingLayout.setVisibility(View.GONE);
                CommonResponse commonResponse = response.body();
                if (commonResponse != null) {
                    Common.showToast(activity, commonResponse.getMessage());
                    if (commonResponse.isStatus()) {
                        // The book at the captured position is removed and the list redrawn. If it
                        // was the last book, for example a list of one where index 0 is removed
                        // and the size becomes 0, the screen is left through onBackPressed.
                        bookList.remove(position);
                        notifyDataSetChanged();
                        if (bookList.size() == 0) {
                            activity.onBackPressed();
                        }
                    }
                } else {
                    // A null body, for example from a non-2xx reply, keeps the row and shows the
                    // finish-error message.
                    Common.showToast(activity, activity.getString(R.string.error_book_finish));
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                // On a network failure the list is left unchanged, so the user can retry from the
                // same row.
                Common.showToast(activity, activity.getString(R.string.error_book_finish));
            }
        });
    }
}
