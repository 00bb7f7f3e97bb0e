/*
 * Robolectric tests of EpubReaderActivity on the free book 111, downloaded and unpacked through
 * the app's own managers. PageWebView records every URL and script the reader loads, because
 * Robolectric's WebView runs none. loadPage then plays the part of the page's script by calling
 * the WebAppInterface callbacks, with each section's top offset at 100 px times its index in
 * SECTIONS. The media player shadow gives each audio file a length of 20 s, so the tests can time
 * playback by moving the looper clock. The usual order is downloadBook, build the activity,
 * loadPage, then idle so the player settles before the first tap.
 */
package com.wellarix.epubreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.wellarix.epubreader.business.DownloadState;
import com.wellarix.epubreader.business.FileDownloadManager;
import com.wellarix.epubreader.business.ServiceManager;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.model.Book;
import com.wellarix.epubreader.service.MediaPlayerService;
import com.wellarix.epubreader.ui.ScreenSlidePageFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Jobs 20 to 27: the free book 111 downloaded from the server, opened from the library's intent. */
@Config(shadows = ReaderJobsTest.PageWebView.class)
public class ReaderJobsTest extends AppTest {
    /** The sections of the book's chapter, in page order (toc.ncx and audio.xml items 1-5). */
    private static final List<String> SECTIONS = List.of("lesson-1", "story-2", "part-3", "part-4", "notes-5");

    /** Keeps every script the app runs on a page; Robolectric's WebView runs none and keeps only the last. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Static, so it is shared by all WebViews and survives from one test to the next;
         * setUpReader empties it before each test.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // Recorded before delegating, so the parent shadow still keeps its own record of the
            // last URL.
            scripts.add(url);
            super.loadUrl(url);
        }
    }

    @Before
    public void setUpReader() {
        PageWebView.scripts.clear();
        // every mp3 of the book plays for 20 s on the device's player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        // 6 is the value the onboarding test finds once the walkthrough is done, so the other
        // tests open the reader without the onboarding overlay.
        prefs().edit().putInt("onboarding", 6).commit();
    }

    private SharedPreferences prefs() {
        // The same "Preferences" file the app reads its settings from.
        return app.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The guest catalogue, then book 111 fetched and unpacked as the library does; the library's intent for it. */
    private Intent downloadBook() {
        // refreshBooks(false) fetches the catalogue in the background; the wait ends once book 111
        // is stored.
        new ServiceManager(app).refreshBooks(false);
        waitUntil(() -> !DatabaseHandler.getInstance().getBookWithId("111").isEmpty());
        Book book = DatabaseHandler.getInstance().getBookWithId("111").get(0);
        // For book 111 this gives <external files dir> + kFilePath + "111/", the folder other
        // tests open directly.
        String dir = app.getExternalFilesDir(null) + Constants.kFilePath + String.format(Locale.US, "%d/", book.bookId);
        boolean[] extracted = {false};
        // |= keeps the flag true once EXTRACTED has been seen, even if later state changes arrive.
        FileDownloadManager.getInstance().setListener(item -> extracted[0] |= item.getState() == DownloadState.EXTRACTED);
        FileDownloadManager.getInstance().addRequest(book, dir, false);
        waitUntil(() -> extracted[0]);
        Intent intent = new Intent(app, EpubReaderActivity.class);
        // The reader takes the id as a string extra, so the number is formatted with %d.
        intent.putExtra("book_id", String.format(Locale.US, "%d", book.bookId));
        intent.putExtra("book_title", book.title);
        intent.putExtra("book_cover", book.cover);
        return intent;
    }

    /** The current page finishes loading and its script answers what the app asks of it, as scripts.js does. */
    private static void loadPage(EpubReaderActivity reader) {
        ScreenSlidePageFragment page = reader.mPagerAdapter.list[reader.mPager.getCurrentItem()];
        // Only scripts loaded after this point are answered, so the ones from earlier page loads
        // are not replayed.
        int asked = PageWebView.scripts.size();
        shadowOf(page.webview).getWebViewClient().onPageFinished(page.webview, "file://" + reader.basePath);
        WebAppInterface android = (WebAppInterface) shadowOf(page.webview).getJavascriptInterface("Android");
        for (int i = asked; i < PageWebView.scripts.size(); i++) {
            String script = PageWebView.scripts.get(i);
            // Each callback below stands in for the page script's answer. A script that matches
            // none of these tests gets no answer.
            if (script.contains("hideFragments(")) {
                android.hideFragmentsDone();
            } else if (script.contains("getCurrentPosition()")) {
                android.getCurrentPosition(0);
            } else if (script.contains("onScrollFunction")) {
                android.onScroll(0, 1000);
            } else if (script.contains("getScrollPosition('")) {
                // The id sits between the first and the last single quote, so
                // "getScrollPosition('part-3')" gives part-3.
                String id = script.substring(script.indexOf('\'') + 1, script.lastIndexOf('\''));
                // The offset is 100 px times the section's index: lesson-1 0, story-2 100, part-3
                // 200, part-4 300, notes-5 400. An id not in SECTIONS gives -100.
                android.getTopOffset(100 * SECTIONS.indexOf(id), 100 * SECTIONS.indexOf(id), id);
            }
        }
        // Runs the work the callbacks posted to the main looper.
        idle(0);
    }

    /** The book opened and its page loaded: the first section's audio is ready, paused. */
    private EpubReaderActivity openReader() {
        // setup() starts the activity, but the page only answers after loadPage below.
        EpubReaderActivity reader = Robolectric.buildActivity(EpubReaderActivity.class, downloadBook()).setup().get();
        loadPage(reader);
        // the player pauses a freshly loaded item once more 250 ms after preparing it
        idle(300);
        return reader;
    }

    private static DataSource audio(EpubReaderActivity reader, String file) {
        // Built the same way as the player's data source, so equals() can compare the two.
        return DataSource.toDataSource("file://" + reader.basePath + "audio/" + file);
    }

    private static void click(EpubReaderActivity reader, int id) {
        tap(reader.findViewById(id));
    }

    private static void tap(View view) {
        view.performClick();
        // idle(0) runs what the click posted without moving the clock.
        idle(0);
    }

    private View popup(int id) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Fails the test when the latest popup has already been dismissed.
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    private static View sideBarRow(EpubReaderActivity reader, String section) {
        // Table of contents rows are tagged "<section id>;;chapter"; null when the section is not
        // listed.
        return reader.findViewById(R.id.main_drawer_view).findViewWithTag(section + ";;chapter");
    }

    /** The drawer's slide runs on frames; Robolectric draws none, so the test gives it some. */
    private static void settleDrawer(EpubReaderActivity reader) {
        // 40 frames of 16 ms give the drawer 640 ms of clock time, and computeScroll() advances
        // its scroller once per frame.
        for (int i = 0; i < 40; i++) {
            idle(16);
            reader.drawer.computeScroll();
        }
    }

    private static int level(View row) {
        int[] titles = {R.id.sidebar_title, R.id.sidebar_sub_title, R.id.sidebar_sub_sub_title};
        for (int i = 0; i < titles.length; i++) {
            // A row's level is the first visible title view: 1 for a title, 2 for a subtitle, 3
            // for a sub-subtitle, 0 for none.
            if (row.findViewById(titles[i]).getVisibility() == View.VISIBLE) {
                return i + 1;
            }
        }
        return 0;
    }

    // Job 20
    @Test
    public void bookOpensOnItsPageAndReopensWhereItWasLeft() {
        Intent intent = downloadBook();
        ActivityController<EpubReaderActivity> controller = Robolectric.buildActivity(EpubReaderActivity.class, intent).setup();
        EpubReaderActivity reader = controller.get();
        // The loading screen shows a bitmap taken from the book's cover.
        assertNotNull(((BitmapDrawable) ((ImageView) reader.findViewById(R.id.loading_image)).getDrawable()).getBitmap());
        assertEquals("Bonjour !", reader.titleLabel.getText().toString());
        // The book has one chapter, so the pager has one page.
        assertEquals(1, reader.mPagerAdapter.getCount());
        ScreenSlidePageFragment page = reader.mPagerAdapter.list[0];
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(page.webview).getLastLoadDataWithBaseURL();
        assertEquals("file://" + reader.basePath, html.baseUrl);
        // The page HTML carries the font size and font as classes on the html element, and embeds
        // the fonts and the script functions the reader calls later.
        assertTrue(html.data.contains("<html class=\"textSize2 roboto\""));
        assertTrue(html.data.contains("@font-face") && html.data.contains("function hideFragments"));
        assertTrue(html.data.contains("<div id=\"part-3\" class=\"story\">"));
        assertTrue(new File(reader.basePath, "fonts/Lora-Regular.ttf").exists());
        // The page stays invisible until onPageFinished.
        assertEquals(View.INVISIBLE, page.webview.getVisibility());

        loadPage(reader);
        assertEquals(View.VISIBLE, page.webview.getVisibility());
        ((WebAppInterface) shadowOf(page.webview).getJavascriptInterface("Android")).onScroll(250, 2000);
        idle(0);
        assertEquals("Partie 1", reader.titleLabel.getText().toString());
        // left for the library: the position is saved as the activity pauses
        controller.pause().stop();

        // The reopened reader gets the saved offset and height back, 250 and 2000, through
        // scrollToWithHeight.
        EpubReaderActivity again = Robolectric.buildActivity(EpubReaderActivity.class, intent).setup().get();
        loadPage(again);
        assertTrue(PageWebView.scripts.contains("javascript: setTimeout(scrollToWithHeight, 100, 250, 2000); "));
    }

    // Job 20: an epub without a cover image opens on its page all the same
    @Test
    public void bookWithoutACoverImageOpens() throws Exception {
        Intent intent = downloadBook();
        File epub = new File(app.getExternalFilesDir(null) + Constants.kFilePath + "111/book.epub");
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // Copies the epub entry by entry into memory, without the cover image.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(epub)); ZipOutputStream out = new ZipOutputStream(copy)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.getName().endsWith("cover.png")) {
                    // A fresh ZipEntry carries only the name, so sizes and compression data from
                    // the source entry are not reused for the rewritten copy.
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    // transferTo reads the ZipInputStream only up to the end of the current entry,
                    // so each copy holds that entry's bytes alone.
                    in.transferTo(out);
                }
            }
        }
        // The folder and the stored book are untouched; only the epub lost its cover.
        Files.write(epub.toPath(), copy.toByteArray());
        EpubReaderActivity reader = Robolectric.buildActivity(EpubReaderActivity.class, intent).setup().get();
        // With no cover image the loading image holder is hidden, yet the page still loads.
        assertNull(reader.book.getCoverImage());
        assertEquals(View.GONE, reader.findViewById(R.id.loading_image_holder).getVisibility());
        assertEquals(1, reader.mPagerAdapter.getCount());
    }

    // Job 20: a book whose folder is gone leaves at once; the reader lets go of the player service even though
    // the service has not answered yet.
    @Test
    public void readerLeftBeforeTheServiceAnswersUnbindsIt() {
        // No book is downloaded in this test, so the book's folder does not exist.
        Intent intent = new Intent(app, EpubReaderActivity.class).putExtra("book_id", "111").putExtra("book_title", "Bonjour !");
        // With the main looper paused, the service connection cannot report back before destroy(),
        // which is the case under test.
        shadowOf(Looper.getMainLooper()).pause();
        EpubReaderActivity reader = Robolectric.buildActivity(EpubReaderActivity.class, intent).create().destroy().get();
        assertTrue(reader.isFinishing());
        // destroy() still unbinds the player service, even though its connection never answered.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // Lets the queued work run after the activity is gone.
        idle(0);
    }

    // Job 21
    @Test
    public void tableOfContentsJumpsToASectionAndPlaysIt() {
        EpubReaderActivity reader = openReader();
        ViewGroup rows = reader.findViewById(R.id.main_drawer_view);
        assertEquals(5, rows.getChildCount());
        // Levels match SECTIONS in order: the lesson at 1, the story at 2, its two parts at 3 and
        // the notes at 2.
        int[] levels = {1, 2, 3, 3, 2};
        for (int i = 0; i < levels.length; i++) {
            assertEquals(levels[i], level(sideBarRow(reader, SECTIONS.get(i))));
        }
        assertEquals("Partie 1", ((TextView) sideBarRow(reader, "part-3").findViewById(R.id.sidebar_sub_sub_title)).getText().toString());
        // Playing first shows that a row tapped in the table of contents carries the playback
        // along.
        click(reader, R.id.playpause);

        reader.sidebarButton.performClick();
        settleDrawer(reader);
        assertTrue(reader.drawer.isDrawerOpen(GravityCompat.START));
        tap(sideBarRow(reader, "part-4"));
        // Item 4 is part-4. It shares normal/story.mp3 with part-3 and starts at 1000 ms in that
        // file.
        assertEquals(4, reader.player.item.getId());
        assertTrue(reader.player.mPlayer.isPlaying());
        assertEquals(audio(reader, "normal/story.mp3"), shadowOf(reader.player.mPlayer).getDataSource());
        assertEquals(1000, reader.player.mPlayer.getCurrentPosition());
        assertEquals("Partie 2", reader.titleLabel.getText().toString());
        assertTrue(PageWebView.scripts.contains("javascript:scrollIntoView('part-4'); "));
        settleDrawer(reader);
        assertFalse(reader.drawer.isDrawerOpen(GravityCompat.START));
    }

    // Job 22: the player's own buttons
    @Test
    public void playerPlaysPausesSkipsSeeksAndMovesBetweenSections() {
        EpubReaderActivity reader = openReader();
        // The reader opens on audio item 1, lesson-1's intro.mp3.
        assertEquals(1, reader.player.item.getId());
        click(reader, R.id.playpause);
        assertTrue(reader.player.mPlayer.isPlaying());
        click(reader, R.id.playpause);
        assertFalse(reader.player.mPlayer.isPlaying());
        click(reader, R.id.playpause);

        int position = reader.player.mPlayer.getCurrentPosition();
        click(reader, R.id.skip_forward);
        // The default skip time is 10 s; the settings test changes it to 30.
        assertEquals(position + 10000, reader.player.mPlayer.getCurrentPosition());
        click(reader, R.id.skip_back);
        assertEquals(position, reader.player.mPlayer.getCurrentPosition());

        // dragging the seek bar's thumb to its middle seeks to the middle of section 1 (0:00 - 0:02)
        View thumb = reader.findViewById(R.id.progress_bar_track);
        View bar = reader.findViewById(R.id.seekbar);
        // Half of the thumb's travel: the track width less the thumb's diameter, divided by 2. On
        // the 2 s of section 1 that lands at 1000 ms.
        int middle = (bar.getWidth() - reader.getResources().getDimensionPixelSize(R.dimen.audio_thumb_circle_size)) / 2;
        assertTrue(middle > 0);
        long now = SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, middle, 0, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, middle, 0, 0));
        idle(0);
        assertEquals(1000, reader.player.mPlayer.getCurrentPosition());

        click(reader, R.id.fast_forward);
        // Fast forward goes from item 1 to item 3, past story-2, which has no audio.
        assertEquals(3, reader.player.item.getId());
        assertTrue(PageWebView.scripts.contains("javascript:scrollIntoView('part-3');"));
        click(reader, R.id.rewind);
        assertEquals(1, reader.player.item.getId());
        assertEquals(audio(reader, "intro.mp3"), shadowOf(reader.player.mPlayer).getDataSource());

        // scrolled away from the playing section, the jump button brings the page back to it
        WebAppInterface page = (WebAppInterface) shadowOf(reader.mPagerAdapter.list[0].webview).getJavascriptInterface("Android");
        // 450 is past notes-5 at 400, away from the playing lesson-1, so the jump button is
        // enabled.
        page.onScroll(450, 2000);
        idle(0);
        assertTrue(reader.jumpToChapterButton.isEnabled());
        PageWebView.scripts.clear();
        click(reader, R.id.jump_to_chapter_big);
        // The jump loads exactly one script, the scroll to lesson-1, and then the button is
        // disabled again.
        assertEquals(List.of("javascript:scrollIntoView('lesson-1');"), PageWebView.scripts);
        assertFalse(reader.jumpToChapterButton.isEnabled());
    }

    // Job 22: a tap on the seek bar's thumb, without a drag, leaves the paused audio where it is
    @Test
    public void tappingTheSeekBarThumbKeepsThePosition() {
        EpubReaderActivity reader = openReader();
        click(reader, R.id.playpause);
        // One second of play, then a pause and another 500 ms, leaves a nonzero paused position to
        // compare with.
        idle(1000);
        click(reader, R.id.playpause);
        idle(500);
        int position = reader.player.mPlayer.getCurrentPosition();
        View thumb = reader.findViewById(R.id.progress_bar_track);
        long now = SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(0);
        assertTrue(position > 500);
        // A 50 ms tolerance allows for any rounding between the seek bar's progress and
        // milliseconds.
        assertEquals(position, reader.player.mPlayer.getCurrentPosition(), 50);
    }

    // Job 22: loop and the speed variants of the story parts
    @Test
    public void loopRepeatsTheSectionAndSpeedVariantsSwitchTheFile() {
        EpubReaderActivity reader = openReader();
        click(reader, R.id.loop);
        assertTrue(prefs().getBoolean("loop", false));
        click(reader, R.id.playpause);
        // 2600 ms is past the 2 s of section 1, so without the loop the player would have moved
        // on; with it, item 1 starts again below 2000 ms.
        idle(2600);
        assertEquals(1, reader.player.item.getId());
        assertTrue(reader.player.mPlayer.getCurrentPosition() < 2000);
        // The second tap turns the loop off again before the speed part of the test.
        click(reader, R.id.loop);

        click(reader, R.id.fast_forward);
        // The speed button shows on item 3, a story part, which has speed variants.
        assertEquals(View.VISIBLE, reader.player.speedButton.getVisibility());
        assertEquals("Normal", reader.player.speedButton.getText().toString());
        reader.player.speedButton.performClick();
        popup(R.id.slow_button).performClick();
        idle(0);
        assertEquals("slow", prefs().getString("audiobook_audio_speed", ""));
        assertEquals(3, reader.player.item.getId());
        // The item stays the same and only the file changes, to the slower folder's story.mp3, and
        // playback goes on.
        assertEquals(audio(reader, "slower/story.mp3"), shadowOf(reader.player.mPlayer).getDataSource());
        assertEquals("Slow", reader.player.speedButton.getText().toString());
        assertTrue(reader.player.mPlayer.isPlaying());
    }

    // Job 22: the slow variant of Partie 1 (0:00 - 0:02, at normal speed 0:00 - 0:01) times and seeks within its own segment
    @Test
    public void aSpeedVariantTimesAndSeeksWithinItsOwnSegment() {
        EpubReaderActivity reader = openReader();
        click(reader, R.id.fast_forward);
        reader.player.speedButton.performClick();
        popup(R.id.slow_button).performClick();
        idle(500);
        // With 1.5 s left of the slow variant's 2 s segment, the label reads -0:02; measured
        // against the 1 s normal segment it could not.
        assertEquals("-0:02", ((TextView) reader.findViewById(R.id.time_left)).getText().toString());
        View thumb = reader.findViewById(R.id.progress_bar_track);
        int middle = (reader.findViewById(R.id.seekbar).getWidth() - reader.getResources().getDimensionPixelSize(R.dimen.audio_thumb_circle_size)) / 2;
        long now = SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, middle, 0, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, middle, 0, 0));
        idle(0);
        // The middle of the slow segment's 2 s is 1000 ms in the slow file.
        assertEquals(1000, reader.player.mPlayer.getCurrentPosition());
    }

    // Job 22: the media notification and the media buttons, through MediaPlayerService
    @Test
    public void notificationAndMediaButtonsDriveThePlayer() throws Exception {
        EpubReaderActivity reader = openReader();
        click(reader, R.id.playpause);
        idle(500);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The player notification is posted with id 42, and action index 2 is the play/pause
        // action, now showing Pause.
        Notification notification = shadowOf(manager).getNotification(42);
        assertEquals("Pause", notification.actions[2].title.toString());
        Intent pause = shadowOf(notification.actions[2].actionIntent).getSavedIntent();
        assertEquals(new ComponentName(app, MediaPlayerService.class), pause.getComponent());
        assertEquals(MediaPlayerService.ACTION_PAUSE, pause.getAction());
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));

        // the system hands the notification's actions and the media keys to the service's session callback;
        // Robolectric's MediaSession passes nothing on, so the test calls that callback as the system does
        Field field = MediaPlayerService.class.getDeclaredField("mediaSessionCallback");
        field.setAccessible(true);
        MediaSession.Callback session = (MediaSession.Callback) field.get(reader.mediaPlayerService);
        session.onPause();
        idle(0);
        assertFalse(reader.player.mPlayer.isPlaying());
        session.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        idle(0);
        assertTrue(reader.player.mPlayer.isPlaying());
        int position = reader.player.mPlayer.getCurrentPosition();
        session.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        idle(0);
        assertEquals(position + 10000, reader.player.mPlayer.getCurrentPosition());
        // onSkipToNext moves to the next item with audio, from 1 to 3.
        session.onSkipToNext();
        idle(0);
        assertEquals(3, reader.player.item.getId());
    }

    private static MediaSession.Callback sessionCallback(EpubReaderActivity reader) throws Exception {
        // Same reflection as in the notification test, shared by the audio focus test.
        Field field = MediaPlayerService.class.getDeclaredField("mediaSessionCallback");
        field.setAccessible(true);
        return (MediaSession.Callback) field.get(reader.mediaPlayerService);
    }

    // Job 22: while a call holds the audio focus, play from the player, the notification or a headset button plays nothing;
    // a delayed grant plays when the focus comes
    @Test
    public void playStartsOnlyOnceTheAudioFocusIsGranted() throws Exception {
        EpubReaderActivity reader = openReader();
        AudioManager audio = (AudioManager) reader.getSystemService(Context.AUDIO_SERVICE);
        // With the focus request failing, the player button, the session's onPlay and the headset
        // play key all leave the player paused.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        click(reader, R.id.playpause);
        sessionCallback(reader).onPlay();
        sessionCallback(reader).onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        idle(0);
        assertFalse(reader.player.mPlayer.isPlaying());

        // A delayed grant does not start playback; it waits for the listener of that focus
        // request.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_DELAYED);
        click(reader, R.id.playpause);
        assertFalse(reader.player.mPlayer.isPlaying());
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        // The GAIN callback on the last request's listener starts the playback that was asked for.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(reader.player.mPlayer.isPlaying());
    }

    // Job 22: the focus coming back after a duck keeps playing; after a passing loss it leaves paused what the user paused
    @Test
    public void theFocusComingBackResumesOnlyWhatWasPlaying() {
        EpubReaderActivity reader = openReader();
        click(reader, R.id.playpause);
        idle(500);
        AudioManager audio = (AudioManager) reader.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A duck keeps playback going, so the gain finds it playing. After the user's pause, a
        // passing loss followed by a gain leaves it paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(reader.player.mPlayer.isPlaying());
        click(reader, R.id.playpause);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(reader.player.mPlayer.isPlaying());
    }

    // Job 22: the service kept running after its last reader left (a notification tap started it) gives the next reader
    // a new media session for its notification; the test makes the system's unbind and bind calls
    @Test
    public void theNextReaderGetsANewMediaSession() {
        EpubReaderActivity reader = openReader();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        click(reader, R.id.playpause);
        idle(500);
        Object first = shadowOf(manager).getNotification(42).extras.getParcelable(Notification.EXTRA_MEDIA_SESSION);
        Intent binding = new Intent(app, MediaPlayerService.class);
        // The test calls onUnbind and onBind itself, as the system would when the last reader
        // leaves and the next one binds.
        reader.mediaPlayerService.onUnbind(binding);
        reader.mediaPlayerService.onBind(binding);
        idle(500);
        Object next = shadowOf(manager).getNotification(42).extras.getParcelable(Notification.EXTRA_MEDIA_SESSION);
        assertNotNull(next);
        // The two notifications carry different media session tokens.
        assertNotEquals(first, next);
    }

    // Job 23
    @Test
    public void storyModeShowsOnlyTheStoryAndTranslationsHide() {
        EpubReaderActivity reader = openReader();
        // The field is static and lasts across tests, so it is reset to show that the switch to
        // story mode computes it.
        EpubReaderActivity.STORY_NUM_PAGES = 0;
        click(reader, R.id.story_only_mode);
        assertTrue(prefs().getBoolean("storymode", false));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.story_mode_indicator).getVisibility());
        // Story mode lists only the story sections story-2, part-3 and part-4, leaving three rows.
        assertEquals(3, ((ViewGroup) reader.findViewById(R.id.main_drawer_view)).getChildCount());
        assertNull(sideBarRow(reader, "lesson-1"));
        // story mode pages are the resources holding story sections: here the one chapter
        assertEquals(1, EpubReaderActivity.STORY_NUM_PAGES);
        assertEquals(1, reader.mPagerAdapter.getCount());
        loadPage(reader);
        assertTrue(PageWebView.scripts.contains(
                "javascript: hideFragments('lesson-1,story-2,part-3,part-4,notes-5,', 'story-2,part-3,part-4,'); "));
        assertEquals(View.VISIBLE, reader.mPagerAdapter.list[0].webview.getVisibility());

        reader.hideStoryButton.performClick();
        assertTrue(prefs().getBoolean("hidetranslation", false));
        // The first tap hides the translations, and the last script loaded is the one that hides
        // them.
        assertEquals("javascript: hideStoryTranslation2(true, false); ", PageWebView.scripts.get(PageWebView.scripts.size() - 1));
        reader.hideStoryButton.performClick();
        assertFalse(prefs().getBoolean("hidetranslation", true));

        click(reader, R.id.normal_mode);
        assertFalse(prefs().getBoolean("storymode", true));
        // Normal mode brings back all five rows.
        assertEquals(5, ((ViewGroup) reader.findViewById(R.id.main_drawer_view)).getChildCount());
    }

    // Job 24
    @Test
    public void settingsPopoverChangesFontSizeNightModeFontAndSkipTime() {
        EpubReaderActivity reader = openReader();
        long now = SystemClock.uptimeMillis();
        // The popover opens on ACTION_DOWN, and the button stays disabled while it is shown.
        reader.settingsButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(reader.settingsButton.isEnabled());
        SeekBar fontSize = (SeekBar) popup(R.id.fontsize);
        // The stored font size is the seek bar progress plus one: progress 4 stores 5.
        assertEquals(1, fontSize.getProgress());
        PageWebView.scripts.clear();
        fontSize.setProgress(4);
        popup(R.id.night).performClick();
        popup(R.id.lora).performClick();
        popup(R.id.skip30).performClick();
        assertEquals(5, prefs().getInt("fontsize", 0));
        assertTrue(prefs().getBoolean("nightmode", false));
        assertEquals("lora", prefs().getString("fonttype", ""));
        assertEquals(30, prefs().getInt("skiptime", 0));
        assertTrue(PageWebView.scripts.containsAll(List.of("javascript: setFontSize(5); ",
                "javascript: nightMode(true); ", "javascript: setFontName('lora'); ")));
        assertEquals("30", ((TextView) popup(R.id.skip_time_label)).getText().toString());
        assertEquals("30", ((TextView) reader.findViewById(R.id.skip_forward_label)).getText().toString());

        // A tap on the background layer closes the popover, and idle(100) lets its dismissal run.
        click(reader, R.id.setting_bg_layer);
        idle(100);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertTrue(reader.settingsButton.isEnabled());
        click(reader, R.id.playpause);
        click(reader, R.id.skip_forward);
        // 30 s on from near the start of the 20 s file: its last millisecond
        assertEquals(19999, reader.player.mPlayer.getCurrentPosition());
    }

    // Job 25
    @Test
    public void carModeControlsThePlayer() {
        EpubReaderActivity reader = openReader();
        // Item 3 is part-3, so the car mode's title reads "Partie 1".
        click(reader, R.id.fast_forward);
        long now = SystemClock.uptimeMillis();
        reader.settingsButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        popup(R.id.carPlayButton).performClick();
        idle(0);
        assertNotNull(reader.carMode);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        // Car mode keeps the screen on while it is open, and closing it clears the flag.
        assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("Partie 1", reader.carMode.titleText.getText().toString());

        tap(reader.carMode.findViewById(R.id.carPlayButton));
        idle(500);
        assertTrue(reader.player.mPlayer.isPlaying());
        int position = reader.player.mPlayer.getCurrentPosition();
        tap(reader.carMode.findViewById(R.id.carSkipBack));
        // A position under 10 s goes back to 0, not below it.
        assertEquals(Math.max(position - 10000, 0), reader.player.mPlayer.getCurrentPosition());
        tap(reader.carMode.findViewById(R.id.carLoop));
        assertTrue(prefs().getBoolean("loop", false));

        tap(reader.carMode.speedButton);
        assertEquals(View.VISIBLE, reader.carMode.findViewById(R.id.car_speed_menu).getVisibility());
        // Picking Street closes the speed menu and switches to street/story.mp3.
        tap(reader.carMode.findViewById(R.id.car_street_button));
        assertEquals(View.GONE, reader.carMode.findViewById(R.id.car_speed_menu).getVisibility());
        assertEquals(audio(reader, "street/story.mp3"), shadowOf(reader.player.mPlayer).getDataSource());
        assertEquals("Street", reader.carMode.speedButton.getText().toString());

        tap(reader.carMode.findViewById(R.id.carCloseButton));
        assertNull(reader.carMode);
        assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
    }

    // Job 25: the car mode's cover still shows when a garbage collection runs while it downloads
    @Test
    public void carModeCoverShowsAfterAGarbageCollection() {
        EpubReaderActivity reader = openReader();
        // a cover that is neither in memory nor on its way there for the player (the server ignores the query),
        // as when memory ran short
        reader.coverUrl += "?car";
        long now = SystemClock.uptimeMillis();
        reader.settingsButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        popup(R.id.carPlayButton).performClick();
        ImageView cover = reader.carMode.findViewById(R.id.carCover);
        // The placeholder is kept by reference, so the wait ends only when another drawable
        // replaces it.
        Drawable placeholder = cover.getDrawable();
        System.gc();
        waitUntil(() -> {
            // The main looper is advanced inside the poll, so the loaded image can be posted to
            // the view.
            idle(100);
            return cover.getDrawable() != placeholder;
        });
    }

    private static String onboardingStep(EpubReaderActivity reader) {
        idle(0);
        // Each onboarding step needs the overlay visible; the returned text identifies the step.
        assertEquals(View.VISIBLE, reader.onboardingView.getVisibility());
        return ((TextView) reader.onboardingView.findViewById(R.id.ob_text)).getText().toString();
    }

    // Job 26
    @Test
    public void onboardingWalksThroughTheReaderButtons() {
        // Restarting at step 0 overrides the 6 set in setUpReader.
        prefs().edit().putInt("onboarding", 0).commit();
        EpubReaderActivity reader = openReader();
        assertTrue(onboardingStep(reader).startsWith("Want to change font size"));
        // A tap on the overlay performs the step's action: here it opens the settings popover.
        click(reader, R.id.onboarding_view);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        click(reader, R.id.setting_bg_layer);
        idle(100);
        assertTrue(onboardingStep(reader).startsWith("Want to hide/show the story translations"));
        click(reader, R.id.onboarding_view);
        // The translations step hides the translations.
        assertTrue(prefs().getBoolean("hidetranslation", false));
        idle(100);
        assertTrue(onboardingStep(reader).startsWith("Want to jump to another chapter"));
        click(reader, R.id.onboarding_view);
        settleDrawer(reader);
        assertTrue(reader.drawer.isDrawerOpen(GravityCompat.START));
        // false closes the drawer without animation, so no frames are needed.
        reader.drawer.closeDrawer(GravityCompat.START, false);
        assertTrue(onboardingStep(reader).startsWith("Tap here to change audio speed"));
        click(reader, R.id.onboarding_view);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        click(reader, R.id.setting_bg_layer);
        assertTrue(onboardingStep(reader).startsWith("Lost in the transcript?"));
        click(reader, R.id.onboarding_view);
        // The "Lost in the transcript?" step jumps to the playing section, which leaves the jump
        // button disabled.
        assertFalse(reader.jumpToChapterButton.isEnabled());
        // The last step appears only after some delay, so one second is let pass.
        idle(1000);
        assertTrue(onboardingStep(reader).startsWith("When you are done"));
        click(reader, R.id.gotit);
        // "Got it" removes the overlay and stores 6, the value setUpReader uses for a finished
        // walkthrough.
        assertNull(reader.onboardingView);
        assertEquals(6, prefs().getInt("onboarding", 0));
    }

    // Job 27
    @Test
    public void headsetUnplugAndBluetoothDisconnectPausePlayback() {
        EpubReaderActivity reader = openReader();
        click(reader, R.id.playpause);
        // State 1 is a headset plugged in, which leaves playback alone. State 0 is an unplug,
        // which pauses.
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle(0);
        assertTrue(reader.player.mPlayer.isPlaying());
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(0);
        assertFalse(reader.player.mPlayer.isPlaying());
        click(reader, R.id.playpause);
        assertTrue(reader.player.mPlayer.isPlaying());
        // A Bluetooth disconnect pauses as well.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        idle(0);
        assertFalse(reader.player.mPlayer.isPlaying());
    }

    // Audio item that follows: a section without audio plays the next one; a segment's end and a file's end move on
    @Test
    public void theFollowingSectionPlaysAfterASilentSectionOrTheEndOfTheAudio() {
        EpubReaderActivity reader = openReader();
        click(reader, R.id.playpause);
        // 20.2 s passes the 20 s file length, and story-2 has no audio, so item 3 plays from
        // normal/story.mp3.
        idle(20200);
        assertEquals(3, reader.player.item.getId());
        assertEquals(audio(reader, "normal/story.mp3"), shadowOf(reader.player.mPlayer).getDataSource());
        idle(1500);
        assertEquals(4, reader.player.item.getId());
        // Part-3's segment ends at 1000 ms, and part-4 goes on in the same file past that point.
        assertTrue(reader.player.mPlayer.getCurrentPosition() > 1000);

        tap(sideBarRow(reader, "story-2"));
        // Tapping story-2, a section without audio, plays the next item, 3.
        assertEquals(3, reader.player.item.getId());
    }

    // The end of a file leaves the page on the section that plays next, not on the one that ended
    @Test
    public void theEndOfTheAudioLeavesThePageOnTheNextSection() {
        EpubReaderActivity reader = openReader();
        click(reader, R.id.playpause);
        idle(19900);
        // The scripts are cleared just before the 20 s end of the file, so only the scripts loaded
        // when the file ends remain.
        PageWebView.scripts.clear();
        idle(300);
        assertEquals(3, reader.player.item.getId());
        // The page scrolls to part-3, the section that plays next, not back to lesson-1.
        assertEquals("javascript:scrollIntoView('part-3');", PageWebView.scripts.get(PageWebView.scripts.size() - 1));
    }

    @Test
    public void missingAudioFileIsReported() {
        Intent intent = downloadBook();
        String base = app.getExternalFilesDir(null) + Constants.kFilePath + "111/";
        // The first section's file is deleted before the reader opens.
        assertTrue(new File(base, "audio/intro.mp3").delete());
        EpubReaderActivity reader = Robolectric.buildActivity(EpubReaderActivity.class, intent).setup().get();
        loadPage(reader);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog names the missing file by its audio item id.
        assertEquals("Missing audio file - id1", shadowOf(dialog).getMessage().toString());
    }
}
