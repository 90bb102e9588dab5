/*
 * Lists the chapter names of a book in a RecyclerView. Each row shows the chapter's 1-based number
 * next to its title.
 */
package com.privivel.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privivel.R;
import com.privivel.models.BookResponse;
import com.privivel.utils.LatoBoldTextView;
import com.privivel.utils.LatoRegularTextView;

import java.util.List;

/*
 * Chapter Title Adapter is used in Book detail page to display only the chapter names to show the direction of book*/
public class ChapterTitleAdapter extends RecyclerView.Adapter<ChapterTitleAdapter.ChapterTitleHolder> {

    /**
     * Held but not read by any code in this class.
     */
    private Activity activity;
    private List<BookResponse.Chapter> chapterList;

    public ChapterTitleAdapter(Activity activity, List<BookResponse.Chapter> chapterList) {
        this.activity = activity;
        this.chapterList = chapterList;
    }

    @NonNull
    @Override
    public ChapterTitleHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ChapterTitleHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.container_chapter_title, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterTitleHolder chapterTitleHolder, int i) {
        // The index is shown 1-based, so the chapter at position 0 is labelled "1". Both values
        // come from getAdapterPosition rather than the passed index i.
        chapterTitleHolder.indexText.setText(String.valueOf(chapterTitleHolder.getAdapterPosition() + 1));
        chapterTitleHolder.titleText.setText(chapterList.get(chapterTitleHolder.getAdapterPosition()).getChapterName());
    }

    @Override
    public int getItemCount() {
        return chapterList.size();
    }

    /**
     * Caches the two text views of a row so binding does no view lookups.
     */
    class ChapterTitleHolder extends RecyclerView.ViewHolder {

        LatoBoldTextView indexText;
        LatoRegularTextView titleText;

        ChapterTitleHolder(@NonNull View itemView) {
            super(itemView);
            indexText = itemView.findViewById(R.id.text_index);
            titleText = itemView.findViewById(R.id.text_chapter_title_insights);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString();
        }
    }
}
