/*
 * Plays a book's audio items through one MediaPlayer and keeps the player view, the activity's
 * car-mode view and its media service in step with playback. playAudio builds a file path from
 * path, the item and the chosen speed variant, releases any previous player, then prepares a new
 * one. Its prepared callback seeks to a pending point or to the start of the item's range. A
 * runnable started in init repeats every 500 ms while the handler exists: it redraws progress,
 * saves the position, and, when playback leaves the item's range, replays the item or moves to the
 * item that covers the position. Taps reach handleClick through each button's tag, and the methods
 * share item, currentAudioSpeed, paused, playerIsReady, isSeeking and the pending-seek fields.
 */
package com.wellarix.epubreader.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.wellarix.epubreader.EpubReaderActivity;
import com.wellarix.epubreader.R;
import com.wellarix.epubreader.model.AudioItem;
import com.wellarix.epubreader.utils.StringUtils;
import com.github.rtoshiro.poview.PopoverView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class FullAudioPlayer extends LinearLayout implements View.OnClickListener {
    /**
     * Starts invisible (alpha 0); a tap toggles it between fully hidden and fully shown, and a
     * finished seek hides it again.
     */
    AudioPlayerSeekBar audioSeekbar;
    /**
     * Its first global layout fixes screenWidth, the width that the played fraction is scaled
     * against.
     */
    public LinearLayout playerHolder;
    /**
     * Its width is set on each tick to screenWidth times the played fraction; its layout params
     * are cast to LinearLayout.LayoutParams.
     */
    RelativeLayout progressBar;
    /**
     * Replaced by a new instance on each playAudio call that finds its file; null before the first
     * such call and after destroy.
     */
    public MediaPlayer mPlayer;
    /**
     * Set at the top of playAudio before any check, so a call that fails validation leaves this
     * pointing at the rejected item, or null.
     */
    public AudioItem item;
    /**
     * Picks which file and which start/end pair apply when the item is speed-enabled. The code
     * uses "normal", "slow" and "street", and the speed menu can also set it to an empty string.
     */
    public String currentAudioSpeed = "normal";
    ImageButton bigPlayButton;
    ImageButton forwardButton;
    ImageButton rewindButton;
    ImageButton loopButton;
    ImageButton skipForwardButton;
    ImageButton skipBackButton;

    public Button speedButton;
    TextView skipBackLabel;
    TextView skipForwardLabel;

    View view;
    // Picasso holds its targets only weakly, so the field keeps the latest one until it loads.
    Target target;
    /**
     * Stays 0 until the first layout pass, so until then the progress bar width is computed as 0.
     */
    int screenWidth;
    /**
     * destroy sets this to null, which stops the progress loop from posting itself again.
     */
    private Handler mHandler = new Handler();
    /**
     * -1 means no pending point. Otherwise it holds an absolute position in ms that onPrepared
     * seeks to for a ranged item instead of the range start, and then it is reset to -1.
     */
    int optionalSeekPoint = -1;
    /**
     * Values of 0 or less mean no pending start; a positive value is sought after prepare and then
     * reset to 0.
     */
    int optionalStartTime = 0;
    /**
     * Kept so that a speed tap routed through handleClick can dismiss the menu.
     */
    public PopoverView popoverView;
    /**
     * Skip distance in milliseconds; the default of 10000 is ten seconds.
     */
    int skipTime = 10000;
    /**
     * Starts true, so the first prepared file does not start by itself. While it is true, the
     * progress loop calls pauseAudio on each tick, so playback started any other way is stopped
     * within about 500 ms.
     */
    boolean paused = true;
    /**
     * Cleared at the start of playAudio and set in onPrepared; it gates the progress loop,
     * findAudioItem and the capture of a seek ratio on speed changes.
     */
    boolean playerIsReady = false;
    /**
     * Set before a skip seek or a ratio seek and cleared by the seek-complete callback; the
     * progress loop does nothing while it is true.
     */
    boolean isSeeking = false;
    int currentTimeValue = -1;
    /**
     * Base prefix of every audio file path; files are read from path + "audio/", plus a speed
     * folder for speed-enabled items.
     */
    String path;
    public void setPath(String path) {
        this.path = path;
    }
    /**
     * Pending fraction of the file's duration, applied once after the next prepare when above 0.
     * For example, 30000 ms of a 120000 ms file gives 0.25, and a new file of 160000 ms is then
     * sought to 40000 ms.
     */
    Float optionalSeekPointRatio = -1.0f;

    /**
     * All three constructors defer to init, so the view is built the same way from code or from a
     * layout.
     */
    public FullAudioPlayer(Context context) {
        super(context);
        init(context);
    }

    public FullAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FullAudioPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Inflates the player layout into this view and wires its controls. The context is cast to
     * EpubReaderActivity, so any other host context throws ClassCastException. If no inflater
     * service is returned, nothing is set up and the loop never starts.
     */
    private void init(Context context) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater != null) {
            view = mInflater.inflate(R.layout.full_audio_player, this, true);
            final EpubReaderActivity activity = (EpubReaderActivity) getContext();
            audioSeekbar = view.findViewById(R.id.seekbar);
            audioSeekbar.setAudioPlayerSeekBarListener(new AudioPlayerSeekBar.AudioPlayerSeekBarListener() {
                @Override
                public void seekTo(float progress) {
                    if (mPlayer != null) {
                        // Only the normal start/end pair is tested here to decide between range
                        // and whole-file seeking, even when another speed plays.
                        if (item.endTime != null && item.startTime != null) {
                            Float timeRange = item.getAudioDuration(currentAudioSpeed) * progress;
                            int startTime = item.getCurrentAudioStart();
                            mPlayer.seekTo(timeRange.intValue() + startTime);
                        } else {
                            Float seekValue = mPlayer.getDuration() * progress;
                            mPlayer.seekTo(seekValue.intValue());
                        }
                        audioSeekbar.setAlpha(0f);
                    }

                }

                @Override
                public void drawerCanUseSwipe(boolean canUse) {
                    if (activity.drawer != null) {
                        if (canUse) {
                            activity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        } else {
                            activity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        }
                    }

                }
            });
            audioSeekbar.setAlpha(0f);
            audioSeekbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (audioSeekbar.getAlpha() == 0f) {
                        audioSeekbar.setAlpha(1f);
                    } else {
                        audioSeekbar.setAlpha(0f);
                    }
                }
            });
            audioSeekbar.setProgress(0f);
            skipForwardLabel = view.findViewById(R.id.skip_forward_label);
            skipBackLabel = view.findViewById(R.id.skip_back_label);
            progressBar = view.findViewById(R.id.progress_bar);
            playerHolder = view.findViewById(R.id.player_holder);
            // A one-shot listener: it removes itself on the first layout pass, so screenWidth is
            // read once and is not updated on later resizes.
            playerHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    screenWidth = view.getWidth();
                }
            });

            bigPlayButton = view.findViewById(R.id.playpause);
            // The tag strings are the keys that onClick passes to handleClick, so they must match
            // the branches there.
            bigPlayButton.setTag("play");
            bigPlayButton.setOnClickListener(this);
            loopButton = view.findViewById(R.id.loop);
            loopButton.setTag("loop");
            loopButton.setOnClickListener(this);
            // Tints the loop button from the stored loop preference so that it is correct before
            // the first tap.
            if (activity.sharedPreferenceHelper.getLoop()) {
                loopButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
            } else {
                loopButton.setColorFilter(ContextCompat.getColor(activity, R.color.desc_text_color));
            }
            forwardButton = view.findViewById(R.id.fast_forward);
            forwardButton.setTag("forward");
            forwardButton.setOnClickListener(this);
            rewindButton = view.findViewById(R.id.rewind);
            rewindButton.setTag("rewind");
            rewindButton.setOnClickListener(this);
            skipBackButton = view.findViewById(R.id.skip_back);
            skipBackButton.setTag("skipBack");
            skipBackButton.setOnClickListener(this);
            skipForwardButton = view.findViewById(R.id.skip_forward);
            skipForwardButton.setTag("skipForward");
            skipForwardButton.setOnClickListener(this);
            speedButton = view.findViewById(R.id.speed_button);
            speedButton.setOnClickListener(this);
            // Hidden until playAudio meets a speed-enabled item.
            speedButton.setVisibility(View.INVISIBLE);


            final TextView timeNowTextView = view.findViewById(R.id.time_now);
            final TextView timeLeftTextView = view.findViewById(R.id.time_left);

            // Progress loop: refreshes the UI every 500 ms and handles leaving the current segment
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No work is done before the player is prepared or while a seek is pending,
                    // but the tick is still rescheduled.
                    if (mPlayer != null && playerIsReady && !isSeeking) {
                        // While the seek bar reports busy, the display and the media-service
                        // report are skipped, but the position is still saved and range exits are
                        // still handled.
                        if (!audioSeekbar.busy) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
                            int currentAudioPosition = mPlayer.getCurrentPosition();
                            // For ranged items all shown times are relative to the range start.
                            // With offset 120000, range 60000 and position 135000 the fraction is
                            // 0.25, the time shown is 15000 and the time left is 45000.
                            if (item.endTime != null && item.startTime != null) {
                                // The range is the one of the speed that plays.
                                int totalDuration = item.getAudioDuration(currentAudioSpeed);
                                int offset = item.getCurrentAudioStart();

                                float percentPlaying = ((float) mPlayer.getCurrentPosition() - offset) / totalDuration;
                                params.width = (int) (screenWidth * percentPlaying);
                                progressBar.setLayoutParams(params);
                                audioSeekbar.setProgress(percentPlaying);
                                int timeLeft = totalDuration - (mPlayer.getCurrentPosition() - offset);
                                // For a ranged item the position reported to the media service is
                                // range-relative; for a whole file it stays absolute.
                                currentAudioPosition = mPlayer.getCurrentPosition() - offset;
                                timeNowTextView.setText(StringUtils.getTimeString(mPlayer.getCurrentPosition() - offset));
                                timeLeftTextView.setText(String.format(Locale.US, "-%s", StringUtils.getTimeString(timeLeft)));
                                if (activity.carMode != null) {
                                    activity.carMode.timeText.setText(String.format(Locale.US, "-%s", StringUtils.getTimeString(timeLeft)));
                                }
                            } else {
                                // Whole file: the fraction and the time left come from the
                                // player's full duration.
                                float totalDuration = mPlayer.getDuration();
                                float percentPlaying = (float) mPlayer.getCurrentPosition() / totalDuration;
                                params.width = (int) (screenWidth * percentPlaying);
                                progressBar.setLayoutParams(params);
                                audioSeekbar.setProgress(percentPlaying);
                                int timeLeft = mPlayer.getDuration() - mPlayer.getCurrentPosition();
                                timeNowTextView.setText(StringUtils.getTimeString(mPlayer.getCurrentPosition()));
                                timeLeftTextView.setText(String.format(Locale.US, "-%s", StringUtils.getTimeString(timeLeft)));
                                if (activity.carMode != null) {
                                    activity.carMode.timeText.setText(String.format(Locale.US, "-%s", StringUtils.getTimeString(timeLeft)));
                                }
                            }
                            if (activity.mediaPlayerService != null) {
                                activity.mediaPlayerService.reportProgress(mPlayer.isPlaying(), currentAudioPosition);
                            }
                        }
                        // Saves the absolute file position under bookId + "_audio_position" on
                        // every ready tick, paused or not.
                        SharedPreferences prefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putInt(activity.bookId + "_audio_position", mPlayer.getCurrentPosition());
                        prefsEditor.apply();
                        // Keeps the player paused while the user has asked for pause.
                        if (paused) {
                            pauseAudio();
                        }
                        // Range-exit handling. When the position falls outside the current speed's
                        // start/end pair and the player is playing with loop on, the same item is
                        // restarted. Otherwise the item that covers the position takes over at
                        // that same position. If none is found, or the position is 0, nothing
                        // changes and the check repeats on the next tick.
                        if (item.startTime != null && item.endTime != null) {
                            if (item.speedEnabled) {
                                switch (currentAudioSpeed) {
                                    case "normal":
                                        // A paused player outside the range never loops; it goes
                                        // to the findAudioItem branch even when loop is on.
                                        if (mPlayer.getCurrentPosition() > StringUtils.timeFromString(item.endTime) || mPlayer.getCurrentPosition() < StringUtils.timeFromString(item.startTime)) {
                                            if (mPlayer.isPlaying() && activity.sharedPreferenceHelper.getLoop()) {
                                                playAudio(item, false);
                                                activity.jumpToChapter(item);
                                            } else {
                                                AudioItem newItem = findAudioItem();
                                                if (newItem != null && mPlayer.getCurrentPosition() > 0) {
                                                    optionalSeekPoint = mPlayer.getCurrentPosition();
                                                    playAudio(newItem, false);
                                                    activity.jumpToChapter(newItem);
                                                }
                                            }
                                        }
                                        break;
                                    case "street":
                                        if (mPlayer.getCurrentPosition() > StringUtils.timeFromString(item.streetEndTime) || mPlayer.getCurrentPosition() < StringUtils.timeFromString(item.streetStartTime)) {
                                            if (mPlayer.isPlaying() && activity.sharedPreferenceHelper.getLoop()) {
                                                playAudio(item, false);
                                                activity.jumpToChapter(item);
                                            } else {
                                                AudioItem newItem = findAudioItem();
                                                if (newItem != null && mPlayer.getCurrentPosition() > 0) {
                                                    optionalSeekPoint = mPlayer.getCurrentPosition();
                                                    playAudio(newItem, false);
                                                    activity.jumpToChapter(newItem);
                                                }
                                            }
                                        }
                                        break;
                                    case "slow":
                                        if (mPlayer.getCurrentPosition() > StringUtils.timeFromString(item.slowEndTime) || mPlayer.getCurrentPosition() < StringUtils.timeFromString(item.slowStartTime)) {
                                            if (mPlayer.isPlaying() && activity.sharedPreferenceHelper.getLoop()) {
                                                playAudio(item, false);
                                                activity.jumpToChapter(item);
                                            } else {
                                                AudioItem newItem = findAudioItem();
                                                if (newItem != null && mPlayer.getCurrentPosition() > 0) {
                                                    optionalSeekPoint = mPlayer.getCurrentPosition();
                                                    playAudio(newItem, false);
                                                    activity.jumpToChapter(newItem);
                                                }
                                            }
                                        }
                                }
                            } else {
                                // Items without speed variants are checked against their single
                                // start/end pair.
                                if (mPlayer.getCurrentPosition() > StringUtils.timeFromString(item.endTime) || mPlayer.getCurrentPosition() < StringUtils.timeFromString(item.startTime)) {
                                    if (mPlayer.isPlaying() && activity.sharedPreferenceHelper.getLoop()) {
                                        playAudio(item, false);
                                        activity.jumpToChapter(item);
                                    } else {
                                        AudioItem newItem = findAudioItem();
                                        if (newItem != null && mPlayer.getCurrentPosition() > 0) {
                                            optionalSeekPoint = mPlayer.getCurrentPosition();
                                            playAudio(newItem, false);
                                            activity.jumpToChapter(newItem);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Reposts itself every 500 ms until destroy sets mHandler to null.
                    if (mHandler != null) {
                        mHandler.postDelayed(this, 500);
                    }
                }
            });
        }
    }
    /**
     * The label text is shown on both skip buttons, and seconds become milliseconds; for example,
     * 15 gives a skipTime of 15000.
     */
    public void changeAudioSkipLabel(String value, int seconds) {
        skipForwardLabel.setText(value);
        skipBackLabel.setText(value);
        skipTime = seconds * 1000;
    }
    /**
     * Returns the item in the current story mode's list that shares the playing item's file name
     * and whose range for the current speed strictly contains the position; both bounds are
     * excluded. Returns null before the player is ready. For items without speed variants, the
     * first same-file item with no start/end pair ends the search with null.
     */
    public AudioItem findAudioItem() {
        if (mPlayer != null && playerIsReady) {
            EpubReaderActivity activity = (EpubReaderActivity) getContext();
            ArrayList<AudioItem> audioItems = activity.audioXmlHelper.getItemsList(activity.storyMode());
            for (AudioItem aItem : audioItems) {
                // Only items that share the playing file can contain the player's position, so
                // items for other files are skipped.
                if (item.getAudioName().equals(aItem.getAudioName())) {
                    if (item.speedEnabled) {
                        switch (currentAudioSpeed) {
                            case "normal":
                                if (mPlayer.getCurrentPosition() < StringUtils.timeFromString(aItem.endTime) && mPlayer.getCurrentPosition() > StringUtils.timeFromString(aItem.startTime)) {
                                    return aItem;
                                }
                                break;
                            case "street":
                                if (mPlayer.getCurrentPosition() < StringUtils.timeFromString(aItem.streetEndTime) && mPlayer.getCurrentPosition() > StringUtils.timeFromString(aItem.streetStartTime)) {
                                    return aItem;
                                }
                                break;
                            case "slow":
                                if (mPlayer.getCurrentPosition() < StringUtils.timeFromString(aItem.slowEndTime) && mPlayer.getCurrentPosition() > StringUtils.timeFromString(aItem.slowStartTime)) {
                                    return aItem;
                                }
                        }
                    } else {
                        if (aItem.startTime != null && aItem.endTime != null) {
                            if (mPlayer.getCurrentPosition() < StringUtils.timeFromString(aItem.endTime) && mPlayer.getCurrentPosition() > StringUtils.timeFromString(aItem.startTime)) {
                                return aItem;
                            }
                        } else {
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Can be called on a player that is already paused; it only pauses when playing and always
     * shows the play icon. It does not change the paused flag, which only handleClick sets.
     */
    public void pauseAudio() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            bigPlayButton.setImageResource(R.drawable.play);
        }
    }

    /**
     * Sets the speed button text, and the car-mode one if present, to the label of the current
     * speed. Labels come from stored "key:label" strings, so "slow:Slower" sets the slow label. If
     * no case matches, the text is left unchanged.
     */
    void adjustSpeedMenu() {
        final EpubReaderActivity activity = (EpubReaderActivity) getContext();
        String normalAudioTypeName = "Normal";
        String streetAudioTypeName = "Street";
        String slowAudioTypeName = "Slower";
        ArrayList<String> audioTypes = activity.sharedPreferenceHelper.getAudioTypes();
        for (String value : audioTypes) {
            String[] typeValues = value.split(":");
            if (typeValues[0].equals("normal")) {
                normalAudioTypeName = typeValues[1];
            } else if (typeValues[0].equals("slow")) {
                slowAudioTypeName = typeValues[1];
            } else  if (typeValues[0].equals("street")) {
                streetAudioTypeName = typeValues[1];
            }
        }
        switch(currentAudioSpeed) {
            case "normal":
                speedButton.setText(normalAudioTypeName);
                if (activity.carMode != null) {
                    activity.carMode.speedButton.setText(normalAudioTypeName);
                }
                break;
            case "slow":
                speedButton.setText(slowAudioTypeName);
                if (activity.carMode != null) {
                    activity.carMode.speedButton.setText(slowAudioTypeName);
                }
                break;
            case "street":
                speedButton.setText(streetAudioTypeName);
                if (activity.carMode != null) {
                    activity.carMode.speedButton.setText(streetAudioTypeName);
                }
                break;
        }
        // The button is dimmed and disabled only when exactly one of the three file names contains
        // ".mp3"; zero, two or three leave it enabled.
        int audioCount = 0;
        if (item.getSlowAudioName().contains(".mp3")) {
            audioCount++;
        }
        if (item.getStreetAudioName().contains(".mp3")) {
            audioCount++;
        }
        if (item.getAudioName().contains(".mp3")) {
            audioCount++;
        }
        speedButton.setAlpha(1);
        speedButton.setEnabled(true);
        if (audioCount == 1) {
            speedButton.setAlpha(0.5f);
            speedButton.setEnabled(false);
        }
    }
    /**
     * Shows a cancelable dialog whose OK button only closes it.
     */
    public void showError(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(true)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Switches playback to item. It validates the item, resolves the file for the current speed,
     * replaces the player and prepares it, then requests media metadata. pauseAtStart keeps the
     * new file paused even when the user had been playing.
     */
    public void playAudio(final AudioItem item, final boolean pauseAtStart) {
        // Cleared before any check, so the progress loop stays idle from here until the new player
        // is prepared, or for good if this call fails.
        audioSeekbar.busy = false;
        playerIsReady = false;
        this.item = item;
        if (item == null) {
            FirebaseCrashlytics.getInstance().log("Audio file is null");
            showError(getResources().getString(R.string.error), "Missing audio file");
            return;
        }
        if (item.getAudioName() == null) {
            FirebaseCrashlytics.getInstance().log("Audio file name is null");
            showError(getResources().getString(R.string.error), "Missing audio name");
            return;
        }
        String audioName = item.getAudioName();
        // Path used for items without speed variants; speed-enabled items replace it below.
        audioName = path + "audio/" + audioName;
        // Hidden first and shown again below only for speed-enabled items.
        speedButton.setVisibility(View.INVISIBLE);
        final EpubReaderActivity activity = (EpubReaderActivity) getContext();
        if (activity.carMode != null) {
            activity.carMode.speedButton.setVisibility(GONE);
        }
        SharedPreferences prefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // The item id is stored under bookId + "_audio" before the file check, so it is saved even
        // when the file turns out to be missing.
        prefsEditor.putInt(activity.bookId + "_audio", item.getId());
        prefsEditor.apply();
        if (item.speedEnabled) {
            // Falls back when the normal file is absent and normal is selected: first to slow,
            // then to street if slow is absent as well. For example, names "x", "y" and "z.mp3"
            // for normal, slow and street end with "street". Street itself is not checked here.
            if (!item.getNormalAudioName().contains(".mp3") && currentAudioSpeed.equals("normal")) {
                currentAudioSpeed = "slow";
                if (!item.getSlowAudioName().contains(".mp3")) {
                    currentAudioSpeed = "street";
                }
            }
            speedButton.setVisibility(View.VISIBLE);
            if (activity.carMode != null) {
                activity.carMode.speedButton.setVisibility(View.VISIBLE);
            }
            // Each speed has its own folder, named by the audio type from audioXmlHelper. An empty
            // speed matches no case and keeps the default path.
            switch(currentAudioSpeed) {
                case "normal":
                    audioName = item.getNormalAudioName();
                    audioName = path + "audio/" + activity.audioXmlHelper.audioType.getNormal() + "/" + audioName;
                    break;
                case "slow":
                    audioName = item.getSlowAudioName();
                    audioName = path + "audio/" + activity.audioXmlHelper.audioType.getSlower() + "/" + audioName;
                    break;
                case "street":
                    audioName = item.getStreetAudioName();
                    audioName = path + "audio/" + activity.audioXmlHelper.audioType.getStreet() + "/" + audioName;
                    break;
            }
            adjustSpeedMenu();
        }
        // A missing file ends the call before the old player is released, so that player is left
        // as it was while playerIsReady stays false.
        File file = new File(audioName);
        if (!file.exists()) {
            showError(getResources().getString(R.string.error), String.format(Locale.US, "Missing audio file - id%d", item.getId()));
            return;
        }
        // The old player is stopped, reset and released before a new one is created, so only one
        // player holds the audio at a time.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        TextView name = view.findViewById(R.id.audio_name);
        name.setText(item.getTitle());
        if (activity.carMode != null) {
            activity.carMode.titleText.setText(item.getTitle());
        }
        // An alternative title, when present, replaces the title in the player view.
        if (item.getAlternativeTitle() != null) {
            name.setText(item.getAlternativeTitle());
            if (activity.carMode != null) {
                activity.carMode.titleText.setText(item.getTitle());
            }
        }
        String audioFileUrl = "file://" + audioName;

        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The file starts only when the caller did not ask for a paused start and the user
                // had not paused. A paused start shows the large play icon instead.
                if (!pauseAtStart) {
                    if (!paused) {
                        mPlayer.start();
                    } else {
                        pauseAudio();
                    }
                } else {
                    bigPlayButton.setImageResource(R.drawable.play_big);
                }

                // From here on the progress loop and findAudioItem act on the new player.
                playerIsReady = true;

                // For ranged items the seek target is optionalSeekPoint when set, or else the
                // start of the current speed's range; the point is then cleared. For whole files
                // optionalSeekPoint is neither used nor cleared here.
                if (item.startTime != null && item.endTime != null) {
                    if (item.speedEnabled) {
                        switch(currentAudioSpeed) {
                            case "normal":
                                if (optionalSeekPoint != -1) {
                                    mPlayer.seekTo(optionalSeekPoint);
                                } else {
                                    mPlayer.seekTo(StringUtils.timeFromString(item.startTime));
                                }
                                break;
                            case "slow":
                                if (optionalSeekPoint != -1) {
                                    mPlayer.seekTo(optionalSeekPoint);
                                } else {
                                    mPlayer.seekTo(StringUtils.timeFromString(item.slowStartTime));
                                }
                                break;
                            case "street":
                                if (optionalSeekPoint != -1) {
                                    mPlayer.seekTo(optionalSeekPoint);
                                } else {
                                    mPlayer.seekTo(StringUtils.timeFromString(item.streetStartTime));
                                }
                                break;
                        }
                    } else {
                        if (optionalSeekPoint != -1) {
                            mPlayer.seekTo(optionalSeekPoint);
                        } else {
                            mPlayer.seekTo(StringUtils.timeFromString(item.startTime));
                        }
                    }
                    optionalSeekPoint = -1;
                }
                // A paused start pauses now and again 250 ms later, through a new Handler on this
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pauseAtStart) {
                            pauseAudio();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    pauseAudio();
                                }
                            }, 250);
                        }
                    }
                });
                // A pending ratio is applied after the range seek above, turned into ms from the
                // new file's duration, with isSeeking held until the seek completes.
                if (optionalSeekPointRatio > 0) {
                    float duration = mPlayer.getDuration();
                    optionalSeekPointRatio = optionalSeekPointRatio * duration;
                    isSeeking = true;
                    mPlayer.seekTo(optionalSeekPointRatio.intValue());
                    optionalSeekPointRatio = -1f;
                }
                // A positive optionalStartTime is sought last of all and then reset.
                if (optionalStartTime > 0) {
                    mPlayer.seekTo(optionalStartTime);
                    optionalStartTime = 0;
                }

            }
        });
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                isSeeking = false;
            }
        });
        // Lets the table of contents update the sidebar audio icon for the item's id.
        activity.tableOfContent.checkSideBarAudioIconStatus(item.getId());
        // With loop on, the finished item replays from its start; otherwise the next playable item
        // follows, and the page goes to whichever item now plays (the finished one if none follows).
        mPlayer.setOnCompletionListener(mp -> {
            if (activity.sharedPreferenceHelper.getLoop()) {
                playAudio(item, false);
                activity.jumpToChapter(item);
            } else {
                playNextTrack();
                activity.jumpToChapter(FullAudioPlayer.this.item);
            }
        });
        // A failed prepare is shown to the user. playerIsReady then stays false and the progress
        // loop stays idle.
        try {
            mPlayer.setDataSource(audioFileUrl);
            mPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            showError(getResources().getString(R.string.error), String.format(Locale.US, "Missing audio file - id%d", item.getId()));
        }
        // Metadata is requested even when prepare failed.
        updateMetadata();
    }
    /**
     * Only does work when the activity has a media service. It loads the cover asynchronously,
     * crops it to a centred square (800x1200 becomes 800x800) and reports it with the book title,
     * item title and duration. The duration and title are read when the image arrives, so they
     * come from the player and item of that moment.
     */
    void updateMetadata() {
        final EpubReaderActivity activity = (EpubReaderActivity) getContext();
        if (activity.mediaPlayerService != null) {
            target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from){
                    int dimension = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension);
                    int duration = mPlayer.getDuration();
                    // For segmented items the reported length is the segment of the speed that plays,
                    // not the file.
                    if (item.endTime != null && item.startTime != null) {
                        duration = item.getAudioDuration(currentAudioSpeed);
                    }
                    activity.mediaPlayerService.reportTrack(bitmap, activity.bookTitle, item.title, duration);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable){ }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            Picasso.get().load(activity.coverUrl).into(target);
        }
    }
    /**
     * Every click routes by the tag's string; a view without a tag throws NullPointerException
     * here.
     */
    @Override
    public void onClick(View v) {
        String tagText = v.getTag().toString();
        handleClick(tagText, v);
    }
    /**
     * Maps tag text to an action: play toggles playback, pause only pauses, speed opens the speed
     * menu, loop flips looping, slow, normal and street switch speed, forward and rewind change
     * track, skipForward and skipBack move by skipTime, and jump moves the page to the item.
     */
    public void handleClick(String tagText, View v) {
        final EpubReaderActivity activity = (EpubReaderActivity) getContext();

        if (tagText.equals("play")) {
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    // Setting paused keeps the progress loop holding the player paused.
                    paused = true;
                    mPlayer.pause();
                    bigPlayButton.setImageResource(R.drawable.play);
                    activity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ui_action")
                            .setAction("button_press")
                            .setLabel("Audio: Pause")
                            .build());
                    if (activity.mediaPlayerService != null) {
                        activity.mediaPlayerService.reportProgress(false, mPlayer.getCurrentPosition());
                    }
                } else if (activity.mediaPlayerService == null || activity.mediaPlayerService.requestAudioFocus()) {
                    // Audio focus is requested on every resume, not only the first, and playback
                    // starts only once it is granted.
                    paused = false;
                    mPlayer.start();
                    bigPlayButton.setImageResource(R.drawable.pause);
                    activity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ui_action")
                            .setAction("button_press")
                            .setLabel("Audio: Play")
                            .build());
                    if (activity.mediaPlayerService != null) {
                        // Metadata is re-sent on every resume.
                        updateMetadata();
                    }
                }
            }
        } else if (tagText.equals("pause")) {
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    paused = true;
                    mPlayer.pause();
                    bigPlayButton.setImageResource(R.drawable.play);
                    activity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ui_action")
                            .setAction("button_press")
                            .setLabel("Audio: Pause")
                            .build());
                    if (activity.mediaPlayerService != null) {
                        activity.mediaPlayerService.reportProgress(false, mPlayer.getCurrentPosition());
                    }
                }
            }
        } else if (tagText.equals("speed")) {
            // Shows a background layer behind the popover; tapping the layer dismisses the menu,
            // and dismissing hides the layer.
            final RelativeLayout settingBgLayer = activity.findViewById(R.id.setting_bg_layer);
            settingBgLayer.setVisibility(View.VISIBLE);
            popoverView = new PopoverView(activity);
            popoverView.setContentView(R.layout.speed_menu);
            popoverView.show(v, PopoverView.PopoverViewPosition.Top);
            popoverView.setOnDismissListener(new PopoverView.OnDismissListener() {
                @Override
                public void onDismiss(PopoverView popoverView) {
                    settingBgLayer.setVisibility(View.GONE);
                    // When the onboarding counter stands at 4, the dismiss shows onboarding and,
                    // for an item without speed variants, hides the speed buttons and shows the
                    // play icon.
                    int counter = activity.sharedPreferenceHelper.getOnboardingCounter();
                    if (counter == 4) {
                        activity.showOnboarding();
                        if (!item.speedEnabled) {
                            speedButton.setVisibility(View.INVISIBLE);
                            if (activity.carMode != null) {
                                activity.carMode.speedButton.setVisibility(View.GONE);
                            }
                            bigPlayButton.setImageResource(R.drawable.play);
                        }
                    }
                }
            });
            settingBgLayer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    popoverView.dismiss();
                }
            });
            Button slowSpeedButton = popoverView.getContentView().findViewById(R.id.slow_button);
            Button streetSpeedButton = popoverView.getContentView().findViewById(R.id.street_button);
            Button normalSpeedButton = popoverView.getContentView().findViewById(R.id.normal_button);
            // Menu button labels use the same stored "key:label" pairs as adjustSpeedMenu.
            ArrayList<String> audioTypes = activity.sharedPreferenceHelper.getAudioTypes();
            for (String value : audioTypes) {
                String[] typeValues = value.split(":");
                if (typeValues[0].equals("normal")) {
                    normalSpeedButton.setText(typeValues[1]);
                } else if (typeValues[0].equals("slow")) {
                    slowSpeedButton.setText(typeValues[1]);
                } else  if (typeValues[0].equals("street")) {
                    streetSpeedButton.setText(typeValues[1]);
                }
            }
            // For a speed-enabled item, the button's tag becomes the speed, which is stored under
            // "audiobook_audio_speed". The current fraction of the file is captured so the new
            // file resumes at the same relative point, and the item is reloaded. Items without
            // speed variants ignore the tap apart from closing the menu.
            OnClickListener buttonClicked = (View view) -> {
                popoverView.dismiss();
                if (item.speedEnabled) {
                    currentAudioSpeed = view.getTag().toString();
                    SharedPreferences prefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString("audiobook_audio_speed", currentAudioSpeed);
                    prefsEditor.apply();
                    if (mPlayer != null && playerIsReady) {
                        Float seekPoint = (float) mPlayer.getCurrentPosition();
                        Float totalTime = (float) mPlayer.getDuration();
                        optionalSeekPointRatio = seekPoint / totalTime;
                    }
                    playAudio(item, false);
                }
            };
            slowSpeedButton.setOnClickListener(buttonClicked);
            streetSpeedButton.setOnClickListener(buttonClicked);
            normalSpeedButton.setOnClickListener(buttonClicked);
            slowSpeedButton.setVisibility(View.VISIBLE);
            normalSpeedButton.setVisibility(View.VISIBLE);
            streetSpeedButton.setVisibility(View.VISIBLE);
            // Buttons whose file name lacks ".mp3" are hidden. With none available, only normal
            // shows and the speed becomes empty; with exactly one, the speed is cleared when
            // normal is the one shown and the item has no speed variants.
            int audioCount = 0;
            if (item.getSlowAudioName().contains(".mp3")) {
                audioCount++;
            } else {
                slowSpeedButton.setVisibility(View.GONE);
            }
            if (item.getStreetAudioName().contains(".mp3")) {
                audioCount++;
            } else {
                streetSpeedButton.setVisibility(View.GONE);
            }
            if (item.getNormalAudioName().contains(".mp3")) {
                audioCount++;
            } else {
                normalSpeedButton.setVisibility(View.GONE);
            }
            if (audioCount == 0) {
                currentAudioSpeed = "";
                normalSpeedButton.setVisibility(View.VISIBLE);
            } else if (audioCount == 1) {
                if (normalSpeedButton.getVisibility() == View.VISIBLE && !item.speedEnabled) {
                    currentAudioSpeed = "";
                }
            } else if (audioCount == 3) {
                slowSpeedButton.setVisibility(View.VISIBLE);
                normalSpeedButton.setVisibility(View.VISIBLE);
                streetSpeedButton.setVisibility(View.VISIBLE);
            }
            // An empty or "normal" speed highlights the normal button.
            if (currentAudioSpeed.equals("slow")) {
                slowSpeedButton.setTextColor(ContextCompat.getColor(getContext(), R.color.whiteColor));
                slowSpeedButton.setBackgroundResource(R.drawable.speed_selected_button_bg);
            } else if (currentAudioSpeed.equals("street")) {
                streetSpeedButton.setTextColor(ContextCompat.getColor(getContext(), R.color.whiteColor));
                streetSpeedButton.setBackgroundResource(R.drawable.speed_selected_button_bg);
            } else {
                normalSpeedButton.setTextColor(ContextCompat.getColor(getContext(), R.color.whiteColor));
                normalSpeedButton.setBackgroundResource(R.drawable.speed_selected_button_bg);
            }
            // Items without speed variants are set back to "normal" after the highlight is drawn.
            if (!item.speedEnabled) {
                currentAudioSpeed = "normal";
            }
        } else if (tagText.equals("loop")) {
            // Flips the stored loop preference; the completion and range-exit handlers read it at
            // the moment they run.
            boolean loop = activity.sharedPreferenceHelper.getLoop();
            loop = !loop;
            activity.sharedPreferenceHelper.setLoop(loop);
            if (loop) {
                loopButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            } else {
                loopButton.setColorFilter(ContextCompat.getColor(activity, R.color.desc_text_color));
            }
        } else if (tagText.equals("slow")) {
            // Unlike the popover buttons, these tag branches neither check speedEnabled nor store
            // the speed preference; they capture the relative position and reload the item.
            if (popoverView != null) {
                popoverView.dismiss();
            }
            if (item != null) {
                currentAudioSpeed = v.getTag().toString();
                if (mPlayer != null && playerIsReady) {
                    Float seekPoint = (float) mPlayer.getCurrentPosition();
                    Float totalTime = (float) mPlayer.getDuration();
                    optionalSeekPointRatio = seekPoint / totalTime;
                }
                playAudio(item, false);
                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("Speed: Slower")
                        .build());
            }
        } else if (tagText.equals("normal")) {
            if (popoverView != null) {
                popoverView.dismiss();
            }
            if (item != null) {
                currentAudioSpeed = v.getTag().toString();
                if (mPlayer != null && playerIsReady) {
                    Float seekPoint = (float) mPlayer.getCurrentPosition();
                    Float totalTime = (float) mPlayer.getDuration();
                    optionalSeekPointRatio = seekPoint / totalTime;
                }
                playAudio(item, false);
                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("Speed: Normal")
                        .build());
            }
        } else if (tagText.equals("street")) {
            if (popoverView != null) {
                popoverView.dismiss();
            }
            if (item != null) {
                currentAudioSpeed = v.getTag().toString();
                if (mPlayer != null && playerIsReady) {
                    Float seekPoint = (float) mPlayer.getCurrentPosition();
                    Float totalTime = (float) mPlayer.getDuration();
                    optionalSeekPointRatio = seekPoint / totalTime;
                }
                playAudio(item, false);
                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("Speed: Street")
                        .build());
            }
        } else if (tagText.equals("forward")) {
            // Moves to the next playable item; when there is none, playback stays as it is.
            activity.mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("button_press")
                    .setLabel("Audio: Next Track")
                    .build());
            playNextTrack();
        } else if (tagText.equals("rewind")) {
            activity.mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("button_press")
                    .setLabel("Audio: Previous Track")
                    .build());
            playPrevTrack();
        } else if  (tagText.equals("skipForward")) {
            if (mPlayer != null) {
                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("Audio: Skip Forward")
                        .build());
                isSeeking = true;
                // Seeks by absolute file position, clamped to one millisecond before the end: at
                // 55000 of 60000 with a 10000 skip the target is 59999. Leaving an item's range
                // this way is handled later by the progress loop.
                int newPosition = mPlayer.getCurrentPosition() + skipTime < mPlayer.getDuration() ? mPlayer.getCurrentPosition() + skipTime : mPlayer.getDuration() - 1;
                mPlayer.seekTo(newPosition);
            }
        } else if (tagText.equals("skipBack")) {
            if (mPlayer != null) {
                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("Audio: Skip Back")
                        .build());
                isSeeking = true;
                // Clamped at 0; at 4000 with a 10000 skip the target is 0.
                int newPosition = Math.max(mPlayer.getCurrentPosition() - skipTime, 0);
                mPlayer.seekTo(newPosition);
            }
        } else if (tagText.equals("jump")) {
            // Moves the page to the item and disables the tapped view, dimming the activity's jump
            // holder.
            if (item != null) {
                activity.jumpToChapter(item);
                v.setEnabled(false);
                activity.jumpToChapterHolder.setAlpha(0.5f);
            }
        }
    }
    /**
     * Walks the story-mode list from the end. canPlay turns on at the current item, so the first
     * earlier item whose normal, street or slow name contains ".mp3" is played and the page jumps
     * to it. Nothing happens when the current item is not in the list or no earlier item has a
     * file.
     */
    void playPrevTrack() {
        if (item != null) {
            EpubReaderActivity activity = (EpubReaderActivity) getContext();
            ArrayList<AudioItem> itemList = activity.audioXmlHelper.getItemsList(activity.storyMode());
            boolean canPlay = false;
            for (int i=itemList.size() - 1; i>=0; i--) {
                AudioItem audioItem = itemList.get(i);
                if (item.getId() == audioItem.getId()) {
                    canPlay = true;
                }
                if (canPlay) {
                    if (audioItem.getId() != item.getId() && (audioItem.getAudioName().contains(".mp3") || audioItem.getStreetAudioName().contains(".mp3") || audioItem.getSlowAudioName().contains(".mp3"))) {
                        playAudio(audioItem, false);
                        activity.jumpToChapter(audioItem);
                        return;
                    }
                }
            }
        }
    }
    /**
     * The same walk forwards: the first later item with any ".mp3" name plays. At the end of the
     * list nothing changes, so the completion handler's jump goes back to the finished item.
     */
    void playNextTrack() {
        if (item != null) {
            EpubReaderActivity activity = (EpubReaderActivity) getContext();
            ArrayList<AudioItem> itemList = activity.audioXmlHelper.getItemsList(activity.storyMode());
            boolean canPlay = false;
            for (AudioItem audioItem : itemList) {
                if (item.getId() == audioItem.getId()) {
                    canPlay = true;
                }
                if (canPlay) {
                    if (audioItem.getId() != item.getId() && (audioItem.getAudioName().contains(".mp3") || audioItem.getStreetAudioName().contains(".mp3") || audioItem.getSlowAudioName().contains(".mp3"))) {
                        playAudio(audioItem, false);
                        activity.jumpToChapter(audioItem);
                        return;
                    }
                }
            }
        }
    }
    /**
     * Stops and releases the player. Nulling the handler lets an already queued tick run once,
     * finding no player, and then not repost.
     */
    public void destroy() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (mHandler != null) {
            mHandler = null;
        }
    }
}
