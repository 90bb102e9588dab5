/*
 * Shows a book's chapters as swipeable pages in a ViewPager and lets the reader mark the book
 * finished from the last page. instantiateItem inflates one page per chapter and styles it from
 * the stored background colour and font size preferences. It then loads the chapter image with
 * Picasso and fills in the title and HTML content. On the last page a confirm dialog leads to
 * finishReadingBook, which posts the finish request. On a successful reply it updates the local
 * book record and leaves the screen.
 */
package com.privivel.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;

import com.privivel.R;
import com.privivel.database.DatabaseHandler;
import com.privivel.models.BookResponse;
import com.privivel.models.CommonResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.ChapterBoldTextView;
import com.privivel.utils.Common;
import com.privivel.utils.Constants;
import com.privivel.utils.PreferencesHandler;
import com.privivel.utils.PtffTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/*
 * Chapter Pager Adapter is used to display chapters in the book
 * And also mark the book as finished from the last chapter*/
public class ChapterPagerAdapter extends PagerAdapter {

    /**
     * The host screen, used to inflate pages, read preferences, show dialogs and toasts, and close
     * the reader once the book is finished.
     */
    private Activity activity;
    private List<BookResponse.Chapter> chapterList;
    private String chapterImageUrl, chapterAudioUrl;
    /**
     * An overlay owned by the host screen; it is shown while the finish request is in flight and
     * hidden in both callbacks.
     */
    private ConstraintLayout loadingLayout;
    /**
     * Sent to the server as "book_id" and used as the key for the local database record.
     */
    private String bookId;

    public ChapterPagerAdapter(Activity activity, List<BookResponse.Chapter> chapterList, String chapterImageUrl,
                               String chapterAudioUrl, ConstraintLayout loadingLayout, String bookId) {
        this.activity = activity;
        this.chapterList = chapterList;
        this.chapterImageUrl = chapterImageUrl;
        this.chapterAudioUrl = chapterAudioUrl;
        this.loadingLayout = loadingLayout;
        this.bookId = bookId;
    }

    /**
     * One page per chapter, so an empty list gives no pages and no finish button.
     */
    @Override
    public int getCount() {
        return chapterList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated page view itself as the key object, so an identity
        // check is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.container_chapter, container, false);

        NestedScrollView nestedScrollView = itemView.findViewById(R.id.nested_scroll);

        ChapterBoldTextView chapterTitle = itemView.findViewById(R.id.text_chapter_title);
        PtffTextView chapterDesc = itemView.findViewById(R.id.text_chapter_desc);
        ImageView chapterImage = itemView.findViewById(R.id.chapter_image);
        final ProgressBar progressBar = itemView.findViewById(R.id.progressBar);
        final FrameLayout frameLayout = itemView.findViewById(R.id.frame_image);
        final LinearLayout markFinishLayout = itemView.findViewById(R.id.layout_mark_finish);

        // The preference is read again for each test. Only "black" (any case) gives a dark page
        // with white text. Any other non-empty value except "N/A" gives a white page with black
        // text.
        if (!PreferencesHandler.getStringPreference(activity, Constants.backgroundColor).isEmpty() &&
                !PreferencesHandler.getStringPreference(activity, Constants.backgroundColor).equalsIgnoreCase("N/A")) {
            if (PreferencesHandler.getStringPreference(activity, Constants.backgroundColor).equalsIgnoreCase("black")) {
                nestedScrollView.setBackgroundColor(activity.getResources().getColor(R.color.colorBlack));
                chapterTitle.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                chapterDesc.setTextColor(activity.getResources().getColor(R.color.colorWhite));
            } else {
                nestedScrollView.setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
                chapterTitle.setTextColor(activity.getResources().getColor(R.color.colorBlack));
                chapterDesc.setTextColor(activity.getResources().getColor(R.color.colorBlack));
            }
        } else {
            // With no usable preference only the background is set, and the text keeps the colours
            // from the layout.
            nestedScrollView.setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
        }

        // The stored size must parse as a float; a non-numeric value makes parseFloat throw
        // NumberFormatException.
        if (!PreferencesHandler.getStringPreference(activity, Constants.fontSize).isEmpty() &&
                !PreferencesHandler.getStringPreference(activity, Constants.fontSize).equalsIgnoreCase("N/A")) {
            // applyDimension turns dip into pixels and setTextSize takes them as pixels, so density
            // is applied once. At density 2.0 a stored 9 becomes 18 pixels.
            float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(PreferencesHandler.getStringPreference(activity, Constants.fontSize)), activity.getResources().getDisplayMetrics());
            chapterDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            chapterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        } else {
            // The fallback is 9 dip, converted the same way, so a missing preference matches a
            // stored "9".
            float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, activity.getResources().getDisplayMetrics());
            chapterDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            chapterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        }

        // Only the last chapter page shows the finish control; the visibility is set in both
        // branches.
        if (position == chapterList.size() - 1) {
            markFinishLayout.setVisibility(View.VISIBLE);
            markFinishLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog uses one listener for both buttons and tells them apart
                            // by the button id.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The request is only built when a connection is present;
                                    // otherwise the user just sees a toast and nothing is sent.
                                    if (Common.isInternetConnected(activity)) {
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("user_id", PreferencesHandler.getStringPreference(activity, "USER_ID"));
                                        hashMap.put("book_id", bookId);
                                        hashMap.put("status", "3");
                                        finishReadingBook(hashMap);
                                    } else {
                                        Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    // AlertDialog buttons dismiss the dialog themselves, so the "No" branch needs
                    // no code.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Are you sure you want to finish book?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            });
        } else {
            markFinishLayout.setVisibility(View.GONE);
        }

        // A null or empty image name skips Picasso and hides the image area entirely.
        if (chapterList.get(position).getChapterImage() != null &&
                !chapterList.get(position).getChapterImage().isEmpty()) {
            try {
                // The full URL is the base URL with the chapter's file name appended, so "img/"
                // plus "c1.png" becomes "img/c1.png".
                Picasso.get().load(chapterImageUrl.concat(chapterList.get(position).getChapterImage())).into(chapterImage,
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                // On a failed load the whole image frame is hidden, so no empty
                                // box is left above the text.
                                frameLayout.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            chapterImage.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        chapterTitle.setText(chapterList.get(position).getChapterName());
        // Chapter content is stored as HTML markup and rendered into styled text here.
        chapterDesc.setText(Html.fromHtml(chapterList.get(position).getChapterContent()));

        // PagerAdapter requires the page to be added to the container before it is returned.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((NestedScrollView) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager drop and recreate every page on notifyDataSetChanged,
        // which reapplies the colour and font preferences.
        return POSITION_NONE;
    }

    /**
     * Posts the finish request asynchronously and shows the loading overlay until a callback runs.
     */
    private void finishReadingBook(HashMap<String, String> mapData) {
        loadingLayout.setVisibility(View.VISIBLE);
        ApiClient.getClient().create(ApiService.class).startEndReadBook(mapData).enqueue(new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                loadingLayout.setVisibility(View.GONE);
                // Retrofit gives a null body for a non-2xx reply, which falls through to the
                // generic error toast.
                CommonResponse commonResponse = response.body();
                if (commonResponse != null) {
                    Common.showToast(activity, commonResponse.getMessage());
                    if (commonResponse.isStatus()) {
                        // The local record is only updated when the database already holds this
                        // book.
                        if (!new DatabaseHandler(activity).checkIfBookExist(bookId).isEmpty()) {
                            new DatabaseHandler(activity).updateBook(bookId,"0");
                        }
                        // Closes the reader only after the server confirms the finish.
                        activity.onBackPressed();
                    }
                } else {
                    Common.showToast(activity, activity.getString(R.string.error_book_finish));
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                Common.showToast(activity, activity.getString(R.string.error_book_finish));
            }
        });
    }
}
