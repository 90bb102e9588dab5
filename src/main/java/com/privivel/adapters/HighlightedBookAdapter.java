/*
 * Shows a list of books as rows in a RecyclerView and opens a details screen for the tapped book.
 * Each row loads its cover with Picasso from bookImageUrl plus the book's image name and shows the
 * author and title. Tapping a row starts BookDetailsActivity with the book's fields, the three URL
 * prefixes and the chapter list as JSON, all as string extras. Each bind also copies favourite
 * changes from the shared Constants.favouriteChanges into the book. Two private helpers send add
 * or remove favourite requests through Retrofit, block touches on the window while a request is
 * pending, and drop the row when the server reports success.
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
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HighlightedBookAdapter extends RecyclerView.Adapter<HighlightedBookAdapter.BookHolder> {

    /**
     * The constructor stores the caller's list reference, so the isFav values written during
     * binding and the removals in the favourite helpers change the caller's list as well.
     */
    private List<BookResponse.Book> bookList;
    private Activity activity;
    /**
     * bookImageUrl is joined with each book's image name to load covers; the two chapter URLs are
     * only passed on to the details screen.
     */
    private String bookImageUrl, chapterAudioUrl, chapterImageUrl;

    /**
     * The parameters take chapterImageUrl before chapterAudioUrl, which is the reverse of the
     * field order, so callers must pass them in this order.
     */
    public HighlightedBookAdapter(Activity activity, List<BookResponse.Book> bookList, String bookImageUrl, String chapterImageUrl, String chapterAudioUrl) {
        this.activity = activity;
        this.bookList = bookList;
        this.bookImageUrl = bookImageUrl;
        this.chapterAudioUrl = chapterAudioUrl;
        this.chapterImageUrl = chapterImageUrl;
    }

    @NonNull
    @Override
    public BookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new BookHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.container_highlighted_book, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final BookHolder holder, final int position) {
        // A null or empty image name skips Picasso and shows the logo placeholder. Every branch
        // hides the progress bar so the spinner never stays over a finished row.
        if (bookList.get(holder.getAdapterPosition()).getBookImage() != null && !bookList.get(holder.getAdapterPosition()).getBookImage().isEmpty()) {
            try {
                // The URL is plain concatenation: a prefix "covers/" and an image "b1.jpg" give
                // "covers/b1.jpg", so the prefix must carry its own trailing separator.
                Picasso.get().load(bookImageUrl.concat(bookList.get(holder.getAdapterPosition()).getBookImage()))
                        .into(holder.bookImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                // An asynchronous load failure falls back to the same logo as a
                                // missing image name.
                                holder.bookImage.setImageResource(R.drawable.logo_transparent_300);
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        });
            } catch (Exception e) {
                // Synchronous failures land here, such as the NullPointerException from concat
                // when bookImageUrl is null, and get the same placeholder as onError.
                e.printStackTrace();
                holder.bookImage.setImageResource(R.drawable.logo_transparent_300);
                holder.progressBar.setVisibility(View.GONE);
            }
        } else {
            holder.bookImage.setImageResource(R.drawable.logo_transparent_300);
            holder.progressBar.setVisibility(View.GONE);
        }
        // The text is set on every bind because holders are recycled and would otherwise show the
        // previous book's text.
        holder.authorNameText.setText(bookList.get(holder.getAdapterPosition()).getBookAuthor());
        holder.bookNameText.setText(bookList.get(holder.getAdapterPosition()).getBookName());

        // Reads the position at click time rather than the bound position, so a row that moved
        // since binding opens the right book.
        holder.bookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every extra is a string. The id and the fav and highlight flags go through
                // String.valueOf, so the receiver gets values like "1" or "0". The chapter list is
                // serialised with Gson into one JSON string.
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
                        .putExtra("chapter_array", new Gson().toJson(bookList.get(holder.getAdapterPosition()).getChapterList()))
                );
                // This call comes right after startActivity so the custom enter and exit
                // animations replace the default transition.
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        // Sync favourite state from the shared Constants.favouriteChanges, matching its book id to
        // this book's id. An added match marks the book as a favourite (isFav = 1), and
        // a removed one as not a favourite (isFav = 0).
        // This runs after the click listener is set, so the listener reads isFav only at click
        // time and sees the updated value.
        if (Constants.favouriteChanges != null && Constants.favouriteChanges.size() > 0) {
            // Every entry is checked without breaking early, so if the same book id appears
            // several times, the last matching entry decides the final isFav.
            for (int i = 0; i < Constants.favouriteChanges.size(); i++) {
                if (Constants.favouriteChanges.get(i).getBookId() == bookList.get(holder.getAdapterPosition()).getBookId()) {
                    if (Constants.favouriteChanges.get(i).isAdded()) {
                        bookList.get(holder.getAdapterPosition()).setIsFav(1);
                    } else {
                        bookList.get(holder.getAdapterPosition()).setIsFav(0);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the live list, so removals made by the favourite helpers shrink it
        // once they notify.
        return bookList.size();
    }

    /**
     * Looks up the row's views once per inflated layout so binding does not repeat findViewById.
     */
    class BookHolder extends RecyclerView.ViewHolder {

        ImageView bookImage;
        LatoRegularTextView bookNameText;
        LatoBoldTextView authorNameText;
        LinearLayout bookView;

        ProgressBar progressBar;

        BookHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            bookImage = itemView.findViewById(R.id.book_image);
            authorNameText = itemView.findViewById(R.id.text_book_author);
            bookNameText = itemView.findViewById(R.id.text_book_name);
            // bookView is the row container that receives the click listener.
            bookView = itemView.findViewById(R.id.layout_fav_book);
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE blocks input on the whole window while the request runs. Each callback
     * path clears it when activity is non-null. position is the index captured when this method is
     * called.
     */
    private void addFavourite(HashMap<String, String> map, final List<BookResponse.Book> bookList, final int position) {
        if (activity != null)
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ApiClient.getClient().create(ApiService.class).addToFavourite(map).enqueue(new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                if (activity != null)
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // Retrofit gives a null body for non-success HTTP responses, so that case shows
                // the generic error toast instead of a server message.
                CommonResponse commonResponse = response.body();
                if (commonResponse != null) {
                    Common.showToast(activity, commonResponse.getMessage());
                    if (commonResponse.isStatus()) {
                        // Removing an item shifts every later index down by one. For example,
                        // removing index 2 from 5 items moves items 3 and 4 to 2 and 3, and
                        // notifyDataSetChanged rebinds all rows to match.
                        bookList.remove(position);
                        notifyDataSetChanged();
                    }
                } else {
                    if (activity != null)
                        Common.showToast(activity, activity.getString(R.string.error_add_fav));
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                // A network or conversion failure leaves the list unchanged and only restores
                // touch input and shows an error.
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Common.showToast(activity, activity.getString(R.string.error_add_fav));
                }
            }
        });
    }

    /**
     * Follows the same flow as addFavourite but calls removeFromFavourite, and also removes the
     * row on success.
     */
    private void removeFavourite(HashMap<String, String> map, final List<BookResponse.Book> bookList, final int position) {
        if (activity != null)
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ApiClient.getClient().create(ApiService.class).removeFromFavourite(map).enqueue(new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                if (activity != null)
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                CommonResponse commonResponse = response.body();
                if (commonResponse != null) {
                    Common.showToast(activity, commonResponse.getMessage());
                    if (commonResponse.isStatus()) {
                        // On success the book at the captured index is removed from the list
                        // passed in, and the adapter is refreshed.
                        bookList.remove(position);
                        notifyDataSetChanged();
                    }
                } else {
                    if (activity != null)
                        Common.showToast(activity, activity.getString(R.string.error_add_fav));
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                // On failure touch input is restored and an error toast is shown, with no change
                // to the list.
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Common.showToast(activity, activity.getString(R.string.error_add_fav));
                }
            }
        });
    }
}
