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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privivel.BookDetailsActivity;
import com.privivel.R;
import com.privivel.models.CommonResponse;
import com.privivel.models.HomeContentResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Common;
import com.privivel.utils.Constants;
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
 * This home class to show the list of contents(Trending)
 * HomeContentAdapter extends the RecyclerView Adapter
*/
public class HomeContentAdapter extends RecyclerView.Adapter<HomeContentAdapter.HomeContentHolder> {
    /**
     * Used for starting the details screen, toasts, window flags and broadcasts. When null, card
     * taps do nothing and no window flags are changed.
     */
    private Activity activity;
    /**
     * The caller's list itself is kept, so the isFav changes below are written into the items the
     * caller holds.
     */
    private List<HomeContentResponse.Trending> bookList;
    /**
     * Base prefix joined to image file names for the thumbnails here. The chapter prefixes are
     * only passed on to the details screen.
     */
    private String bookImageUrl;
    private String chapterImageUrl;
    private String chapterAudioUrl;
    /**
     * Screen-level progress bar shown during favourite requests, separate from each row's own
     * progressBar.
     */
    private ProgressBar homeProgressBar;

    public HomeContentAdapter(Activity activity,
                              List<HomeContentResponse.Trending> bookList,
                              String bookImageUrl,
                              String chapterImageUrl,
                              String chapterAudioUrl,
                              ProgressBar homeProgressBar) {
        this.activity = activity;
        this.bookList = bookList;
        this.bookImageUrl = bookImageUrl;
        this.chapterImageUrl = chapterImageUrl;
        this.chapterAudioUrl = chapterAudioUrl;
        this.homeProgressBar = homeProgressBar;

    }

    @NonNull
    @Override
    public HomeContentHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent only
        // supplies layout params.
        return new HomeContentHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.container_home_content, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final HomeContentHolder homeContentHolder,
                                 int position) {

        // The row's progress bar is hidden on all three paths: after a load, after a load error,
        // or when there is no image.
        if(bookList.get(homeContentHolder.getAdapterPosition()).getBookImage() != null &&
                !bookList.get(homeContentHolder.getAdapterPosition()).getBookImage().isEmpty()){
            // Using try catch here to avoid crashing of app
            // unexpected url and exception occurs while using picasso library
            try{
                // concat adds no separator: a base of "img/" and an image "a.png" give
                // "img/a.png", so the base must end with its own slash. Only exceptions raised
                // while building the request reach the catch; load failures arrive later in
                // onError.
                Picasso.get().load(bookImageUrl
                        .concat(bookList.get(homeContentHolder.getAdapterPosition()).getBookImage()))
                        .into(homeContentHolder.homeContentView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Success callback of picasso library
                                // Set the progress bar visibility
                                // gone, if image is loaded correctly
                                homeContentHolder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                // Error callback of picasso library
                                // if error occurred while loading the image
                                // set the default image to the home content view
                                // and set the progress bar visibility gone
                                homeContentHolder.progressBar.setVisibility(View.GONE);
                                // Falls back to the app logo, the same default used when the
                                // request can't be built or the item has no image.
                                homeContentHolder.homeContentView
                                        .setImageResource(R.drawable.logo_transparent_300);
                            }
                        });
            }catch (Exception e){
                e.printStackTrace();
                // If an exception occurred while loading the image
                // set the default image to the home content view
                // and set the progress bar visibility gone
                homeContentHolder.progressBar.setVisibility(View.GONE);
                homeContentHolder.homeContentView
                        .setImageResource(R.drawable.logo_transparent_300);
            }

        }else{
            // If the contents book image is null or empty, show the default App logo
            // and set the progress bar visibility gone
            homeContentHolder.progressBar.setVisibility(View.GONE);
            homeContentHolder.homeContentView
                    .setImageResource(R.drawable.logo_transparent_300);
        }

        // Each field sets both visibility and text in both branches because holders are recycled.
        // Leaving out either branch would show the previous item's author, name or description.
        if(bookList.get(homeContentHolder.getAdapterPosition()).getAuthorName() != null
                && !bookList.get(homeContentHolder.getAdapterPosition()).getAuthorName().isEmpty()){
            // If the contents book author is Not empty set visibility to the view and set text
            homeContentHolder.bookAuthorText.setVisibility(View.VISIBLE);
            homeContentHolder.bookAuthorText.setText(bookList.get(homeContentHolder.getAdapterPosition())
                    .getAuthorName());
        }else{
            // If the contents book author is empty set visibility to the view gone and set empty text
            homeContentHolder.bookAuthorText.setVisibility(View.GONE);
            homeContentHolder.bookAuthorText.setText("");
        }

        if(bookList.get(homeContentHolder.getAdapterPosition()).getBookName() != null
                && !bookList.get(homeContentHolder.getAdapterPosition()).getBookName().isEmpty()){
            // If the contents book name is Not empty set visibility to the view and set text
            homeContentHolder.bookNameText.setVisibility(View.VISIBLE);
            homeContentHolder.bookNameText.setText(bookList.get(homeContentHolder.getAdapterPosition())
                    .getBookName());
        }else{
            // If the contents book name is empty set visibility to the view gone and set empty text
            homeContentHolder.bookNameText.setVisibility(View.GONE);
            homeContentHolder.bookNameText.setText("");
        }

        if(bookList.get(homeContentHolder.getAdapterPosition()).getBookShortDescription() != null
                && !bookList.get(homeContentHolder.getAdapterPosition()).getBookShortDescription().isEmpty()){
            // If the contents book short description is Not empty set visibility to the view and set text
            homeContentHolder.bookDescText.setVisibility(View.VISIBLE);
            homeContentHolder.bookDescText.setText(bookList.get(homeContentHolder.getAdapterPosition())
                    .getBookShortDescription());
        }else{
            // If the contents book short description is empty set visibility to the view gone and set empty text
            homeContentHolder.bookDescText.setVisibility(View.GONE);
            homeContentHolder.bookDescText.setText("");
        }

        // book_id, is_fav and is_high are sent as Strings (1 becomes "1"), so the details screen
        // must read them with getStringExtra. chapter_array is the chapter list serialized to a
        // JSON string by Gson.
        homeContentHolder.homeContentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read again at click time rather than captured at bind, so the
                // tap opens the item this holder shows now. Nothing happens when the adapter was
                // built without an activity.
                if(activity != null){
                    // Open book details activity with values
                    activity.startActivity(new Intent(activity,BookDetailsActivity.class)
                            .putExtra("book_id",String.valueOf(bookList.get(homeContentHolder
                                    .getAdapterPosition()).getBookId()))
                            .putExtra("book_name",bookList.get(homeContentHolder
                                    .getAdapterPosition()).getBookName())
                            .putExtra("book_author",bookList.get(homeContentHolder
                                    .getAdapterPosition()).getAuthorName())
                            .putExtra("book_short_desc",bookList.get(homeContentHolder
                                    .getAdapterPosition()).getBookShortDescription())
                            .putExtra("book_long_desc",bookList.get(homeContentHolder
                                    .getAdapterPosition()).getBookLongDescription())
                            .putExtra("book_image",bookList.get(homeContentHolder
                                    .getAdapterPosition()).getBookImage())
                            .putExtra("book_image_url",bookImageUrl)
                            .putExtra("chapter_image_url",chapterImageUrl)
                            .putExtra("chapter_audio_url",chapterAudioUrl)
                            .putExtra("cover_image",bookList.get(homeContentHolder
                                    .getAdapterPosition()).getBookCoverImage())
                            .putExtra("is_fav",String.valueOf(bookList.get(homeContentHolder
                                    .getAdapterPosition()).getIsFav()))
                            .putExtra("is_high",String.valueOf(bookList.get(homeContentHolder
                                    .getAdapterPosition()).getIsHighLight()))
                            .putExtra("chapter_array",new Gson()
                                    .toJson(bookList.get(homeContentHolder
                                            .getAdapterPosition()).getChapterList()))
                    );
                    activity.overridePendingTransition(R.anim.enter,R.anim.exit);
                }
            }
        });

        // Only 0 means not a favourite. Any other value shows the minus icon, and a tap removes
        // the book.
        if(bookList.get(homeContentHolder.getAdapterPosition()).getIsFav() == 0){
            // If the content is not a favourite show the plus icon
            homeContentHolder.favouriteImage.setImageResource(R.drawable.ic_add_black_24dp);
            // Both listeners are replaced on every bind, so a recycled holder never keeps the
            // action of the other state.
            homeContentHolder.favouriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Common.isInternetConnected(activity)){
                        // If the user clicks the plus icon of the item
                        // HashMap to map keys with values which  is passing as parameter
                        HashMap<String,String> params = new HashMap<>();
                        params.put("fb_book_id",
                                String.valueOf(bookList.get(homeContentHolder.getAdapterPosition()).getBookId()));
                        params.put("fb_user_id",
                                PreferencesHandler.getStringPreference(activity,
                                        "USER_ID"));
                        // The index passed here is read at tap time, not at bind time.
                        addFavourite(params,bookList,homeContentHolder.getAdapterPosition());

                    }else{
                        // If no internet connectivity is found
                        // show the toast with proper message
                        Common.showToast(activity,
                                activity.getString(R.string.no_internet_connection_found));
                    }
                }
            });
        }else{
            // If the content is a favourite, show the minus icon
            homeContentHolder.favouriteImage.setImageResource(R.drawable.ic_remove_black_24dp);
            homeContentHolder.favouriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Common.isInternetConnected(activity)){
                        // If the user clicks the minus icon of the item
                        // HashMap to map keys with values which  is passing as parameter
                        HashMap<String,String> params = new HashMap<>();
                        params.put("fb_book_id",
                                String.valueOf(bookList.get(homeContentHolder.getAdapterPosition()).getBookId()));
                        params.put("fb_user_id",
                                PreferencesHandler.getStringPreference(activity,
                                        "USER_ID"));
                        removeFavourite(params,bookList,homeContentHolder.getAdapterPosition());
                    }else{
                        // If no internet connectivity is found
                        // show the toast with proper message
                        Common.showToast(activity,
                                activity.getString(R.string.no_internet_connection_found));
                    }

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // bookList must not be null, or this throws as soon as the list is laid out.
        return bookList.size();
    }

    /**
     * Looks up each row's views once when it is inflated, so binding doesn't search the view tree
     * again.
     */
    class HomeContentHolder extends RecyclerView.ViewHolder{
        CardView homeContentCard;
        ImageView homeContentView;
        LatoRegularTextView bookAuthorText;
        LatoRegularTextView bookNameText;
        ImageView favouriteImage;
        LatoRegularTextView bookDescText;
        ProgressBar progressBar;

        HomeContentHolder(@NonNull View itemView) {
            super(itemView);
            homeContentCard = itemView.findViewById(R.id.card_home_content);
            homeContentView = itemView.findViewById(R.id.image_home_content);
            bookAuthorText = itemView.findViewById(R.id.text_home_content_author);
            bookNameText = itemView.findViewById(R.id.text_home_content_book_name);
            favouriteImage = itemView.findViewById(R.id.image_favourite);
            bookDescText = itemView.findViewById(R.id.text_home_content_book_desc);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString();
        }
    }

    /*
     * The addFavourite method which is used to add corresponding book to favourite list
     * bookList and position are used to update the list item
     * when the book is added to the favourite list
     * The progress bar is shown and touches are blocked while the request runs
     * Using the retrofit library's enqueue method to make Http AddFavourite request
     * onResponse: hide the progress bar, allow touches again,
     * show the message from the server and, if the status is true,
     * set isFav to 1 for the list item and send the refresh broadcast;
     * if there is no response body show the error toast
     * onFailure: hide the progress bar, allow touches again
     * and show the toast message error while adding to fav
     */
    private void addFavourite(HashMap<String, String> bookFavouriteMap,
                              List<HomeContentResponse.Trending> bookList,
                              int position){
        homeProgressBar.setVisibility(View.VISIBLE);
        if(activity != null){
            // Blocks every touch on the whole window, not only this list, until the request ends.
            // Each callback below clears the flag on every path, so any new exit from onResponse
            // or onFailure must clear it too or the screen stays frozen.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        ApiClient.getClient().create(ApiService.class)
                .addToFavourite(bookFavouriteMap)
                .enqueue(new retrofit2.Callback<CommonResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<CommonResponse> call,
                                           @NonNull Response<CommonResponse> response) {
                        homeProgressBar.setVisibility(View.GONE);
                        if(activity != null){
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }
                        // Retrofit gives no body for an unsuccessful HTTP status, so that case
                        // lands in the else branch with the generic error toast.
                        CommonResponse commonResponse = response.body();
                        if(commonResponse != null){
                            // The server's message is shown whether status is true or false; only
                            // true changes isFav.
                            Common.showToast(activity,commonResponse.getMessage());
                            if(commonResponse.isStatus()){
                                // position was read when the icon was tapped, so this updates
                                // whichever item holds that index when the reply arrives.
                                bookList.get(position).setIsFav(1);
                                // The adapter never calls a notify method itself, so the icon and
                                // its click action switch only when the receiver of this broadcast
                                // refreshes the list.
                                Intent refreshIntent = new Intent(Constants.REFRESH_HOME_ADAPTER);
                                LocalBroadcastManager
                                        .getInstance(activity).sendBroadcast(refreshIntent);
                            }
                        }else{
                            if(activity != null){
                                Common.showToast(activity,
                                        activity.getString(R.string.error_add_fav));
                            }
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<CommonResponse> call,
                                          @NonNull Throwable t) {
                        // Network errors and failures to convert the reply end here. Touches are
                        // re-enabled before the toast.
                        homeProgressBar.setVisibility(View.GONE);
                        if(activity != null){
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Common.showToast(activity,
                                    activity.getString(R.string.error_add_fav));
                        }

                    }
                });
    }

    /*
     * The removeFavourite method which is used to remove corresponding book from favourite list
     * bookList and position are used to update the list item
     * when the book is removed from the favourite list
     * The progress bar is shown and touches are blocked while the request runs
     * Using the retrofit library's enqueue method to make Http removeFavourite request
     * onResponse: hide the progress bar, allow touches again,
     * show the message from the server and, if the status is true,
     * set isFav to 0 for the list item and send the refresh broadcast;
     * if there is no response body show the error toast
     * onFailure: hide the progress bar, allow touches again
     * and show the toast message error while adding to fav
     */
    private void removeFavourite(HashMap<String, String> bookFavouriteMap,
                                 List<HomeContentResponse.Trending> bookList,
                                 int position){
        // Same window-wide touch blocking as in addFavourite; both callbacks clear it.
        homeProgressBar.setVisibility(View.VISIBLE);
        if(activity != null){
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        ApiClient.getClient().create(ApiService.class)
                .removeFromFavourite(bookFavouriteMap)
                .enqueue(new retrofit2.Callback<CommonResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<CommonResponse> call,
                                           @NonNull Response<CommonResponse> response) {
                        homeProgressBar.setVisibility(View.GONE);
                        if(activity != null){
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }
                        CommonResponse commonResponse = response.body();
                        if(commonResponse != null){
                            Common.showToast(activity,commonResponse.getMessage());
                            if(commonResponse.isStatus()){
                                // Mirrors addFavourite: the item at the tapped index becomes 0,
                                // then the refresh broadcast goes out.
                                bookList.get(position).setIsFav(0);
                                Intent refreshIntent = new Intent(Constants.REFRESH_HOME_ADAPTER);
                                LocalBroadcastManager
                                        .getInstance(activity).sendBroadcast(refreshIntent);
                            }
                        }else{
                            if(activity != null){
                                Common.showToast(activity,
                                        activity.getString(R.string.error_add_fav));
                            }
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<CommonResponse> call,
                                          @NonNull Throwable t) {
                        homeProgressBar.setVisibility(View.GONE);
                        if(activity != null){
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Common.showToast(activity,
                                    activity.getString(R.string.error_add_fav));
                        }

                    }
                });
    }
}
