/*
 * Lists the user's favourite books with cover, author and name in a RecyclerView. Tapping a row
 * opens BookDetailsActivity and passes the book's fields, the three base URLs and its chapters as
 * JSON. Tapping the heart sends a remove request; on success the row is dropped from the list and
 * the list is rebound. While a request runs the window ignores touches. On each bind the shared
 * Constants.favouriteChanges list can override the book's isFav value and its icon, keeping this
 * list in step with changes made on other screens.
 */
package com.privivel.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privivel.BookDetailsActivity;
import com.privivel.R;
import com.privivel.models.BookResponse;
import com.privivel.models.CommonResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Common;
import com.privivel.utils.Constants;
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

/*
 * Favourite Adapter lists the user's favourite books and lets them be removed from favourites*/
public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.BookHolder> {

    /**
     * Used for the window flags, toasts and starting the detail screen; each network callback
     * checks it for null before touching the window.
     */
    private Activity activity;
    /**
     * The adapter reads and removes entries in this list directly, so the caller's list changes
     * too.
     */
    private List<BookResponse.Book> bookList;
    /**
     * bookImageUrl is the prefix for cover file names. The chapter URLs are only passed on to the
     * detail screen.
     */
    private String bookImageUrl, chapterImageUrl, chapterAudioUrl;

    public FavoriteAdapter(Activity activity, List<BookResponse.Book> bookList, String bookImageUrl,
                           String chapterImageUrl, String chapterAudioUrl) {
        this.activity = activity;
        this.bookList = bookList;
        this.bookImageUrl = bookImageUrl;
        this.chapterAudioUrl = chapterAudioUrl;
        this.chapterImageUrl = chapterImageUrl;
    }

    @NonNull
    @Override
    public BookHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new BookHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.container_my_book, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BookHolder bookHolder, int i) {
        // A null or empty cover name, a failed load, or an exception from Picasso all show the
        // bundled logo and hide the spinner.
        if (bookList.get(bookHolder.getAdapterPosition()).getBookImage() != null &&
                !bookList.get(bookHolder.getAdapterPosition()).getBookImage().isEmpty()) {
            try {
                // The cover URL is the base URL with the book's file name appended.
                Picasso.get().load(bookImageUrl.concat(bookList.get(bookHolder.getAdapterPosition()).getBookImage())).into(bookHolder.bookImage,
                        new Callback() {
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
                e.printStackTrace();
                bookHolder.bookImage.setImageResource(R.drawable.logo_transparent_300);
                bookHolder.progressBar.setVisibility(View.GONE);
            }
        } else {
            bookHolder.bookImage.setImageResource(R.drawable.logo_transparent_300);
            bookHolder.progressBar.setVisibility(View.GONE);
        }
        bookHolder.authorNameText.setText(bookList.get(bookHolder.getAdapterPosition()).getBookAuthor());
        bookHolder.bookNameText.setText(bookList.get(bookHolder.getAdapterPosition()).getBookName());

        bookHolder.bookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is tapped, not when it is bound, so the extras
                // match the row's current book. Numeric ids and flags are sent as strings, and the
                // chapter list is serialized with Gson into "chapter_array".
                activity.startActivity(new Intent(activity, BookDetailsActivity.class)
                        .putExtra("book_id", String.valueOf(bookList.get(bookHolder.getAdapterPosition()).getBookId()))
                        .putExtra("book_name", bookList.get(bookHolder.getAdapterPosition()).getBookName())
                        .putExtra("book_author", bookList.get(bookHolder.getAdapterPosition()).getBookAuthor())
                        .putExtra("book_short_desc", bookList.get(bookHolder.getAdapterPosition()).getBookShortDescription())
                        .putExtra("book_long_desc", bookList.get(bookHolder.getAdapterPosition()).getBookLongDescription())
                        .putExtra("book_image", bookList.get(bookHolder.getAdapterPosition()).getBookImage())
                        .putExtra("book_image_url", bookImageUrl)
                        .putExtra("chapter_image_url", chapterImageUrl)
                        .putExtra("chapter_audio_url", chapterAudioUrl)
                        .putExtra("cover_image", bookList.get(bookHolder.getAdapterPosition()).getCoverImage())
                        .putExtra("is_fav", String.valueOf(bookList.get(bookHolder.getAdapterPosition()).getIsFav()))
                        .putExtra("is_high", String.valueOf(bookList.get(bookHolder.getAdapterPosition()).getIsHighLight()))
                        .putExtra("chapter_array", new Gson().toJson(bookList.get(bookHolder.getAdapterPosition()).getChapterList())));
                // Applies the custom enter and exit animations to the transition into the detail
                // screen.
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        // Holders are recycled, so the filled icon is reset on every bind before the
        // favouriteChanges check below can change it.
        bookHolder.favouriteImage.setImageResource(R.drawable.ic_favorite_black_24dp);
        bookHolder.favouriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is only sent when a connection is present; otherwise only a toast is
                // shown.
                if (Common.isInternetConnected(activity)) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    // The position passed along is the one at tap time, and removeFavourite
                    // removes that index on success.
                    hashMap.put("fb_book_id", String.valueOf(bookList.get(bookHolder.getAdapterPosition()).getBookId()));
                    hashMap.put("fb_user_id", PreferencesHandler.getStringPreference(activity, "USER_ID"));
                    removeFavourite(hashMap, bookList, bookHolder.getAdapterPosition());
                } else {
                    Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
                }
            }
        });

        // Entries are matched to this row by book id. There is no break, so
        // the last matching entry sets the icon.
        if (Constants.favouriteChanges != null && Constants.favouriteChanges.size() > 0) {
            for (int j = 0; j < Constants.favouriteChanges.size(); j++) {
                if (Constants.favouriteChanges.get(j).getBookId() == bookList.get(bookHolder.getAdapterPosition()).getBookId()) {
                    // An added entry marks the book with isFav 1 and shows the filled icon.
                    if (Constants.favouriteChanges.get(j).isAdded()) {
                        bookList.get(bookHolder.getAdapterPosition()).setIsFav(1);
                        bookHolder.favouriteImage.setImageResource(R.drawable.ic_favorite_black_24dp);
                    } else {
                        bookList.get(bookHolder.getAdapterPosition()).setIsFav(0);
                        bookHolder.favouriteImage.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return bookList.size();
    }

    /**
     * Caches the row's views; bookView is the tap target for opening details.
     */
    class BookHolder extends RecyclerView.ViewHolder {

        ImageView bookImage, favouriteImage;
        LatoBoldTextView authorNameText;
        LatoRegularTextView bookNameText;
        ProgressBar progressBar;
        LinearLayout bookView;

        BookHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            bookImage = itemView.findViewById(R.id.book_image);
            authorNameText = itemView.findViewById(R.id.text_book_author);
            bookNameText = itemView.findViewById(R.id.text_book_name);
            favouriteImage = itemView.findViewById(R.id.image_favourite);
            bookView = itemView.findViewById(R.id.layout_fav_book);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Sends an add-to-favourite request with touches blocked, and on a successful reply removes
     * the row at pos.
     */
    private void addFavourite(HashMap<String, String> mapData, List<BookResponse.Book> bookList, int pos) {
        if (activity != null) {
            // FLAG_NOT_TOUCHABLE stops further taps while the request runs. Both callbacks clear
            // it, so the screen is usable again whatever the outcome.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        ApiClient.getClient().create(ApiService.class).addToFavourite(mapData).enqueue(new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
                CommonResponse commonResponse = response.body();
                if (commonResponse != null) {
                    Common.showToast(activity, commonResponse.getMessage());
                    if (commonResponse.isStatus()) {
                        bookList.remove(pos);
                        notifyDataSetChanged();
                    }
                } else if (activity != null) {
                    Common.showToast(activity, activity.getString(R.string.error_add_fav));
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

    /**
     * Sends the remove request and blocks touches on the window until a reply or a failure
     * arrives.
     */
    private void removeFavourite(HashMap<String, String> mapData, List<BookResponse.Book> bookList, int pos) {
        if (activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        ApiClient.getClient().create(ApiService.class).removeFromFavourite(mapData).enqueue(new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                // The flag is cleared before the body is checked, so an error reply still unlocks
                // the screen.
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
                CommonResponse commonResponse = response.body();
                // A null body (non-2xx reply) shows the generic error toast and leaves the list
                // unchanged.
                if (commonResponse != null) {
                    Common.showToast(activity, commonResponse.getMessage());
                    if (commonResponse.isStatus()) {
                        // Removes by the index captured at tap time. notifyDataSetChanged then
                        // rebinds every row, so the remaining rows get new positions.
                        bookList.remove(pos);
                        notifyDataSetChanged();
                    }
                } else if (activity != null) {
                    Common.showToast(activity, activity.getString(R.string.error_add_fav));
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                // On a network failure the list is left as it was, so the book stays in
                // favourites.
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Common.showToast(activity, activity.getString(R.string.error_add_fav));
                }
            }
        });
    }
}
