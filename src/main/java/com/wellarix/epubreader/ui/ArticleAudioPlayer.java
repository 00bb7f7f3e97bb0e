/*
 * Implements the audio player strip for an article's narration tracks, and reaches its host
 * ArticleReaderActivity by casting its own context. init inflates the layout, wires the controls
 * and starts a repeating 500 ms UI loop that moves the progress bar, the time labels, the media
 * service progress and the saved position while a prepared player exists. playAudio picks the
 * track that matches currentAudioSpeed through findAudioItem, replaces any previous MediaPlayer
 * and, once prepared, starts or pauses it, applies pending seeks and reports metadata. handleClick
 * turns button tags into actions. The flags paused, playerIsReady and isSeeking are shared between
 * the click handlers, the player callbacks and the loop. destroy releases the player and ends the
 * loop.
 */
package com.wellarix.epubreader.ui;

import android.app.AlertDialog;
import android.content.Context;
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

import com.wellarix.epubreader.ArticleReaderActivity;
import com.wellarix.epubreader.R;
import com.wellarix.epubreader.model.MagazineAudio;
import com.wellarix.epubreader.utils.StringUtils;
import com.github.rtoshiro.poview.PopoverView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * A LinearLayout that inflates its own controls and listens to their clicks itself. Every action
 * goes through the tag of the clicked view.
 */
public class ArticleAudioPlayer extends LinearLayout implements View.OnClickListener {
    View view;
    // Picasso holds its targets only weakly, so the field keeps the latest one until it loads.
    Target target;
    public Button speedButton;
    public LinearLayout playerHolder;
    /**
     * Speed key that is matched against getSpeedType results. The keys used in this class are
     * "normal", "street" and "slow".
     */
    public String currentAudioSpeed = "normal";

    int screenWidth;
    private Handler mHandler = new Handler();

    /**
     * Start position in milliseconds for the next prepared track. It is applied once in the
     * prepared listener and then reset to 0, so 0 means none.
     */
    public int optionalStartTime = 0;

    public MediaPlayer mPlayer;
    public MagazineAudio item;

    AudioPlayerSeekBar audioSeekbar;

    RelativeLayout progressBar;
    ImageButton bigPlayButton;
    ImageButton forwardButton;
    ImageButton rewindButton;
    ImageButton skipBackButton;
    ImageButton skipForwardButton;
    ImageButton loopButton;

    TextView skipForwardLabel;
    TextView skipBackLabel;

    /**
     * Skip distance in milliseconds for the skip buttons. changeAudioSkipLabel replaces it from a
     * value in seconds.
     */
    int skipTime = 10000;

    public PopoverView popoverView;
    /**
     * Starts true, so a newly prepared track stays paused until the play action clears it. While
     * it is true, the progress loop pauses the player on every tick.
     */
    boolean paused = true;
    /**
     * Set false while a new player is built and true in its prepared listener. The progress loop
     * and the speed handlers read the player only while it is true.
     */
    boolean playerIsReady = false;
    String path;
    /**
     * True from the moment a seek is issued until the player's seek-complete callback clears it.
     * Meanwhile the progress loop skips its updates, so the bar does not jump back to the old
     * position.
     */
    boolean isSeeking = false;

    public void setPath(String path) {
        this.path = path;
    }

    public ArticleAudioPlayer(Context context) {
        super(context);
        init(context);
    }

    public ArticleAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArticleAudioPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Builds the view tree and starts the progress loop. If no inflater is available, it returns
     * early, and every view field stays null.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;
        view = inflater.inflate(R.layout.full_audio_player, this, true);

        // The cast requires the view to be hosted by ArticleReaderActivity. With any other context
        // it throws ClassCastException.
        final ArticleReaderActivity activity = (ArticleReaderActivity) getContext();


        audioSeekbar = view.findViewById(R.id.seekbar);
        // The seekbar reports a position as a fraction of the track, and the drawer lock is
        // changed according to the seekbar's requests.
        audioSeekbar.setAudioPlayerSeekBarListener(
                new AudioPlayerSeekBar.AudioPlayerSeekBarListener() {
                    @Override
                    public void seekTo(float percentage) {
                        if (mPlayer != null) {
                            float duration = mPlayer.getDuration();

                            // The fraction is scaled by the track length. For example, 0.5 of a
                            // 240000 ms track seeks to 120000 ms.
                            float destinationToSeek = duration * percentage;
                            mPlayer.seekTo((int) destinationToSeek);
                            // After a seek, the seekbar is hidden again.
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
                }
        );

        // The seekbar starts invisible. A tap toggles it between fully hidden and fully shown.
        audioSeekbar.setAlpha(0f);
        audioSeekbar.setOnClickListener(v -> {
            if (audioSeekbar.getAlpha() == 0f) {
                audioSeekbar.setAlpha(1f);
            } else {
                audioSeekbar.setAlpha(0f);
            }
        });
        audioSeekbar.setProgress(0);

        skipForwardLabel = view.findViewById(R.id.skip_forward_label);
        skipBackLabel = view.findViewById(R.id.skip_back_label);

        progressBar = view.findViewById(R.id.progress_bar);
        playerHolder = view.findViewById(R.id.player_holder);


        // The width is read on the first global layout and the listener is then removed, so
        // screenWidth stays 0 until layout has happened. Until then the progress bar is drawn with
        // zero width.
        ViewTreeObserver observer = playerHolder.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                screenWidth = view.getWidth();
            }
        });


        bigPlayButton = view.findViewById(R.id.playpause);
        bigPlayButton.setTag("play");
        bigPlayButton.setOnClickListener(this);

        loopButton = view.findViewById(R.id.loop);
        loopButton.setTag("loop");
        loopButton.setOnClickListener(this);
        // The loop button's tint follows the saved loop preference: primary colour when looping is
        // on, the description text colour when it is off.
        if (activity.sharedPreferenceHelper.getLoop()) {
            loopButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
        } else {
            loopButton.setColorFilter(ContextCompat.getColor(activity, R.color.desc_text_color));
        }

        forwardButton = view.findViewById(R.id.fast_forward);
        forwardButton.setTag("forward");
        // Fast forward and rewind get a tag but no click listener, and they are shown disabled at
        // half opacity.
        forwardButton.setEnabled(false);
        forwardButton.setAlpha(.5f); // set to 50% opacity!

        rewindButton = view.findViewById(R.id.rewind);
        rewindButton.setTag("rewind");
        rewindButton.setEnabled(false);
        rewindButton.setAlpha(.5f); // set to 50% opacity!

        skipBackButton = view.findViewById(R.id.skip_back);
        skipBackButton.setTag("skipBack");
        skipBackButton.setOnClickListener(this);

        skipForwardButton = view.findViewById(R.id.skip_forward);
        skipForwardButton.setTag("skipForward");
        skipForwardButton.setOnClickListener(this);

        speedButton = view.findViewById(R.id.speed_button);
        speedButton.setOnClickListener(this);
        // The speed button stays invisible until playAudio shows it for a loaded track.
        speedButton.setVisibility(View.INVISIBLE);


        TextView timeNow = view.findViewById(R.id.time_now);
        TextView timeLeft = view.findViewById(R.id.time_left);


        // progress loop, re-posted every 500 ms until destroy() clears the handler
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loop does work only for a prepared player that is not in a seek. It still
                // reposts itself in every other case.
                if (mPlayer != null && playerIsReady && !isSeeking) {

                    // While the seekbar is busy, the visual updates are skipped, so the user's
                    // drag is not overwritten. Saving the position and enforcing pause below still
                    // run.
                    if (!audioSeekbar.busy) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();

                        float duration = mPlayer.getDuration();
                        float currentPosition = mPlayer.getCurrentPosition();

                        // The progress ratio scales the bar width. For example, 30000 ms of 120000
                        // ms gives 0.25, and on a 1080 px wide view the bar becomes 270 px.
                        float progressRatio = currentPosition / duration;
                        params.width = (int) (screenWidth * progressRatio);
                        progressBar.setLayoutParams(params);

                        audioSeekbar.setProgress(progressRatio);
                        // The time left is shown with a leading minus. For example, 120000 − 30000
                        // = 90000 ms is formatted by StringUtils.getTimeString after "-".
                        long remaining = mPlayer.getDuration() - mPlayer.getCurrentPosition();


                        timeNow.setText(StringUtils.getTimeString(mPlayer.getCurrentPosition()));
                        timeLeft.setText(String.format(Locale.US, "-%s", StringUtils.getTimeString(remaining)));

                        if (activity.mediaPlayerService != null) {
                            activity.mediaPlayerService.reportProgress(mPlayer.isPlaying(), mPlayer.getCurrentPosition());
                        }


                        if (activity.carMode != null) {
                            activity.carMode.timeText.setText(String.format(Locale.US, "-%s", StringUtils.getTimeString(remaining)));
                        }


                    }


                    int time = mPlayer.getCurrentPosition();

                    // The current position in milliseconds is handed to the activity every 500 ms
                    // tick, including while paused.
                    activity.saveAudioPosition(time);

                    // The paused flag is enforced on every tick, so any playback that starts while
                    // paused is true is stopped within about 500 ms.
                    if (paused) {
                        pauseAudio();
                    }

                }
                // The loop reposts itself only while mHandler is non-null. After destroy clears
                // the handler, the tick already queued runs once more and then stops.
                if (mHandler != null) {
                    mHandler.postDelayed(this, 500);
                }
            }
        });
    }

    /**
     * skipSeconds is only the label text shown next to both skip buttons. skipTime is in seconds
     * and is stored in milliseconds, so 15 becomes 15000.
     */
    public void changeAudioSkipLabel(String skipSeconds, int skipTime) {
        skipForwardLabel.setText(skipSeconds);
        skipBackLabel.setText(skipSeconds);
        this.skipTime = skipTime * 1000;
    }


    /**
     * Pauses only a playing player, but shows the small play icon whenever a player exists. It
     * does not change the paused flag.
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
     * Each flag is set in adjustSpeedMenu when a track with the matching name exists, and controls
     * whether its button shows in the speed popover. Nothing in this class clears them.
     */
    boolean slowFlag = false;
    boolean normalFlag = false;
    boolean streetFlag = false;

    /**
     * The track names are mapped to the flags: "enunciated" to slow, "modern" to street and
     * "normal" to normal, ignoring case. The speed button label is then set from currentAudioSpeed
     * and mirrored to car mode when present.
     */
    void adjustSpeedMenu() {

        final ArticleReaderActivity activity = (ArticleReaderActivity) getContext();
        List<MagazineAudio> audioFiles = activity.article.getAudioFileList();
        for (int i = 0; i < audioFiles.size(); ++i) {
            MagazineAudio magAudio = audioFiles.get(i);

            if (magAudio.name.equalsIgnoreCase("enunciated")) {
                slowFlag = true;
            }

            if (magAudio.name.equalsIgnoreCase("modern")) {
                streetFlag = true;
            }

            if (magAudio.name.equalsIgnoreCase("normal")) {
                normalFlag = true;
            }


        }

        switch (currentAudioSpeed) {

            case "normal":
                speedButton.setText("Normal");
                if (activity.carMode != null) {
                    activity.carMode.speedButton.setText("Normal");
                }
                break;

            case "street":
                speedButton.setText("Modern");
                if (activity.carMode != null) {
                    activity.carMode.speedButton.setText("Modern");
                }
                break;

            case "slow":
                speedButton.setText("Enunciated");
                if (activity.carMode != null) {
                    activity.carMode.speedButton.setText("Enunciated");
                }
                break;
        }


        speedButton.setAlpha(1f);
        speedButton.setEnabled(true);

        // With at most one track there is nothing to switch to, so the speed button is shown at
        // half opacity and disabled.
        if (audioFiles.size() <= 1) {
            speedButton.setAlpha(.5f);
            speedButton.setEnabled(false);
        }

    }

    /**
     * Shows a cancelable dialog whose only button is an OK button that does nothing beyond closing
     * it.
     */
    public void showError(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message).setTitle(title).setCancelable(true).setPositiveButton(
                "OK",
                (dialogInterface, i) -> {
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Turns a track name into a speed key, ignoring case. Any name other than enunciated or
     * modern, including "normal", maps to "normal".
     */
    String getSpeedType(String title) {
        if (title.equalsIgnoreCase("enunciated")) {
            return "slow";
        } else if (title.equalsIgnoreCase("modern")) {
            return "street";
        } else {
            return "normal";
        }
    }

    //this looks for the audio file matching the selected speed
    void findAudioItem() {
        //we find an audio item based on the currently selected audio type
        final ArticleReaderActivity activity = (ArticleReaderActivity) getContext();
        List<MagazineAudio> audioFiles = activity.article.getAudioFileList();

        int index = 0;

        // A match stores its index and breaks. Every non-match sets index to −1, so after a loop
        // without any match index is −1. For example, with names [normal, modern] and speed
        // "street", the match at index 1 keeps index 1.
        for (int i = 0; i < audioFiles.size(); ++i) {
            MagazineAudio magAudio = audioFiles.get(i);
            if (getSpeedType(magAudio.name).equals(currentAudioSpeed)) {
                index = i;
                break;
            }
            index = -1;
        }

        // The list is not empty here, because playAudio returns early for an empty list before
        // calling this method.
        if (index == -1) {
            //this is bad, we didn't find the speed that the user had selected as their favorite
            //fall back to the first item in the list
            MagazineAudio magAudio = audioFiles.get(0);
            // The fallback speed is also saved as the preference, so the next load asks for a
            // speed that exists.
            activity.sharedPreferenceHelper.saveSelectedAudioType("article_audio_speed", getSpeedType(magAudio.name));
            currentAudioSpeed = getSpeedType(magAudio.name);
            index = 0;
        }

        //we need to choose the item that matches the currentSpeedSetting
        item = activity.article.getAudioFileList().get(index);
    }

    /**
     * Rebuilds the player for the selected speed. startPaused loads the track with the big play
     * icon and keeps it paused. Otherwise playback starts unless paused is set. On IOException an
     * error is shown, and playerIsReady stays false, so the progress loop ignores this player.
     */
    public void playAudio(boolean startPaused) {
        final ArticleReaderActivity activity = (ArticleReaderActivity) getContext();

        // Without any tracks, every control is dimmed and disabled, and no player is created.
        if (activity.article.getAudioFileList().size() == 0) {
            //no audio files: disable the controls
            bigPlayButton.setEnabled(false);
            loopButton.setEnabled(false);
            skipBackButton.setEnabled(false);
            skipForwardButton.setEnabled(false);
            bigPlayButton.setAlpha(.5f);
            loopButton.setAlpha(.5f);
            skipBackButton.setAlpha(.5f);
            skipForwardButton.setAlpha(.5f);
            skipBackLabel.setAlpha(.5f);
            skipForwardLabel.setAlpha(.5f);
            return;
        }

        //find the right sound file to load!
        findAudioItem();
        // The busy flag is cleared and the player is marked not ready before a new track is built,
        // so the progress loop does not read the player being replaced.
        audioSeekbar.busy = false;
        playerIsReady = false;
        // Nothing is played if the selected track or its title is missing. Each case is logged to
        // Crashlytics and shown as an error dialog.
        if (item == null) {
            //we cannot play because the audio track could not be found
            FirebaseCrashlytics.getInstance().log("Audio file is null");
            showError(getResources().getString(R.string.error), "Missing audio file");
            return;
        }

        if (item.title == null) {
            FirebaseCrashlytics.getInstance().log("Audio file name is null");
            showError(getResources().getString(R.string.error), "Missing audio name");
            return;
        }

        // Updates the flags, the speed label and the enabled state before loading.
        adjustSpeedMenu();

        String audioFile = item.source;
        if (activity.isOffline) {
            // In offline mode, only the file name of the source is kept and it is resolved under
            // the book's local audio folder. For example, a source ending in track.mp3 becomes
            // basePath + "assets/audio/track.mp3".
            String filename = FilenameUtils.getName(audioFile);
            audioFile = activity.basePath + "assets/audio/" + filename;
        }

        speedButton.setVisibility(View.INVISIBLE);
        if (activity.carMode != null) {
            activity.carMode.speedButton.setVisibility(GONE);
        }

        speedButton.setVisibility(View.VISIBLE);
        if (activity.carMode != null) {
            activity.carMode.speedButton.setVisibility(VISIBLE);
        }

        //if there was an existing media player, stop it, reset it, and release it
        if (mPlayer != null) {
            // The previous player is stopped, reset and released, and the field is cleared before
            // a new one is created.
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;

        }

        TextView audioName = view.findViewById(R.id.audio_name);
        audioName.setText(item.title);

        // A fresh MediaPlayer is created for each load.
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(player -> {
            // startPaused shows the big play icon and leaves playback stopped. Otherwise the
            // paused flag decides between starting and pausing.
            if (!startPaused) {
                if (!paused) {
                    mPlayer.start();
                } else {
                    pauseAudio();
                }
            } else {
                bigPlayButton.setImageResource(R.drawable.play_big);
            }
            // From here on the progress loop may read this player.
            playerIsReady = true;

            //re-apply the paused state once more shortly after preparing
            activity.runOnUiThread(() -> {
                if (startPaused) {
                    pauseAudio();
                    Handler handler = new Handler();
                    handler.postDelayed(this::pauseAudio, 250);

                }
            });


            // On entry the field holds a position fraction, which is turned into milliseconds of
            // the new track for the seek. For example, 0.25 of a 200000 ms track seeks to 50000
            // ms. It is then reset to −1, meaning no pending seek.
            if (optionalSeekPointRatio > 0) {
                float duration = mPlayer.getDuration();
                optionalSeekPointRatio = duration * optionalSeekPointRatio;
                isSeeking = true;
                mPlayer.seekTo(optionalSeekPointRatio.intValue());
                optionalSeekPointRatio = -1f;
            }

            // A start time is applied after the ratio seek. If both are set, the start time is the
            // later seek.
            if (optionalStartTime > 0) {
                mPlayer.seekTo(optionalStartTime);
                optionalStartTime = 0;
            }

            updateMetadata();
        });
        // This clears isSeeking, which resumes the progress loop's updates.
        mPlayer.setOnSeekCompleteListener(player -> {
            isSeeking = false;
        });
        mPlayer.setOnCompletionListener(player -> {

            // When the loop preference is on, a finished track is rebuilt and replayed from its
            // start, subject to the paused flag.
            if (activity.sharedPreferenceHelper.getLoop()) {
                playAudio(false);
            }

        });

        try {

            mPlayer.setDataSource(audioFile);

            // prepare() is the synchronous prepare. If setting the source or preparing throws
            // IOException, an error is shown and playerIsReady stays false.
            mPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            showError(getResources().getString(R.string.error), "Missing audio file");
        }

    }

    /**
     * Holds −1 for no pending seek. Otherwise it is a position fraction from 0 to 1, set by the
     * speed handlers.
     */
    Float optionalSeekPointRatio = -1f;
    int currentTimeValue = -1;

    /**
     * Runs only when the activity has a media service. It loads the article thumbnail and reports
     * the track to the service once the bitmap arrives.
     */
    void updateMetadata() {
        ArticleReaderActivity activity = (ArticleReaderActivity) getContext();
        if (activity.mediaPlayerService != null) {

            // A new target replaces the old one on each call, so a load still running for an
            // earlier target is no longer referenced by this field.
            target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom from) {
                    // The image is center-cropped to a square of its shorter side, so 600×400
                    // becomes 400×400. The service also gets the article title, the track title
                    // and the duration. If the load fails, no track is reported.
                    int dim = Math.min(bmp.getWidth(), bmp.getHeight());
                    Bitmap fixed = ThumbnailUtils.extractThumbnail(bmp, dim, dim);
                    activity.mediaPlayerService.reportTrack(fixed, activity.article.title, item.title, mPlayer.getDuration());
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            Picasso.get().load(activity.article.thumbnail).into(target);

        }
    }


    @Override
    public void onClick(View view) {
        // The tag of the clicked view is the action string for handleClick.
        handleClick(view.getTag().toString(), view);
    }

    /**
     * Used by the popover buttons. The new speed is saved, the relative position of a prepared
     * player is kept, and the player is rebuilt, which starts playback unless paused is set.
     */
    public void handleSpeed(String speed) {
        final ArticleReaderActivity activity = (ArticleReaderActivity) getContext();

        currentAudioSpeed = speed;

        activity.sharedPreferenceHelper.saveSelectedAudioType("article_audio_speed", currentAudioSpeed);

        // The fraction is taken only from a prepared player. Otherwise the new track starts from
        // its beginning.
        if (mPlayer != null && playerIsReady) {
            //remember the relative position so the new track resumes at the same point
            optionalSeekPointRatio = (float) (mPlayer.getCurrentPosition()) / (float) mPlayer.getDuration();
        }
        playAudio(false);
    }

    public void handleClick(String action, View buttonView) {
        final ArticleReaderActivity activity = (ArticleReaderActivity) getContext();
        // Each case is one tag string, and unknown tags fall through to the default and do
        // nothing.
        switch (action) {

            case "skipForward":
                if (mPlayer == null) {
                    return;
                }
                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("[mag] Audio: Skip Forward")
                        .build());

                // isSeeking is set before the seek so the progress loop waits for the
                // seek-complete callback.
                isSeeking = true;
                // The target is clamped to just before the end. For example, at 50000 ms with a
                // 10000 ms skip on a 55000 ms track, 60000 is not below 55000, so the seek goes to
                // 54999.
                int newTime = mPlayer.getCurrentPosition() + skipTime < mPlayer.getDuration() ? mPlayer.getCurrentPosition() + skipTime : mPlayer.getDuration() - 1;

                mPlayer.seekTo(newTime);
                break;

            case "skipBack":

                if (mPlayer == null) {
                    return;
                }
                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("[mag] Audio: Skip Back")
                        .build());
                isSeeking = true;
                // The target is clamped at 0. For example, at 4000 ms with a 10000 ms skip the
                // seek goes to 0.
                int skipTo = mPlayer.getCurrentPosition() - (skipTime) > 0 ? mPlayer.getCurrentPosition() - (skipTime) : 0;

                mPlayer.seekTo(skipTo);
                break;

            case "play":

                // Play toggles: a playing player is paused and paused is set to true. A stopped
                // one starts only if there is no media service or the service grants audio focus.
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        paused = true;
                        mPlayer.pause();
                        bigPlayButton.setImageResource(R.drawable.play);
                        activity.mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("ui_action")
                                .setAction("button_press")
                                .setLabel("[mag] Audio: Pause")
                                .build());
                        if (activity.mediaPlayerService != null) {
                            activity.mediaPlayerService.reportProgress(false, mPlayer.getCurrentPosition());
                        }
                    } else if (activity.mediaPlayerService == null || activity.mediaPlayerService.requestAudioFocus()) {
                        // Playback starts only once audio focus is granted.
                        paused = false;
                        // paused was cleared before this start, because the progress loop would
                        // otherwise pause the player again within 500 ms.
                        mPlayer.start();
                        bigPlayButton.setImageResource(R.drawable.pause);
                        activity.mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("ui_action")
                                .setAction("button_press")
                                .setLabel("[mag] Audio: Play")
                                .build());
                        if (activity.mediaPlayerService != null) {
                            updateMetadata();
                        }
                    }
                }
                break;

            case "pause":
                // Pause acts only on a playing player. It sets paused and reports the stopped
                // position to the media service.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    paused = true;
                    mPlayer.pause();
                    bigPlayButton.setImageResource(R.drawable.play);
                    activity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ui_action")
                            .setAction("button_press")
                            .setLabel("[mag] Audio: Pause")
                            .build());
                    if (activity.mediaPlayerService != null) {
                        activity.mediaPlayerService.reportProgress(false, mPlayer.getCurrentPosition());
                    }
                }
                break;

            // Same effect as handleSpeed, with the popover dismissed first, the speed taken from
            // the button's tag and an analytics event sent after the rebuild.
            case "normal":
                if (popoverView != null) {
                    popoverView.dismiss();
                }

                currentAudioSpeed = buttonView.getTag().toString();
                activity.sharedPreferenceHelper.saveSelectedAudioType("article_audio_speed", currentAudioSpeed);
                if (mPlayer != null && playerIsReady) {
                    //remember the relative position so the new track resumes at the same point
                    optionalSeekPointRatio = (float) (mPlayer.getCurrentPosition()) / (float) mPlayer.getDuration();
                }
                playAudio(false);

                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("[mag] Speed: Normal")
                        .build());
                break;


            // The street speed is applied the same way as in the normal case, with its own
            // analytics label.
            case "street":
                if (popoverView != null) {
                    popoverView.dismiss();
                }

                currentAudioSpeed = buttonView.getTag().toString();
                activity.sharedPreferenceHelper.saveSelectedAudioType("article_audio_speed", currentAudioSpeed);
                if (mPlayer != null && playerIsReady) {
                    //remember the relative position so the new track resumes at the same point
                    optionalSeekPointRatio = (float) (mPlayer.getCurrentPosition()) / (float) mPlayer.getDuration();
                }
                playAudio(false);

                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("[mag] Speed: Street")
                        .build());
                break;

            // The slow speed is applied the same way as in the normal case, with its own analytics
            // label.
            case "slow":
                if (popoverView != null) {
                    popoverView.dismiss();
                }

                currentAudioSpeed = buttonView.getTag().toString();
                activity.sharedPreferenceHelper.saveSelectedAudioType("article_audio_speed", currentAudioSpeed);
                if (mPlayer != null && playerIsReady) {
                    //remember the relative position so the new track resumes at the same point
                    optionalSeekPointRatio = (float) (mPlayer.getCurrentPosition()) / (float) mPlayer.getDuration();
                }
                playAudio(false);

                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("[mag] Speed: Slower")
                        .build());
                break;

            case "speed":
                // Opens the speed popover above the speed button. A background layer is shown
                // behind it: a tap on the layer dismisses the popover, and dismissing hides the
                // layer.
                RelativeLayout settingBgLayer = activity.findViewById(R.id.setting_bg_layer);
                settingBgLayer.setVisibility(View.VISIBLE);
                popoverView = new PopoverView(activity);
                popoverView.setContentView(R.layout.speed_menu);
                popoverView.show(buttonView, PopoverView.PopoverViewPosition.Top);
                popoverView.setOnDismissListener(v -> settingBgLayer.setVisibility(View.GONE));
                settingBgLayer.setOnClickListener(v -> popoverView.dismiss());
                Button slowButton = popoverView.getContentView().findViewById(R.id.slow_button);
                Button streetButton = popoverView.getContentView().findViewById(R.id.street_button);

                Button normalButton = popoverView.getContentView().findViewById(R.id.normal_button);


                // Button labels come from the saved audio type list, and entries with unknown
                // types are ignored.
                List<String> audioTypes = activity.sharedPreferenceHelper.getAudioTypes();

                //go through the audioTypes list and set the names for slow/street/normal correctly
                for (int i = 0; i < audioTypes.size(); ++i) {
                    // Entries have the form "type:label", for example "slow:Enunciated" sets the
                    // slow button's text. Each entry must contain a colon, or typeValues[1] is out of
                    // range.
                    String typeValues[] = audioTypes.get(i).split(":");

                    switch (typeValues[0]) {
                        case "slow":
                            slowButton.setText(typeValues[1]);
                            break;
                        case "street":
                            streetButton.setText(typeValues[1]);
                            break;
                        case "normal":
                            normalButton.setText(typeValues[1]);
                            break;
                    }
                }

                // All three buttons share one listener, which dismisses the popover and passes the
                // button's tag to handleSpeed.
                OnClickListener listener = v -> {
                    popoverView.dismiss();
                    handleSpeed(v.getTag().toString());
                };

                slowButton.setOnClickListener(listener);
                streetButton.setOnClickListener(listener);
                normalButton.setOnClickListener(listener);


                // All buttons are shown first, then any speed without a matching track, as
                // recorded by adjustSpeedMenu's flags, is hidden.
                slowButton.setVisibility(View.VISIBLE);
                normalButton.setVisibility(View.VISIBLE);
                streetButton.setVisibility(View.VISIBLE);


                if (!slowFlag) {
                    slowButton.setVisibility(View.GONE);
                }

                if (!streetFlag) {
                    streetButton.setVisibility(View.GONE);
                }

                if (!normalFlag) {
                    normalButton.setVisibility(View.GONE);
                }


                // The current speed is drawn white on the selected background. Any value other
                // than slow or street highlights the normal button.
                if (currentAudioSpeed.equals("slow")) {
                    slowButton.setTextColor(ContextCompat.getColor(getContext(), R.color.whiteColor));
                    slowButton.setBackgroundResource(R.drawable.speed_selected_button_bg);
                } else if (currentAudioSpeed.equals("street")) {
                    streetButton.setTextColor(ContextCompat.getColor(getContext(), R.color.whiteColor));
                    streetButton.setBackgroundResource(R.drawable.speed_selected_button_bg);
                } else {
                    normalButton.setTextColor(ContextCompat.getColor(getContext(), R.color.whiteColor));
                    normalButton.setBackgroundResource(R.drawable.speed_selected_button_bg);
                }
                break;

            case "loop":

                // Flips the saved loop preference. It takes effect when the current track
                // completes.
                boolean loop = !activity.sharedPreferenceHelper.getLoop();
                activity.sharedPreferenceHelper.setLoop(loop);

                // When looping is on, the tint uses SRC_ATOP with the primary colour. When it is
                // off, the description text colour is restored.
                if (loop) {
                    loopButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                } else {
                    loopButton.setColorFilter(ContextCompat.getColor(activity, R.color.desc_text_color));
                }


                break;

            default:
                break;

        }
    }

    /**
     * Stops and releases the player, then clears the handler. The cleared handler ends the
     * progress loop at its next tick.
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
