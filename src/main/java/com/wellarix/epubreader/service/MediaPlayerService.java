/*
 * Keeps a media session, a media-style notification and audio focus for a player that runs
 * elsewhere, and turns control events into strings passed to the one registered
 * MediaPlayerServiceCallbacks. Notification buttons start this service with an action,
 * handleIntent replays it through the session's own transport controls, and the session callback
 * forwards it with doAction; media keys and focus changes reach doAction too. In the other
 * direction the client binds, sets the callbacks, calls requestAudioFocus before playing, and
 * calls reportTrack and reportProgress to publish metadata, state and the matching notification.
 * Those report methods use mSession, so a bind or start must have built the session first;
 * onUnbind releases it.
 */
package com.wellarix.epubreader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;

import com.wellarix.epubreader.R;

public class MediaPlayerService extends Service {
    /**
     * Used as the notification channel id, as the album in the metadata and as the prefix of the
     * session tag.
     */
    private static final String PRIMARY_CHANNEL = "French Today";
    private static final String PRIMARY_CHANNEL_NAME = "French Today AudioBook";
    /**
     * Every post uses this id, so each new notification replaces the one before, and onStop
     * cancels it by the same id.
     */
    private static final int NOTIFICATION_ID = 42;
    private static final int REQUEST_CODE = 94043;
    private static final String CHANNEL_ID = PRIMARY_CHANNEL;
    
    /**
     * These strings serve twice: handleIntent matches them, ignoring case, as Intent actions, and
     * they are what doAction receives; doAction also gets "lowAudio" and "highAudio", which have
     * no constant.
     */
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_FAST_FORWARD = "action_fast_forward";
    public static final String ACTION_REWIND = "action_rewind";
    public static final String ACTION_STOP = "action_stop";
    // Binder given to clients
    private final IBinder binder = new LocalBinder();
    /**
     * Created in initMediaSessions and released in onUnbind.
     */
    private MediaSession mSession;
    /**
     * Its only role in this class is a marker: non-null means the session and builders already
     * exist.
     */
    private MediaSessionManager mManager;
    /**
     * A controller over this service's own session, so that handleIntent can send actions into
     * mediaSessionCallback.
     */
    private MediaController mController;
    /**
     * The two builders differ only in the middle action, Play when paused and Pause when playing.
     */
    private Notification.Builder mPausedNotificationBuilder;
    private Notification.Builder mPlayingNotificationBuilder;
    /**
     * Defaults shown in the metadata until the first reportTrack replaces them.
     */
    private String audioTitle = "...", mediaTitle = "French Today";
    private long duration = 0;
    private Bitmap bitmap;


    // Registered callbacks
    private MediaPlayerServiceCallbacks serviceCallbacks;
    /**
     * Kept so that abandonAudioFocus can release the same request object on Android O and later.
     */
    private AudioFocusRequest audioFocusRequest;
    /**
     * Set by a delayed focus request, or by a passing loss while the last report said playing:
     * only then does the next AUDIOFOCUS_GAIN start playback.
     */
    private boolean playOnFocusGain = false;
    // The state of the last reportProgress call.
    private boolean playing = false;
    /**
     * One listener serves both the request-object API and the older stream API, so every focus
     * change lands here.
     */
    private final AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            switch (focusChange) {
                // GAIN also arrives later when a delayed request is granted, or after a transient
                // loss or a duck. Playback resumes only where playOnFocusGain says so; the volume
                // lowered by "lowAudio" is always restored.
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (serviceCallbacks != null) {
                        if (playOnFocusGain)
                            serviceCallbacks.doAction(ACTION_PLAY);
                        serviceCallbacks.doAction("highAudio");
                    }
                    playOnFocusGain = false;
                    // you get audio focus.
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (serviceCallbacks != null)
                        serviceCallbacks.doAction(ACTION_PAUSE);
                    Log.e("MediaPlayerService", "AUDIOFOCUS_LOSS" +String.valueOf(serviceCallbacks) );
                    // Focus is given up on permanent loss, so no GAIN follows until
                    // requestAudioFocus runs again, when the player starts.
                    abandonAudioFocus();
                    // you lost audio focus for a long time.
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Example: a call arrives while playing, so playing is true, playOnFocusGain
                    // becomes true and the later GAIN sends ACTION_PLAY; had the user paused
                    // first, GAIN only restores the volume.
                    playOnFocusGain = playing;
                    if (serviceCallbacks != null)
                        serviceCallbacks.doAction(ACTION_PAUSE);

                    // you lost audio focus for a short time.
                    break;
                // Ducking lowers the volume without pausing; the "highAudio" sent on the next GAIN
                // undoes it.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (serviceCallbacks != null)
                        serviceCallbacks.doAction("lowAudio");
                    break;
            }
        }
    };
    /**
     * Both routes end here: transport controls from handleIntent and commands from system
     * controllers of the session, each mapped to one doAction string.
     */
    private MediaSession.Callback mediaSessionCallback = new MediaSession.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            // The player asks for focus itself before it starts, as for its button and the media
            // keys. A delayed grant plays later through AUDIOFOCUS_GAIN; a denial plays nothing.
            if (serviceCallbacks != null)
                serviceCallbacks.doAction(ACTION_PLAY);

        }


        @Override
        public void onPause() {
            super.onPause();
            Log.e("MediaPlayerService", "onPause");
            if (serviceCallbacks != null)
                serviceCallbacks.doAction(ACTION_PAUSE);
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            Log.e("MediaPlayerService", "onSkipToNext");

            if (serviceCallbacks != null)
                serviceCallbacks.doAction(ACTION_NEXT);
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            Log.e("MediaPlayerService", "onSkipToPrevious");

            if (serviceCallbacks != null)
                serviceCallbacks.doAction(ACTION_PREVIOUS);


        }

        @Override
        public void onFastForward() {
            super.onFastForward();
            Log.e("MediaPlayerService", "onFastForward");

            if (serviceCallbacks != null)
                serviceCallbacks.doAction(ACTION_FAST_FORWARD);

        }

        @Override
        public void onRewind() {
            super.onRewind();
            Log.e("MediaPlayerService", "onRewind");

            if (serviceCallbacks != null)
                serviceCallbacks.doAction(ACTION_REWIND);

        }

        @Override
        public void onStop() {
            super.onStop();
            Log.e("MediaPlayerService", "onStop");
            // Only this app's notification with NOTIFICATION_ID is removed; the session stays
            // alive, and a service that still has a bound client keeps running after stopService.
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel( NOTIFICATION_ID );
            Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
            MediaPlayerService.this.stopService(intent);
        }

        @Override
        public void onSeekTo(long pos) {
            // No seek reaches the callbacks; a seek request only runs the base implementation.
            super.onSeekTo(pos);
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction())) {
                final KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Only ACTION_DOWN is acted on, so a key press with its matching release triggers
                // one action, not two.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            if (serviceCallbacks != null)
                                serviceCallbacks.doAction(ACTION_PAUSE);
                            break;
                        // PLAY_PAUSE is not a toggle here: it always sends ACTION_PLAY, like the
                        // PLAY key.
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            if (serviceCallbacks != null)
                                serviceCallbacks.doAction(ACTION_PLAY);
                            break;
                        // The next and previous keys map to fast forward and rewind, not to
                        // ACTION_NEXT and ACTION_PREVIOUS.
                        case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            if (serviceCallbacks != null)
                                serviceCallbacks.doAction(ACTION_FAST_FORWARD);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            if (serviceCallbacks != null)
                                serviceCallbacks.doAction(ACTION_REWIND);
                            break;

                        default:
                            break;
                    }
                }
            }

            return super.onMediaButtonEvent(mediaButtonIntent);

        }
    };


    /**
     * The session can be built here or in onStartCommand, whichever runs first. The mManager check
     * keeps it to one build until onUnbind releases it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (mManager == null)
            initMediaSessions();

        // The bind Intent's action, if any, is dispatched too; initMediaSessions above ensures
        // mController exists.
        handleIntent(intent);

        return binder;
    }

    // Returns the instance of this service for a client to use
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * One slot: a second call replaces the first client, and null is allowed because every use
     * checks for null first.
     */
    public void setCallbacks(MediaPlayerServiceCallbacks callbacks) {
        serviceCallbacks = callbacks;

    }

    /**
     * An Intent without an action, or with an action matching no constant, does nothing;
     * ACTION_STOP reaches onStop in the session callback.
     */
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null)
            return;

        String action = intent.getAction();

        if (action.equalsIgnoreCase(ACTION_PLAY)) {
            mController.getTransportControls().play();
        } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
            mController.getTransportControls().pause();
        } else if (action.equalsIgnoreCase(ACTION_FAST_FORWARD)) {
            mController.getTransportControls().fastForward();
        } else if (action.equalsIgnoreCase(ACTION_REWIND)) {
            mController.getTransportControls().rewind();
        } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
            mController.getTransportControls().skipToPrevious();
        } else if (action.equalsIgnoreCase(ACTION_NEXT)) {
            mController.getTransportControls().skipToNext();
        } else if (action.equalsIgnoreCase(ACTION_STOP)) {
            mController.getTransportControls().stop();
        }
    }

    /**
     * Every PendingIntent uses request code 1; they stay distinct because their Intents differ in
     * action, which PendingIntent matching compares.
     */
    public Notification.Action generateAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent = null;
        // From Android S a mutability flag is required, so the immutable flag is set there; older
        // versions get no flags.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);

        }
        return new Notification.Action.Builder(icon, title, pendingIntent).build();
    }

    public void postMediaNotification(Notification.Builder notificationBuilder) {

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.MediaStyle mediaStyle = new Notification.MediaStyle()
                .setMediaSession(mSession.getSessionToken());
        // With the actions added as previous, rewind, play or pause, fast forward and next,
        // indices 1, 2 and 3 show rewind, play or pause, and fast forward in the compact view.
        mediaStyle.setShowActionsInCompactView(1, 2, 3);
        notificationBuilder.setStyle(mediaStyle);
        Notification notification = notificationBuilder.build();

        notification.flags |= Notification.FLAG_NO_CLEAR; // Cannot be dismissed by a user.
        manager.notify(NOTIFICATION_ID, notification);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mManager == null)
            initMediaSessions();
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * The offset is stored as the playback position at speed 1. Example: reportProgress(false,
     * 12000) records STATE_PAUSED at 12000, refreshes the metadata and posts the notification
     * whose middle button is Play.
     */
    public void reportProgress(boolean isPlaying, int offset) {
        // Read by the transient loss case of the focus listener to decide whether GAIN should
        // resume.
        playing = isPlaying;

        int playState;
        if (isPlaying) {
            playState = PlaybackState.STATE_PLAYING;
        } else {
            playState = PlaybackState.STATE_PAUSED;
        }

        mSession.setPlaybackState(new PlaybackState.Builder()
                .setState(playState, offset, 1)
                .build());
        // Each report also re-sends the metadata and marks the session active.
        updateMetadata();


        if (isPlaying) {

            postMediaNotification(mPlayingNotificationBuilder);
        } else {
            postMediaNotification(mPausedNotificationBuilder);
        }


    }


    /**
     * Releases focus held through either API; it runs before every request, on permanent loss and
     * on unbind.
     */
    public void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);


        audioManager.abandonAudioFocus(focusChangeListener);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && audioFocusRequest != null) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        }
    }

    /**
     * Returns true when focus is granted at once; a delayed grant returns false and plays on its
     * AUDIOFOCUS_GAIN.
     */
    public boolean requestAudioFocus() {
        // Dropping any earlier request first keeps repeated calls from stacking registrations of
        // the same listener.
        abandonAudioFocus();
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setFocusGain(AudioManager.AUDIOFOCUS_GAIN)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(
                            focusChangeListener)
                    .build();
            int res = audioManager.requestAudioFocus(audioFocusRequest);
            Log.e("MediaPlayerService", "requestAudioFocus " + res);
            // Granted and failed results both clear playOnFocusGain; the pre-O branch below leaves
            // it as it was.
            playOnFocusGain = res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED;
            return res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

        } else {
            int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            Log.e("MediaPlayerService", "requestAudioFocus " + result);
            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

        }

    }


    /**
     * The host string becomes the artist and the title the track title; the playing notification
     * is posted whatever the current state is.
     */
    public void reportTrack(Bitmap image, String host, String title, long duration) {
        audioTitle = title;
        mediaTitle = host;
        this.duration = duration;
        bitmap = image;
        updateMetadata();
        postMediaNotification(mPlayingNotificationBuilder);
    }

    private void updateMetadata() {

        mSession.setActive(true);
        // Before reportTrack the bitmap is null and the duration 0.
        mSession.setMetadata((new MediaMetadata.Builder())
                .putString(MediaMetadata.METADATA_KEY_ARTIST, mediaTitle)
                .putString(MediaMetadata.METADATA_KEY_TITLE, audioTitle)
                .putString(MediaMetadata.METADATA_KEY_ALBUM, PRIMARY_CHANNEL)
                .putLong(MediaMetadata.METADATA_KEY_DURATION, duration)
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap)
                .build());


    }

    private void initMediaSessions() {


        mManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);


        mSession = new MediaSession(getApplicationContext(), PRIMARY_CHANNEL+" Audio Player");
        // Before Android O these flags opt the session into media buttons and transport controls;
        // from O on the flags are deprecated and have no effect.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
         mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

        mController = new MediaController(getApplicationContext(), mSession.getSessionToken());

        mSession.setCallback(mediaSessionCallback);


        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Only the addAction order below counts for the compact-view indices.
        Notification.Action previousAction = generateAction(android.R.drawable.ic_media_previous, "Previous", ACTION_PREVIOUS);
        Notification.Action rewindAction = generateAction(android.R.drawable.ic_media_rew, "Rewind", ACTION_REWIND);
        Notification.Action playAction = generateAction(android.R.drawable.ic_media_play, "Play", ACTION_PLAY);
        Notification.Action pauseAction = generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE);
        Notification.Action fastForwardAction = generateAction(android.R.drawable.ic_media_ff, "Fast Forward", ACTION_FAST_FORWARD);
        Notification.Action nextAction = generateAction(android.R.drawable.ic_media_next, "Next", ACTION_NEXT);

        // Every Notification.Action is shared by both builders, so each button fires the same
        // PendingIntent in either state.
        mPlayingNotificationBuilder = new Notification.Builder(getApplicationContext())
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.notification_icon)
                .addAction(previousAction)
                .addAction(rewindAction)
                .addAction(pauseAction)
                .addAction(fastForwardAction)
                .addAction(nextAction);

        mPausedNotificationBuilder = new Notification.Builder(getApplicationContext())
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.notification_icon)
                .addAction(previousAction)
                .addAction(rewindAction)
                .addAction(playAction)
                .addAction(fastForwardAction)
                .addAction(nextAction);

        // From Android O a notification needs a channel, so a low-importance channel is created
        // and both builders are bound to it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW
            );
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            nm.createNotificationChannel(channel);
            mPlayingNotificationBuilder = mPlayingNotificationBuilder.setChannelId(CHANNEL_ID);
            mPausedNotificationBuilder = mPausedNotificationBuilder.setChannelId(CHANNEL_ID);


        }

    }


    /**
     * cancelAll removes every notification of the app, not just NOTIFICATION_ID. The released
     * session cannot be reused, so mManager is cleared and the next bind or start builds a new one.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // The session is released but the field keeps the old object, so the next reportProgress
        // or reportTrack needs a new bind or start first.
        mSession.release();
        mManager = null;

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Focus is dropped so that no further focus changes reach a client that has gone.
        abandonAudioFocus();

        return super.onUnbind(intent);
    }




}
