/*
 * Lists books as cards and lets the user open a book or toggle it as a favourite. Each bind fills
 * the card from the book at the holder's current position. The cover comes through Picasso from
 * the book image base URL plus the book's file name, with a bundled logo as fallback. Tapping the
 * card starts BookDetailsActivity with the book's fields, the three base URLs and its chapter list
 * as JSON. Favourite state comes from the book's isFav, first overridden by the shared static
 * Constants.favouriteChanges; a toggle calls the add or remove endpoint and, on success, updates
 * the book, records the change in that list and refreshes the adapter.
 */
package com.privivel.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.privivel.BookDetailsActivity;
import com.privivel.R;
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
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Keeps the activity, the book list and the three base URLs for the adapter's whole life.
 */
public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookHolder> {

    /**
     * Used to start screens, show toasts, check connectivity and block or restore touches on its
     * window during favourite calls.
     */
    private Activity activity;
    private List<BookResponse.Book> bookList;
    private String bookImageUrl;
    private String chapterImageUrl;
    private String chapterAudioUrl;

    /**
     * Argument order is book image URL, chapter image URL, chapter audio URL. Each is a base that a
     * file name is appended to, and none is checked for null here.
     */
    public BookAdapter(Activity activity, List<BookResponse.Book> bookList, String bookImageUrl, String chapterImageUrl, String chapterAudioUrl) {
        this.activity = activity;
        this.bookList = bookList;
        this.bookImageUrl = bookImageUrl;
        this.chapterAudioUrl = chapterAudioUrl;
        this.chapterImageUrl = chapterImageUrl;

    }

    /**
     * Only swaps the list reference; the rows show the new list after the caller notifies this
     * adapter of the change.
     */
    public void updateData(List<BookResponse.Book> newBookList) {

        this.bookList = newBookList;
    }

    @NonNull
    @Override
    public BookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds the item view itself.
        return new BookHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.container_book, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final BookHolder holder, int position) {

        // Binding reads the book through holder.getAdapterPosition() rather than the position
        // argument. A null or empty file name skips the network and shows the bundled logo at
        // once, and each branch ends with the progress bar hidden.
        if (bookList.get(holder.getAdapterPosition()).getBookImage() !=null
                && !bookList.get(holder.getAdapterPosition()).getBookImage().isEmpty()) {
            try {
                // The load runs asynchronously, so the progress bar stays visible until Picasso
                // calls back with success or error.
                Picasso.get()
                        .load(bookImageUrl.concat(bookList.get(holder.getAdapterPosition()).getBookImage()))
                        .into(holder.bookImage, new Callback() {
                            @Override
                            public void onSuccess() {

                                holder.progressBar.setVisibility(View.GONE);

                            }

                            @Override
                            public void onError(Exception e) {

                                // A failed download, for example an unknown file name on the
                                // server, leaves the bundled logo in place of the cover.
                                holder.bookImage.setImageResource(R.drawable.logo_transparent_300);
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        });
            }catch (Exception e) {
                e.printStackTrace();
                holder.bookImage.setImageResource(R.drawable.logo_transparent_300);
                holder.progressBar.setVisibility(View.GONE);
            }
        } else {

            holder.bookImage.setImageResource(R.drawable.logo_transparent_300);
            holder.progressBar.setVisibility(View.GONE);
        }


        // Text fields are set straight from the model on every bind, so a recycled holder always
        // shows the current book's text.
        holder.authorNameText.setText(bookList.get(holder.getAdapterPosition()).getBookAuthor());
        holder.bookNameText.setText(bookList.get(holder.getAdapterPosition()).getBookName());
        holder.bookDescriptionText.setText(bookList.get(holder.getAdapterPosition()).getBookShortDescription());

        // The listener reads the position when clicked, not when bound, so it follows the row if
        // items shifted after binding.
        holder.bookCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id and the isFav and isHighLight flags go out as strings through
                // String.valueOf, so the receiving screen must parse them. The chapter list is
                // serialized with Gson into a single JSON string extra.
                activity.startActivity(new Intent(activity, BookDetailsActivity.class)
                        .putExtra("book_id", String.valueOf(bookList.get(holder.getAdapterPosition()).getBookId()))
                        .putExtra("book_name", bookList.get(holder.getAdapterPosition()).getBookName())
                        .putExtra("book_author", bookList.get(holder.getAdapterPosition()).getBookAuthor())
                        .putExtra("book_short_desc", bookList.get(holder.getAdapterPosition()).getBookShortDescription())
                        .putExtra("book_long_desc", bookList.get(holder.getAdapterPosition()).getBookLongDescription())
                        .putExtra("book_image", bookList.get(holder.getAdapterPosition()).getBookImage())
                        .putExtra("book_image_url", bookImageUrl)
                        .putExtra("chapter_image_url", chapterImageUrl)
                        .putExtra("chapter_audio_url", chapterAudioUrl)
                        .putExtra("cover_image", bookList.get(holder.getAdapterPosition()).getCoverImage())
                        .putExtra("is_fav", String.valueOf(bookList.get(holder.getAdapterPosition()).getIsFav()))
                        .putExtra("is_high", String.valueOf(bookList.get(holder.getAdapterPosition()).getIsHighLight()))
                        .putExtra("chapter_array",  new Gson().toJson(bookList.get(holder.getAdapterPosition()).getChapterList())));

                // Called right after startActivity so the enter and exit animations replace the
                // default transition.
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        // This runs before the icon and click listener are chosen from isFav below. A matching
        // entry sets isFav to 1 when it records an addition and to 0 when not, so icon and listener
        // both follow it. Every matching entry is applied in turn, so with duplicate ids the last
        // one decides.
        if(Constants.favouriteChanges != null && Constants.favouriteChanges.size() > 0) {
           for(int i =0; i< Constants.favouriteChanges.size(); i++) {

                if(Constants.favouriteChanges.get(i).getBookId() == bookList.get(holder.getAdapterPosition()).getBookId()) {

                    if(Constants.favouriteChanges.get(i).isAdded()) {
                        bookList.get(holder.getAdapterPosition()).setIsFav(1);
                    } else {
                        bookList.get(holder.getAdapterPosition()).setIsFav(0);
                    }
                }
            }
        }

        // Only 0 counts as not favourite and gets the add icon with an add action; any other
        // value, for example 1, gets the remove icon with a remove action. A listener is set on
        // every bind, so a recycled holder does not keep the previous book's action.
        if (bookList.get(holder.getAdapterPosition()).getIsFav() == 0) {

            holder.favouriteImage.setImageResource(R.drawable.ic_add_black_24dp);
            holder.favouriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An offline tap only shows a toast and sends no request.
                    if (Common.isInternetConnected(activity)) {

                        HashMap<String, String> map = new HashMap<>();
                        map.put("fb_book_id", String.valueOf(bookList.get(holder.getAdapterPosition()).getBookId()));
                        // The user id is read from preferences under the key USER_ID at tap time.
                        map.put("fb_user_id", PreferencesHandler.getStringPreference(activity, "USER_ID"));

                        // The current list and position are captured now; the response callback
                        // later indexes this same list with this position.
                        addFavourite(map, bookList, holder.getAdapterPosition());
                    } else {
                        Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
                    }
                }
            });
        } else {

            holder.favouriteImage.setImageResource(R.drawable.ic_remove_black_24dp);
            holder.favouriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Common.isInternetConnected(activity)) {

                        HashMap<String, String> map = new HashMap<>();
                        map.put("fb_book_id", String.valueOf(bookList.get(holder.getAdapterPosition()).getBookId()));
                        map.put("fb_user_id", PreferencesHandler.getStringPreference(activity, "USER_ID"));

                        // Removal uses the same request keys as the add path.
                        removeFavourite(map, bookList, holder.getAdapterPosition());
                    } else {
                        Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Row count is the size of the current list, so it follows any list set through
        // updateData.
        return bookList.size();
    }

    /**
     * Finds each child view once when the holder is created, so each bind only sets content and
     * listeners.
     */
    class BookHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        ImageView bookImage, favouriteImage;
        LatoBoldTextView authorNameText, bookNameText;
        LatoRegularTextView bookDescriptionText;
        CardView bookCardView;

        BookHolder(@NonNull View itemView) {
            super(itemView);


            progressBar = itemView.findViewById(R.id.progressBar);
            bookImage = itemView.findViewById(R.id.book_image);
            authorNameText = itemView.findViewById(R.id.text_book_author);
            bookNameText = itemView.findViewById(R.id.text_book_name);
            bookDescriptionText= itemView.findViewById(R.id.text_book_description);
            favouriteImage = itemView.findViewById(R.id.image_favourite);
            bookCardView = itemView.findViewById(R.id.card_book_list);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Blocks all touches on the window until the call returns, so the user cannot fire repeated
     * toggles. Both onResponse and onFailure clear the flag. A successful call with status true
     * marks the book as favourite, also in Constants.favouriteChanges, and rebinds every row.
     */
    private void addFavourite(HashMap<String, String> map, final List<BookResponse.Book> bookList, final int bookPosition) {

        if (activity != null) {

            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        ApiClient.getClient()
                .create(ApiService.class)
                .addToFavourite(map)
                .enqueue(new retrofit2.Callback<CommonResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {

                        if (activity != null) {

                            // Touches are restored before the body is inspected, so every response
                            // path, including a missing body, re-enables the screen.
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }

                        // Retrofit gives a null body for a non-success HTTP code, which leads to
                        // the generic error toast below.
                        CommonResponse commonResponse = response.body();

                        if (commonResponse != null) {

                            // The server's message is shown whether status is true or false; only
                            // true changes local state.
                            Common.showToast(activity, commonResponse.getMessage());

                            if (commonResponse.isStatus()) {

                                bookList.get(bookPosition).setIsFav(1);
                                // Recorded as on the details screen, so that an earlier record of
                                // this book does not undo the change when the rows rebind.
                                ViewHolders viewHolders = new ViewHolders();
                                viewHolders.setAdded(true);
                                viewHolders.setBookId(bookList.get(bookPosition).getBookId());
                                Constants.favouriteChanges.add(viewHolders);

                                notifyDataSetChanged();
                            }
                        } else {

                            if (activity != null) Common.showToast(activity, activity.getString(R.string.error_add_fav));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {

                        if (activity != null) {

                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            // Network or conversion failures end here: touches are restored and a
                            // generic error is shown, with isFav left unchanged.
                            Common.showToast(activity, activity.getString(R.string.error_add_fav));
                        }
                    }
                });
    }

    /**
     * Same flow as addFavourite against the remove endpoint: touches are blocked until the call
     * ends, and on status true the book's isFav becomes 0, a removal record is appended to
     * Constants.favouriteChanges and all rows rebind.
     */
    private void removeFavourite(HashMap<String, String> map, final List<BookResponse.Book> bookList, final int bookPosition) {

        if (activity != null) {

            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        ApiClient.getClient()
                .create(ApiService.class)
                .removeFromFavourite(map)
                .enqueue(new retrofit2.Callback<CommonResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {

                        if (activity != null) {

                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }

                        CommonResponse commonResponse = response.body();

                        if (commonResponse != null) {

                            Common.showToast(activity, commonResponse.getMessage());

                            if (commonResponse.isStatus()) {

                                bookList.get(bookPosition).setIsFav(0);
                                // Recorded as on the details screen, so that an earlier record of
                                // this book does not undo the change when the rows rebind.
                                ViewHolders viewHolders = new ViewHolders();
                                viewHolders.setAdded(false);
                                viewHolders.setBookId(bookList.get(bookPosition).getBookId());
                                Constants.favouriteChanges.add(viewHolders);

                                notifyDataSetChanged();
                            }
                        } else {

                            if (activity != null) Common.showToast(activity, activity.getString(R.string.error_add_fav));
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
}
