/*
 * Turns a chapter list passed as JSON in the starting intent into a tappable vertical list. A tap
 * on a row sends that row's index back to the caller and closes the screen. The result is set with
 * RESULT_OK and carries the index as a string extra named "position". If the list is missing or
 * empty, the screen shows only its back button and no row handling is attached.
 */
package com.privivel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privivel.adapters.ChapterTitleAdapter;
import com.privivel.models.BookResponse;
import com.privivel.utils.RecyclerItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JumpToInsightsActivity extends AppCompatActivity {

    RecyclerView titleRecyclerView;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump_to_insights);

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        activity = this;

        titleRecyclerView = findViewById(R.id.recycle_chapter_title);

        //list of chapters passed as json
        Type type = new TypeToken<List<BookResponse.Chapter>>() {}.getType();

        // A missing "chapter_array" extra gives a null string, and Gson returns null for it. The
        // check below then leaves the RecyclerView without an adapter or touch listener.
        List<BookResponse.Chapter> chapterList = new Gson().fromJson(getIntent().getStringExtra("chapter_array"),type);

        if (chapterList != null && chapterList.size() > 0) {
            ChapterTitleAdapter titleAdapter = new ChapterTitleAdapter(activity, chapterList);
            titleRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            titleRecyclerView.setAdapter(titleAdapter);
            titleAdapter.notifyDataSetChanged();

            // Taps are caught through an item touch listener on the RecyclerView rather than
            // inside the adapter. Long presses are received but ignored.
            titleRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, titleRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent titleIntent = new Intent();
                    // The index is sent as a decimal string, so row 0 arrives as "0" and the
                    // caller must read "position" as a String and parse it.
                    titleIntent.putExtra("position", String.valueOf(position));
                    setResult(RESULT_OK, titleIntent);
                    finish();
                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));
        }
    }

}
