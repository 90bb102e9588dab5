/*
 * Binds each book of a list into a trending card row. The cover is loaded by Picasso from
 * bookImageUrl plus the book's image name; author, name and short description show only when
 * non-empty; a divider line alternates colour by position. Before the favourite icon is chosen,
 * entries in Constants.favouriteChanges override the model's isFav, and a tap on the icon posts to
 * the add or remove favourite endpoint through Retrofit. A successful reply sets isFav, appends a
 * change entry and rebinds all rows, while the shared home progress bar shows and the window
 * ignores touches during the request. Tapping the card opens BookDetailsActivity with the book's
 * fields and the three base URLs as extras.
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
 * Lists trending books with cover, text fields and a favourite toggle. It syncs the toggle with
 * the server and with Constants.favouriteChanges.
 */
public class TrendingBookAdapter extends RecyclerView.Adapter<TrendingBookAdapter.BookHolder> {

    /**
     * Read on every bind and by getItemCount; the favourite callbacks write isFav straight into
     * its elements, so the caller's list sees those changes too.
     */
    private List<BookResponse.Book> bookList;
    private Activity activity;
    /**
     * bookImageUrl is the prefix joined to each book's image name for the cover request; all three
     * are passed unchanged to the details screen.
     */
    private String bookImageUrl, chapterImageUrl, chapterAudioUrl;
    /**
     * Belongs to the hosting screen, not to a row: each favourite request shows it and both
     * Retrofit callbacks hide it again.
     */
    private ProgressBar homeProgressBar;

    public TrendingBookAdapter(Activity activity, List<BookResponse.Book> bookList, String bookImageUrl,
                               String chapterImageUrl, String chapterAudioUrl, ProgressBar homeProgressBar) {
        this.activity = activity;
        this.bookList = bookList;
        this.bookImageUrl = bookImageUrl;
        this.chapterAudioUrl = chapterAudioUrl;
        this.chapterImageUrl = chapterImageUrl;
        this.homeProgressBar = homeProgressBar;
    }

    /**
     * Only swaps the reference and calls no notify method, so rows already on screen keep their
     * old binding until the adapter is notified; getItemCount reads the new size at once.
     */
    public void updateData(List<BookResponse.Book> bookList) {
        this.bookList = bookList;
    }

    @NonNull
    @Override
    public BookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; true would add it to
        // parent twice.
        return new BookHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.container_trending, parent, false));
    }

    /**
     * Reads the book through getAdapterPosition() rather than the position argument. Every text
     * field sets both visibility and text in each branch because holders are recycled: a row
     * reused from a book that had an author would otherwise still show that author.
     */
    @Override
    public void onBindViewHolder(@NonNull final BookHolder bookHolder, int position) {

        // Whatever path is taken (loaded, load error, exception while building the request, or no
        // image name) the row's progress bar ends up hidden, and the transparent logo stands in
        // for a missing or failed cover.
        if (bookList.get(bookHolder.getAdapterPosition()).getBookImage() != null &&
                !bookList.get(bookHolder.getAdapterPosition()).getBookImage().isEmpty()) {

            try {
                // The URL is a plain concatenation, so bookImageUrl must already end with any
                // separator the image name lacks; a null bookImageUrl makes concat throw
                // NullPointerException, which the catch below turns into the placeholder.
                Picasso.get()
                        .load(bookImageUrl.concat(bookList.get(bookHolder.getAdapterPosition()).getBookImage()))
                        .into(bookHolder.bookImage, new Callback() {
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
                // Covers exceptions thrown synchronously while setting up the load; failures
                // during the download arrive in onError instead.
                e.printStackTrace();
                bookHolder.bookImage.setImageResource(R.drawable.logo_transparent_300);
                bookHolder.progressBar.setVisibility(View.GONE);
            }
        } else {
            bookHolder.bookImage.setImageResource(R.drawable.logo_transparent_300);
            bookHolder.progressBar.setVisibility(View.GONE);
        }

        //Author's name
        if (bookList.get(bookHolder.getAdapterPosition()).getBookAuthor() != null &&
                !bookList.get(bookHolder.getAdapterPosition()).getBookAuthor().isEmpty()) {
            bookHolder.authorNameText.setVisibility(View.VISIBLE);
            bookHolder.authorNameText.setText(bookList.get(bookHolder.getAdapterPosition()).getBookAuthor());
        } else {
            bookHolder.authorNameText.setVisibility(View.GONE);
            bookHolder.authorNameText.setText("");
        }

        //Book's name
        if (bookList.get(bookHolder.getAdapterPosition()).getBookName() != null &&
                !bookList.get(bookHolder.getAdapterPosition()).getBookName().isEmpty()) {
            bookHolder.bookNameText.setVisibility(View.VISIBLE);
            bookHolder.bookNameText.setText(bookList.get(bookHolder.getAdapterPosition()).getBookName());
        } else {
            bookHolder.bookNameText.setVisibility(View.GONE);
            bookHolder.bookNameText.setText("");
        }

        //Book's short description
        if (bookList.get(bookHolder.getAdapterPosition()).getBookShortDescription() != null &&
                !bookList.get(bookHolder.getAdapterPosition()).getBookShortDescription().isEmpty()) {
            bookHolder.bookDescriptionText.setVisibility(View.VISIBLE);
            bookHolder.bookDescriptionText.setText(bookList.get(bookHolder.getAdapterPosition()).getBookShortDescription());
        } else {
            bookHolder.bookDescriptionText.setVisibility(View.GONE);
            bookHolder.bookDescriptionText.setText("");
        }

        //Set view's line
        if (bookHolder.getAdapterPosition() % 2 == 0) {
            bookHolder.viewLine.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        } else {
            bookHolder.viewLine.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        }

        // Runs before the favourite icon and listener are chosen below, so both follow the model's
        // isFav as set here: 1 for an added entry, 0 for a removed one. Every entry whose book id
        // matches this book's id is applied, so the last match decides.
        if (Constants.favouriteChanges != null && Constants.favouriteChanges.size() > 0) {
            for (int j = 0; j < Constants.favouriteChanges.size(); j++) {
                if (Constants.favouriteChanges.get(j).getBookId() == bookList.get(bookHolder.getAdapterPosition()).getBookId()) {
                    if (Constants.favouriteChanges.get(j).isAdded()) {
                        bookList.get(bookHolder.getAdapterPosition()).setIsFav(1);
                    } else {
                        bookList.get(bookHolder.getAdapterPosition()).setIsFav(0);
                    }
                }
            }
        }

        // isFav 0 means not a favourite and gives the add icon and an add listener; any other
        // value gives the remove icon and a remove listener. Each listener is replaced on every
        // bind, so a recycled row never keeps the previous book's action.
        if (bookList.get(bookHolder.getAdapterPosition()).getIsFav() == 0) {
            bookHolder.favouriteImage.setImageResource(R.drawable.ic_add_black_24dp);
            bookHolder.favouriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a connection only a toast is shown and no request is made.
                    if (Common.isInternetConnected(activity)) {
                        // The request body holds the book id as a string and the user id taken
                        // from the stored USER_ID preference.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("fb_book_id", String.valueOf(bookList.get(bookHolder.getAdapterPosition()).getBookId()));
                        map.put("fb_user_id", PreferencesHandler.getStringPreference(activity, "USER_ID"));
                        // The adapter position is read at tap time, so the callback updates the
                        // element the row shows now rather than the one it showed when bound.
                        addFavourite(map, bookList, bookHolder.getAdapterPosition());
                    } else {
                        Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
                    }
                }
            });
        } else {
            bookHolder.favouriteImage.setImageResource(R.drawable.ic_remove_black_24dp);
            bookHolder.favouriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Common.isInternetConnected(activity)) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("fb_book_id", String.valueOf(bookList.get(bookHolder.getAdapterPosition()).getBookId()));
                        map.put("fb_user_id", PreferencesHandler.getStringPreference(activity, "USER_ID"));
                        removeFavourite(map, bookList, bookHolder.getAdapterPosition());
                    } else {
                        Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
                    }
                }
            });
        }

        //Move to next screen
        bookHolder.trendingCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    // Every extra is a String: id, isFav and isHighLight go through
                    // String.valueOf, and the chapter list is serialised to JSON with Gson so the
                    // details screen receives it as one string.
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
                            .putExtra("chapter_array", new Gson().toJson(bookList.get(bookHolder.getAdapterPosition()).getChapterList()))
                    );

                    // Called right after startActivity so the enter and exit animations replace
                    // the default transition.
                    activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookList.size();
    }

    /**
     * Looks up each child view once per inflated row so binding does no findViewById calls.
     */
    class BookHolder extends RecyclerView.ViewHolder {
        LatoBoldTextView authorNameText, bookNameText;
        LatoRegularTextView bookDescriptionText;
        ImageView bookImage, favouriteImage;
        CardView trendingCardView;
        ProgressBar progressBar;
        View viewLine;

        @Override
        @NonNull
        public String toString() {
            return super.toString();
        }

        BookHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            bookImage = itemView.findViewById(R.id.book_image);
            authorNameText = itemView.findViewById(R.id.text_book_author_trending);
            bookNameText = itemView.findViewById(R.id.text_book_name_trending);
            bookDescriptionText = itemView.findViewById(R.id.text_book_desc_trending);
            favouriteImage = itemView.findViewById(R.id.image_favourite);
            trendingCardView = itemView.findViewById(R.id.card_trending);
            viewLine = itemView.findViewById(R.id.view_line_trending);
        }
    }

    /**
     * Shows the home progress bar and sets FLAG_NOT_TOUCHABLE so no further taps reach the screen
     * while the request runs; both callbacks clear the flag and hide the bar, on success and on
     * failure alike.
     */
    private void addFavourite(HashMap<String, String> map, final List<BookResponse.Book> bookList, final int position) {
        homeProgressBar.setVisibility(View.VISIBLE);
        if (activity != null) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
        }

        // A service instance is created from ApiClient.getClient() on each request; enqueue runs
        // the call asynchronously and Retrofit delivers the callback on the main thread on
        // Android, so views can be touched there.
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.addToFavourite(map).enqueue(new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                homeProgressBar.setVisibility(View.GONE);
                if (activity != null) {
                    activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    );
                }

                // Retrofit gives a null body for a non-2xx response. With a body the server's
                // message is toasted whatever its status, but only status true changes the model;
                // status false leaves isFav and the change list untouched.
                CommonResponse commonResponse = response.body();
                if (commonResponse != null) {
                    Common.showToast(activity, commonResponse.getMessage());
                    if (commonResponse.isStatus()) {
                        // position is the index captured at tap time, so this write lands on that
                        // element of the list passed in.
                        bookList.get(position).setIsFav(1);
                        // Recorded as on the details screen, so that an earlier record of this
                        // book does not undo the change when the rows rebind.
                        ViewHolders viewHolders = new ViewHolders();
                        viewHolders.setAdded(true);
                        viewHolders.setBookId(bookList.get(position).getBookId());
                        Constants.favouriteChanges.add(viewHolders);
                        // Rebinding every row switches this row's icon and listener; during that
                        // rebind the loop over favouriteChanges meets the entry just added last,
                        // so isFav stays 1.
                        notifyDataSetChanged();
                    }
                } else {
                    // A null body, such as an error status, gets the generic add-favourite error
                    // instead of a server message.
                    if (activity != null) {
                        Common.showToast(activity, activity.getString(R.string.error_add_fav));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                // Runs on network errors or when the body cannot be converted; it does the same
                // cleanup as onResponse, and the error toast needs a non-null activity for its
                // string.
                homeProgressBar.setVisibility(View.GONE);
                if (activity != null) {
                    activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    );
                    Common.showToast(activity, activity.getString(R.string.error_add_fav));
                }
            }
        });
    }

    /**
     * Mirrors addFavourite but calls the remove endpoint, and on success sets isFav to 0 and
     * appends an entry with added false, so later binds show the add icon again.
     */
    private void removeFavourite(HashMap<String, String> map, final List<BookResponse.Book> bookList, final int position) {
        homeProgressBar.setVisibility(View.VISIBLE);
        if (activity != null) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
        }

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Uses the same map keys as the add request; only the endpoint differs.
        apiService.removeFromFavourite(map).enqueue(new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                homeProgressBar.setVisibility(View.GONE);
                if (activity != null) {
                    activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    );
                }

                CommonResponse commonResponse = response.body();
                if (commonResponse != null) {
                    Common.showToast(activity, commonResponse.getMessage());
                    if (commonResponse.isStatus()) {
                        // As in the add path, position is the tap-time index into the list the
                        // listener passed in.
                        bookList.get(position).setIsFav(0);
                        // Recorded as on the details screen, so that an earlier record of this
                        // book does not undo the change when the rows rebind.
                        ViewHolders viewHolders = new ViewHolders();
                        viewHolders.setAdded(false);
                        viewHolders.setBookId(bookList.get(position).getBookId());
                        Constants.favouriteChanges.add(viewHolders);
                        // The rebind runs the favouriteChanges loop again, where this added-false
                        // entry is the latest match and keeps isFav at 0.
                        notifyDataSetChanged();
                    }
                } else {
                    if (activity != null) {
                        // A null body shows the error_add_fav string here too, the same text the
                        // add path uses.
                        Common.showToast(activity, activity.getString(R.string.error_add_fav));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                // Clears the touch block and hides the bar before any toast, matching onFailure in
                // addFavourite.
                homeProgressBar.setVisibility(View.GONE);
                if (activity != null) {
                    activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    );
                    Common.showToast(activity, activity.getString(R.string.error_add_fav));
                }
            }
        });
    }

}
