/*
 * Streams either one audio URL or a list of chapters through a single MediaPlayer, and shows its
 * position on an arc and two time labels. Each chapter's URL is the base URL extra with the
 * chapter's audio name appended. playMediaFile resets and prepares the player asynchronously, and
 * its prepared callback starts playback and begins a 100 ms polling loop on the Handler that
 * refreshes the time labels and the arc. Dragging the arc, the seek buttons, previous/next and the
 * completion listener all steer the same player, and currentSongIndex records which chapter is
 * loaded.
 */
package com.privivel;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.privivel.models.BookResponse;
import com.privivel.utils.Common;
import com.privivel.utils.LatoBoldTextView;
import com.privivel.utils.LatoRegularTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.triggertrap.seekarc.SeekArc;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.List;

public class PlaySoundActivity extends AppCompatActivity {
    /**
     * Created with the activity on the main thread, so the runnables it posts run there and may
     * touch views directly.
     */
    private Handler mHandler = new Handler();
    ImageView playImage;
    MediaPlayer myMediaPlayer;
    LatoRegularTextView currentTimeText;
    LatoBoldTextView totalTimeText;
    SeekArc seekBar;
    ProgressBar progressBar;
    Activity activity;
    ImageView backwardImage;
    ImageView forwardImage;
    ImageView previousImage;
    ImageView nextImage;
    /**
     * Static, so the list outlives this activity instance; it is only reassigned when the
     * launching intent carries "type".
     */
    static List<BookResponse.Chapter> chapterList;
    /**
     * Static like chapterList; onCreate sets it back to 0 so a new screen never starts from an
     * index left over from an earlier one.
     */
    private static int currentSongIndex = 0;

    /**
     * Duration in ms from the latest polling tick; stays 0 until the first tick runs, and is the
     * upper bound for the arc-to-time conversion and for forward seeks.
     */
    int totalDuration = 0;

    /**
     * Starts the tick chain; after this first delay each tick reposts itself.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Each tick reads duration and position in ms, writes both labels, converts them to an arc
     * percentage and reposts itself 100 ms later. The chain ends when the player field is null or
     * any call throws, because the repost is skipped in both cases.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                if (myMediaPlayer != null) {
                    totalDuration = myMediaPlayer.getDuration();
                    long currentDuration = myMediaPlayer.getCurrentPosition();
                    totalTimeText.setText(Common.milliSecondsToTimer(totalDuration));
                    currentTimeText.setText(Common.milliSecondsToTimer(currentDuration));

                    Log.d("total_duration",Common.milliSecondsToTimer(totalDuration));
                    Log.d("current_duration",Common.milliSecondsToTimer(currentDuration));


                    int progress = Common.getProgressPercentage(currentDuration, totalDuration);
                    seekBar.setProgress(progress);
                    mHandler.postDelayed(this, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Written by the play button on pause and on resume; nothing else reads it.
     */
    private int playbackPosition=0;
    /**
     * Both steps are in milliseconds, matching getCurrentPosition and seekTo.
     */
    private int seekForwardTime = 5000; // 5 second
    private int seekBackwardTime = 5000; // 5 second

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_sound);

        CircleImageView bookImage = findViewById(R.id.book_image);

        LatoRegularTextView headerText = findViewById(R.id.text_header);
        headerText.setText(getIntent().getStringExtra("name"));

        // Resets the shared static index so the first chapter is the one loaded below.
        currentSongIndex=0;

        seekBar = findViewById(R.id.seek_bar);

        seekBar.setProgress(0);

        currentTimeText = findViewById(R.id.text_current_time);
        totalTimeText = findViewById(R.id.text_total_time);
        progressBar = findViewById(R.id.progressBar);
        activity = this;

        // Ticks are halted while the finger is on the arc so the poller does not pull the thumb
        // back; on release the arc percentage becomes a time in ms against totalDuration, the
        // player seeks there, and polling resumes.
        seekBar.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

                // Clears any pending tick before updateProgressBar posts a new one, so only one
                // chain runs.
                mHandler.removeCallbacks(mUpdateTimeTask);

                int currentPosition = Common.progressToTimer(seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds
                myMediaPlayer.seekTo(currentPosition);
                playImage.setImageResource(myMediaPlayer.isPlaying() ? R.drawable.pause : R.drawable.play);

                // update timer progress again
                updateProgressBar();
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {

            }
        });


        try {
            // Picasso loads the cover asynchronously and falls back to the app logo on error; the
            // surrounding catch handles anything the load call throws before the request is
            // queued.
            Picasso.get().load( getIntent().getStringExtra("image")).into(bookImage, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {
                    bookImage.setImageResource(R.drawable.logo_small);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            bookImage.setImageResource(R.drawable.logo_small);
        }

        playImage = findViewById(R.id.image_play);
        backwardImage = findViewById(R.id.image_backward);
        forwardImage = findViewById(R.id.image_forward);
        previousImage = findViewById(R.id.image_previous);
        nextImage = findViewById(R.id.image_next);

        // The "type" extra selects chapter mode: previous/next become visible and the JSON chapter
        // array is parsed, with a TypeToken because the list's element type is erased at runtime.
        if (getIntent().hasExtra("type")){
            previousImage.setVisibility(View.VISIBLE);
            nextImage.setVisibility(View.VISIBLE);
            Type chapterType =new TypeToken<List<BookResponse.Chapter>>() {}.getType();
            chapterList =new Gson().fromJson(getIntent().getStringExtra("chapter_array"),chapterType);
        }

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // For example, a base URL ending in "/" plus a chapter audio name "c1.mp3" yields the base
        // followed directly by "c1.mp3"; no separator is added.
        if (getIntent().hasExtra("type")){
            playMediaFile(getIntent().getStringExtra("chapter_audio_url").concat(chapterList.get(currentSongIndex).getChapterAudio()));
        }else {
            playMediaFile(getIntent().getStringExtra("audio"));
        }

        // Toggles between pause and resume; nothing happens until the player exists.
        playImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (myMediaPlayer != null && myMediaPlayer.isPlaying()) {
                    playImage.setImageResource(R.drawable.play);
                    playbackPosition = myMediaPlayer.getCurrentPosition();
                    myMediaPlayer.pause();
                } else if (myMediaPlayer != null && myMediaPlayer.isPlaying() == false) {
                    playImage.setImageResource(R.drawable.pause);
                    playbackPosition = myMediaPlayer.getCurrentPosition();
                    myMediaPlayer.seekTo(playbackPosition);
                    myMediaPlayer.start();
                }
            }
        });

        // With a 5000 ms step, a position of 12000 seeks to 7000, while 3000 gives -2000 and so
        // seeks to 0.
        backwardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get current song position
                int currentPosition = myMediaPlayer.getCurrentPosition();
                // check if seekBackward time is greater than 0 sec
                if(currentPosition - seekBackwardTime>=0){
                    // backward song
                    myMediaPlayer.seekTo(currentPosition - seekBackwardTime);
                } else {
                    // backward to starting position
                    myMediaPlayer.seekTo(0);
                }
                updateProgressBar();
            }
        });

        // With a total of 120000 ms, a position of 118000 would reach 123000, so it seeks to
        // 120000 instead; start() then runs, so forward also resumes a paused player.
        forwardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get current song position
                int currentPosition = myMediaPlayer.getCurrentPosition();
                // check if seekForward time is lesser than song duration
                if(currentPosition + seekForwardTime <= totalDuration){
                    // forward song
                    myMediaPlayer.seekTo(currentPosition + seekForwardTime);
                } else {
                    // forward to end position
                    myMediaPlayer.seekTo(totalDuration);
                }
                myMediaPlayer.start();
                updateProgressBar();
            }
        });

        // Stops the current audio, then loads the next chapter only if its audio name is
        // non-empty, incrementing the index after the load call; on the last chapter the current
        // one is reloaded.
        nextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myMediaPlayer.stop();
                seekBar.setProgress(0);
                // check for available chapters
                if(chapterList != null && chapterList.size() > 0){
                    if(currentSongIndex < (chapterList.size() - 1)){
                        if (chapterList.get(currentSongIndex+1).getChapterAudio()!=null && !chapterList.get(currentSongIndex+1).getChapterAudio().isEmpty()){
                            try {
                                playMediaFile(getIntent().getStringExtra("chapter_audio_url").concat(chapterList.get(currentSongIndex+1).getChapterAudio()));
                                // set as current songIndex
                                currentSongIndex = currentSongIndex + 1;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else {
                            playMediaFile(getIntent().getStringExtra("chapter_audio_url").concat(chapterList.get(currentSongIndex).getChapterAudio()));
                        }

                    }else{
                        // replay current song
                        try {
                            playMediaFile(getIntent().getStringExtra("chapter_audio_url").concat(chapterList.get(currentSongIndex).getChapterAudio()));

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else{

                    currentSongIndex=0;
                    playMediaFile(getIntent().getStringExtra("chapter_audio_url").concat(chapterList.get(currentSongIndex).getChapterAudio()));

                }
            }
        });

        // Steps back one chapter when not already on the first; at index 0 the click does nothing.
        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check for available chapters
                if(chapterList != null && chapterList.size() > 0){
                    if(currentSongIndex > 0){
                        // play previous song
                        try {
                            playMediaFile(getIntent().getStringExtra("chapter_audio_url").concat(chapterList.get(currentSongIndex-1).getChapterAudio()));
                            // set as current songIndex
                            currentSongIndex = currentSongIndex - 1;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else{

                    currentSongIndex=0;
                    playMediaFile(getIntent().getStringExtra("chapter_audio_url").concat(chapterList.get(currentSongIndex).getChapterAudio()));

                }
            }
        });

        // Registered only after the first playMediaFile call, because that call is what creates
        // the player when the field is still null.
        myMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resets icon, arc and position, then advances to the next chapter with a
                // non-empty audio name, replays the current one if that name is empty, or wraps to
                // chapter 0 after the last. Without a non-empty chapter list, playback stays at
                // the start.
                playImage.setImageResource(R.drawable.play);
                seekBar.setProgress(0);
                myMediaPlayer.seekTo(0);
//                check if more audio available to play
                if(chapterList != null && chapterList.size() > 0){
                    if(currentSongIndex < (chapterList.size() - 1)){
                        if (chapterList.get(currentSongIndex+1).getChapterAudio()!=null && !chapterList.get(currentSongIndex+1).getChapterAudio().isEmpty()){
                            try {
                                playMediaFile(getIntent().getStringExtra("chapter_audio_url").concat(chapterList.get(currentSongIndex+1).getChapterAudio()));
                                currentSongIndex = currentSongIndex + 1;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else {
                            // replay current song
                            try {
                                playMediaFile(getIntent().getStringExtra("chapter_audio_url").concat(chapterList.get(currentSongIndex).getChapterAudio()));

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else{
                        // play first song
                        try {
                            playMediaFile(getIntent().getStringExtra("chapter_audio_url").concat(chapterList.get(0).getChapterAudio()));
                            currentSongIndex = 0;

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

            }
        });

        // Shows the spinner and the play icon while the stream stalls to buffer, and restores the
        // pause icon when data flows again; returning false reports the event as not handled.
        myMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                switch (what) {

                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        progressBar.setVisibility(View.VISIBLE);
                        playImage.setImageResource(R.drawable.play);
                        break;

                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        progressBar.setVisibility(View.GONE);
                        playImage.setImageResource(R.drawable.pause);
                        break;
                }
                return false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player's native resources when the screen goes away.
        killMediaPlayer();
    }

    private void killMediaPlayer() {
       if (myMediaPlayer!=null){
           try {
               myMediaPlayer.release();
           }catch (Exception e){
               e.printStackTrace();
           }
       }
    }

    /**
     * Reuses one player: reset() returns it to the idle state in which setDataSource is allowed.
     * If setDataSource throws, the catch leaves the controls as they were, since they are disabled
     * only after it succeeds.
     */
    void playMediaFile(String path){
        try {
            if (myMediaPlayer ==null){
                myMediaPlayer=new MediaPlayer();
            }
            // The polling ticks pause while the new source loads; onPrepared restarts them.
            mHandler.removeCallbacks(mUpdateTimeTask);
            myMediaPlayer.reset();
            myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            myMediaPlayer.setDataSource(path);
            // prepareAsync() returns at once; playback starts in onPrepared once the source is
            // ready, so the UI thread never waits for the network. Until then the player refuses
            // the controls that act on it, so they wait too.
            setControlsEnabled(false);
            myMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    setControlsEnabled(true);
                    mediaPlayer.start();
                    mediaPlayer.seekTo(1);
                    playImage.setImageResource(R.drawable.pause);
                    updateProgressBar();
                }
            });
            myMediaPlayer.prepareAsync();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Covers play, both seek buttons, next and the arc, the controls whose handlers call into the
     * player.
     */
    private void setControlsEnabled(boolean enabled) {
        playImage.setEnabled(enabled);
        backwardImage.setEnabled(enabled);
        forwardImage.setEnabled(enabled);
        nextImage.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }
}
