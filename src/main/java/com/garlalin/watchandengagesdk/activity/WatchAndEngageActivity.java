/*
 * Reads the current AdId from preferences, loads that ad's row through SQLHelper and builds the
 * screen in code. A 500 ms poll during playback marks the quartile and seconds trackers.
 * Completion shows the companion, then the question or, when there is none, the reward. Closing
 * stops playback, sets the loader's status to AD_DISPLAYED, clears the loaded ad and finishes the
 * screen.
 */
package com.garlalin.watchandengagesdk.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.database.SQLHelper;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.watchandengagesdk.DefaultManager;
import com.garlalin.watchandengagesdk.WEService;
import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;
import com.garlalin.watchandengagesdk.listener.VastParser;

import java.util.EnumSet;
import java.util.Set;

/**
 * The ad screen: plays the loaded ad's media, then shows its companion image and asks its
 * question (options as buttons, or a text field), with a click-through button and a close button.
 * Events go to the publisher through ZedoWatchAndEngage and are queued as the ad's trackers.
 */
public class WatchAndEngageActivity extends Activity {

    private static final Tracker[] QUARTILES = {Tracker.FIRST_QUARTILE, Tracker.MID_POINT, Tracker.THIRD_QUARTILE};
    /**
     * PROGRESS and PROGRESS_SECONDS are read by the same index, so they must stay the same length
     * and order.
     */
    private static final Tracker[] PROGRESS = {Tracker.TEN_SECONDS_PROGRESS, Tracker.FIFTEEN_SECONDS_PROGRESS,
            Tracker.TWENTY_SECONDS_PROGRESS, Tracker.THIRTY_SECONDS_PROGRESS};
    private static final int[] PROGRESS_SECONDS = {10, 15, 20, 30};

    /**
     * Trackers in this set are marked at most once for this screen. PAUSE, RESUME, CLICK_TRACKING,
     * TOTAL_ATTEMPT and CLOSE go through mark directly and repeat.
     */
    private final Set<Tracker> marked = EnumSet.noneOf(Tracker.class);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int adId;
    private ContentValues ad;
    private VideoView video;
    private LinearLayout questionPanel;
    /**
     * Set only when onPause stopped playing media, so onResume never starts a video that the user
     * or completion had stopped.
     */
    private boolean pausedHere;
    /**
     * Guards against the publisher being rewarded twice, for example after two right answers.
     */
    private boolean rewarded;

    /**
     * Re-posts itself every 500 ms until removed, and skips checks while the duration is still
     * unknown.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (video.getDuration() > 0) {
                progress(video.getCurrentPosition(), video.getDuration());
            }
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no stored AdId this reads 0 and asks SQLHelper for ad 0.
        adId = getSharedPreferences("com.garlalin.fetch", MODE_PRIVATE).getInt("AdId", 0);
        ad = SQLHelper.getInstance(this).getAd(adId);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        video = new VideoView(this);
        layout.addView(video, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        questionPanel = new LinearLayout(this);
        questionPanel.setOrientation(LinearLayout.VERTICAL);
        questionPanel.setVisibility(View.GONE);
        layout.addView(questionPanel);
        // The click-through button appears only when the ad has a click URL, labelled "Learn more"
        // unless ctButton is set.
        String clickUrl = ad.getAsString("clickUrl");
        if (clickUrl != null) {
            layout.addView(button(ad.getAsString("ctButton") != null ? ad.getAsString("ctButton") : "Learn more", clickThrough(clickUrl)));
        }
        layout.addView(button("Close", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        }));
        setContentView(layout);

        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                video.start();
                once(Tracker.CREATIVE_VIEW);
                once(Tracker.START);
                ZedoWatchAndEngage.onVideoStarted();
                // The "FireImpUrl" action asks WEService to send the impression once playback has
                // actually started.
                startService(new Intent(WatchAndEngageActivity.this, WEService.class).setAction("FireImpUrl"));
                // The poll starts only once the video is prepared and has a duration.
                handler.post(progress);
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoComplete();
            }
        });
        video.setVideoPath(ad.getAsString("mediaPath"));
        ZedoWatchAndEngage.onAdOpened();
    }

    private Button button(String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }

    private View.OnClickListener clickThrough(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mark(Tracker.CLICK_TRACKING);
                ZedoWatchAndEngage.onAdClicked();
                ZedoWatchAndEngage.onAdLeftApplication();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        };
    }

    private void mark(Tracker tracker) {
        AdLoader.trackerHasOccurred(this, adId, tracker, null);
    }

    private void once(Tracker tracker) {
        if (marked.add(tracker)) {
            mark(tracker);
        }
    }

    /**
     * Quartile thresholds use integer ms, so a 40000 ms clip fires at 10000, 20000 and 30000. The
     * seconds thresholds ignore length, so a 12 s clip reaches only the 10 s tracker.
     */
    private void progress(int position, int duration) {
        for (int i = 0; i < QUARTILES.length; i++) {
            if (position >= duration * (i + 1) / 4) {
                once(QUARTILES[i]);
            }
        }
        for (int i = 0; i < PROGRESS.length; i++) {
            if (position >= PROGRESS_SECONDS[i] * 1000) {
                once(PROGRESS[i]);
            }
        }
    }

    /**
     * The poll is removed first so it cannot mark anything after completion. The final call at
     * full duration marks any quartile the last 500 ms missed. An unknown duration is clamped to
     * 0, and 0 >= 0 then marks all three quartiles.
     */
    private void videoComplete() {
        handler.removeCallbacks(progress);
        int duration = Math.max(video.getDuration(), 0);
        progress(duration, duration);
        once(Tracker.COMPLETE);
        ZedoWatchAndEngage.onVideoComplete();
        String companionPath = ad.getAsString("companionPath");
        if (companionPath != null) {
            ImageView companion = new ImageView(this);
            companion.setImageBitmap(BitmapFactory.decodeFile(companionPath));
            if (ad.getAsString("companionClickThrough") != null) {
                companion.setOnClickListener(clickThrough(ad.getAsString("companionClickThrough")));
            }
            questionPanel.addView(companion);
            questionPanel.setVisibility(View.VISIBLE);
        }
        String question = ad.getAsString("question");
        // An ad without a question rewards as soon as the video ends.
        if (question == null) {
            reward();
            return;
        }
        addText(question);
        if (ad.getAsString("hint") != null) {
            addText(ad.getAsString("hint"));
        }
        boolean hasOptions = false;
        // Up to four options are read; an option counts as correct only when its flag is the
        // string "true".
        for (int i = 1; i <= 4; i++) {
            String option = ad.getAsString("option" + i + "Text");
            if (option != null) {
                hasOptions = true;
                final boolean correct = "true".equals(ad.getAsString("option" + i + "Correct"));
                questionPanel.addView(button(option, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        answered(correct);
                    }
                }));
            }
        }
        // Without options a free-text field is shown and checked by isRightAnswer.
        if (!hasOptions) {
            final EditText answerField = new EditText(this);
            questionPanel.addView(answerField);
            questionPanel.addView(button("Submit", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answered(isRightAnswer(answerField.getText().toString()));
                }
            }));
        }
        questionPanel.setVisibility(View.VISIBLE);
    }

    private void addText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        questionPanel.addView(view);
    }

    /**
     * The typed text against the ad's answer, ignoring case and surrounding spaces, over the first
     * charCountToVerify characters when that is set.
     */
    private boolean isRightAnswer(String typed) {
        // Answer " Paris" and typed "paris" match. With charCountToVerify 3, typed "parsley" also
        // matches, since both are cut to "par". An empty answer never matches.
        String answer = ad.getAsString("answer") == null ? "" : ad.getAsString("answer").trim().toLowerCase();
        typed = typed.trim().toLowerCase();
        int count = getSharedPreferences("com.garlalin.fetch", MODE_PRIVATE).getInt("charCountToVerify", 0);
        if (count > 0) {
            answer = answer.substring(0, Math.min(count, answer.length()));
            typed = typed.substring(0, Math.min(count, typed.length()));
        }
        return answer.length() > 0 && answer.equals(typed);
    }

    /**
     * Every answer is counted, but only a right one can reward, and reward itself fires once.
     */
    private void answered(boolean right) {
        once(Tracker.ANSWERS_ATTEMPT);
        mark(Tracker.TOTAL_ATTEMPT);
        if (right) {
            once(Tracker.CORRECT_ANSWERS);
            reward();
        }
    }

    private void reward() {
        if (!rewarded) {
            rewarded = true;
            ZedoWatchAndEngage.onRewarded();
        }
    }

    /** Playback stops first; no loaded ad remains. */
    private void close() {
        // Playback is stopped before the close is tracked and the ad is cleared.
        video.stopPlayback();
        mark(Tracker.CLOSE);
        // Marking the loader AD_DISPLAYED and calling resetVAST leave no loaded ad for the next
        // show.
        AdLoader.getInstance(DefaultManager.tagURL, getApplicationContext(), new VastParser()).setStatus(AdLoader.STATUS.AD_DISPLAYED);
        DefaultManager.resetVAST(this);
        ZedoWatchAndEngage.onAdClosed();
        finish();
    }

    /** Back closes the ad as the close button does. */
    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onDestroy() {
        // Removes the poll so it does not keep reading a destroyed VideoView.
        handler.removeCallbacks(progress);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause is tracked only when media was actually playing.
        if (video.isPlaying()) {
            video.pause();
            pausedHere = true;
            mark(Tracker.PAUSE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pausedHere) {
            pausedHere = false;
            video.start();
            mark(Tracker.RESUME);
        }
    }
}
