/*
 * Robolectric tests that drive the article reader from the library's Magazines tab against the
 * backend server set up by AppTest. Helpers open the article list, tap a row and build
 * ArticleReaderActivity from the intent the library starts. Because Robolectric's WebView runs no
 * page, the helpers replay what the page and bridge.js would send back. The tests cover online and
 * offline opening, the 30-day refresh rule, contents and kept scroll position, the audio player,
 * settings, car mode and link handling.
 */
package com.wellarix.epubreader;

import static com.wellarix.epubreader.MagazineJobsTest.assets;
import static com.wellarix.epubreader.MagazineJobsTest.click;
import static com.wellarix.epubreader.MagazineJobsTest.grantStorage;
import static com.wellarix.epubreader.MagazineJobsTest.guestMagazinesTab;
import static com.wellarix.epubreader.MagazineJobsTest.latestDialogMessage;
import static com.wellarix.epubreader.MagazineJobsTest.list;
import static com.wellarix.epubreader.MagazineJobsTest.magazineFragment;
import static com.wellarix.epubreader.MagazineJobsTest.row;
import static com.wellarix.epubreader.MagazineJobsTest.settle;
import static com.wellarix.epubreader.MagazineJobsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellarix.epubreader.ui.ArticleAudioPlayer;
import com.wellarix.epubreader.ui.MagazineCarMode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ArticleJobsTest extends AppTest {

    /** Robolectric's MediaPlayer stands for the player: every track lasts a minute. */
    @Before
    public void tracks() {
        // Every data source gets a 60000 ms duration and no preparation delay, so positions such
        // as 10600 after a skip stay inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The Magazines tab in its article list: row 0 "A weekend in Nice" (303), row 1 "Paris in spring" (301, with audio). */
    static LibraryActivity articleList() {
        LibraryActivity activity = guestMagazinesTab();
        // The article filter makes the list show the two article rows described above.
        click(magazineFragment(activity).requireView(), R.id.list_filter_article);
        return activity;
    }

    static RecyclerView rows(LibraryActivity activity) {
        return list(magazineFragment(activity).requireView());
    }

    /** A tap on an article row; the library checks the connection on a worker thread, then starts the reader. */
    static Intent tapArticle(LibraryActivity activity, int position) {
        click(row(rows(activity), position), R.id.content_holder);
        // peek leaves the intent queued, so the get on the next line still returns it. waitUntil
        // keeps idling the main looper while the connection check runs on its worker thread.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static ArticleReaderActivity reader(Intent intent) {
        ArticleReaderActivity reader = Robolectric.buildActivity(ArticleReaderActivity.class, intent).setup().get();
        // The page arrives after setup returns, so the reader is handed back only once a
        // loadDataWithBaseURL call has been recorded.
        waitUntil(() -> page(reader) != null);
        return reader;
    }

    static ShadowWebView.LoadDataWithBaseURL page(ArticleReaderActivity reader) {
        return shadowOf(reader.webView).getLastLoadDataWithBaseURL();
    }

    static String lastScript(ArticleReaderActivity reader) {
        return shadowOf(reader.webView).getLastEvaluatedJavascript();
    }

    /** What the WebView and bridge.js do once the page is in: onPageFinished, then the page's answers. */
    static ArticleWebInterface pageFinished(ArticleReaderActivity reader) {
        // The WebView loads nothing here, so the test calls the client's onPageFinished itself
        // with the page's base URL.
        shadowOf(reader.webView).getWebViewClient().onPageFinished(reader.webView, page(reader).baseUrl);
        // the player loads its track paused and asserts that once more 250 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // "Android" is the name under which the reader exposes its bridge object to the page. The
        // tests call that object directly in place of the page.
        return (ArticleWebInterface) shadowOf(reader.webView).getJavascriptInterface("Android");
    }

    /** bridge.js's answers for the sample article's two h2 sections: scroll, table of contents, section tops. */
    static void pageAnswers(ArticleReaderActivity reader, ArticleWebInterface page) {
        // Arguments are the scroll position and the page height, the same pair the reader later
        // passes to scrollToWithHeight.
        page.onScroll(0, 2000);
        page.magazineTOC("[{\"documentId\":\"section-1\",\"title\":\"Les parcs\",\"order\":0,\"level\":0},"
                + "{\"documentId\":\"section-2\",\"title\":\"Les terrasses\",\"order\":1,\"level\":0}]");
        settle();
        // Once the contents arrive, the reader asks the page for each section's top, passing the
        // ids joined with a trailing comma.
        assertEquals("getMagazineScrollPos('section-1,section-2,')", lastScript(reader));
        page.magazineScrollPos(new int[]{400, 1200});
        settle();
    }

    static void lastRefreshDaysAgo(long days) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("lastRefresh", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days) - 60000).commit();
    }

    // Job 19: a tap opens the reader online, through the article API.
    @Test
    public void tappingAnArticleOpensItOnlineThroughTheArticleApi() {
        LibraryActivity activity = articleList();
        Intent intent = tapArticle(activity, 1);
        assertEquals(ArticleReaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("301", intent.getStringExtra("article_id"));
        // Default true means a missing extra fails the assertion instead of passing by accident.
        assertFalse(intent.getBooleanExtra("is_offline", true));
        ArticleReaderActivity reader = reader(intent);
        // Online, the page's images point at the server's folder for magazine 1, article 301.
        assertTrue(page(reader).data.contains(server.url() + "/magazines/1/301/photo.png"));
        assertTrue(page(reader).data.contains("Au printemps, les parcs sont pleins."));
    }

    // The 30-day check: opening an article needs a magazines answer at most 30 days old.
    @Test
    public void openingNeedsAMagazinesAnswerWithinThirtyDays() {
        LibraryActivity activity = articleList();
        lastRefreshDaysAgo(31);
        click(row(rows(activity), 1), R.id.content_holder);
        assertEquals(activity.getString(R.string.offline_subscription_warning), latestDialogMessage());
        settle();
        // While the warning is up, no reader has been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        lastRefreshDaysAgo(30);
        assertEquals("301", tapArticle(activity, 1).getStringExtra("article_id"));
    }

    // Job 19 offline, and the offline paths: page images, CSS/JS and audio come from lessonbooks/<id>/assets.
    @Test
    public void offlineReaderUsesTheDownloadedFiles() {
        grantStorage();
        LibraryActivity activity = articleList();
        click(row(rows(activity), 1), R.id.download_update);
        // The download runs off the main thread; the stored row's downloaded flag turning 1 marks
        // the files as on disk.
        waitUntil(() -> stored("301").downloaded == 1);
        // With the server stopped any fetch fails, so everything checked below must come from the
        // downloaded folder.
        server.stop();
        // the intent the library builds when its connection check fails
        Intent intent = new Intent(activity, ArticleReaderActivity.class)
                .putExtra("article_id", "301").putExtra("article_title", "Paris au printemps").putExtra("is_offline", true);
        ArticleReaderActivity reader = reader(intent);
        String html = page(reader).data;
        assertFalse(html.contains(server.url()));
        assertTrue(html.contains("<img src=\"assets/img/header.png\""));
        assertTrue(html.contains("<img src=\"assets/img/photo.png\""));
        File folder = new File(Uri.parse(page(reader).baseUrl).getPath());
        // The base URL is the article's folder, the parent of its assets folder, so the relative
        // assets/ paths in the HTML resolve there.
        assertEquals(assets("301").getParentFile().getAbsoluteFile(), folder.getAbsoluteFile());
        for (String file : new String[]{"assets/img/header.png", "assets/img/photo.png",
                "assets/ft-magazines-app.css", "assets/splide-sea-green.min.css", "assets/splide.min.js", "assets/splide-init.js"}) {
            assertTrue(file, new File(folder, file).isFile());   // the names the offline page and its scripts use
        }
        // Fonts live in a fonts folder next to assets, not inside it.
        assertTrue(new File(folder, "fonts/Lora-Regular.ttf").isFile());

        pageFinished(reader);
        // Offline, the track is read from basePath rather than the server.
        String audio = reader.basePath + "assets/audio/normal.mp3";
        assertEquals(DataSource.toDataSource(audio), shadowOf(reader.player.mPlayer).getDataSource());
        assertTrue(new File(audio).isFile());
    }

    // Job 28: the page (magazine-style.css, bridge.js), its table of contents, title following the scroll,
    // position kept, article marked read.
    @Test
    public void readerShowsTheArticleWithContentsTitleAndKeptPosition() {
        LibraryActivity activity = articleList();
        ArticleReaderActivity reader = reader(tapArticle(activity, 1));
        // Opening the article sets its stored read flag to 1.
        assertEquals(1, stored("301").read);
        String html = page(reader).data;
        // The html element carries the current text size and font as classes, here the defaults
        // textSize2 and roboto.
        assertTrue(html.startsWith("<html class=\"textSize2 roboto\""));
        assertTrue(html.contains(".hideTranslation .translation"));
        assertTrue(html.contains("function getMagazineTOC()"));
        // The WebView stays hidden until the page has reported its section positions.
        assertEquals(View.INVISIBLE, reader.webView.getVisibility());

        ArticleWebInterface page = pageFinished(reader);
        pageAnswers(reader, page);
        assertEquals(View.VISIBLE, reader.webView.getVisibility());
        // With no saved position, the reader scrolls to 0 with height 0.
        assertEquals("scrollToWithHeight(0, 0); ", lastScript(reader));
        assertEquals("Les parcs", reader.titleLabel.getText().toString());
        // Section tops are 400 and 1200. Scroll 1300 is past 1200, so the title becomes the second
        // section, while scroll 0 kept the first.
        page.onScroll(1300, 2000);
        settle();
        assertEquals("Les terrasses", reader.titleLabel.getText().toString());

        View contents = reader.tableOfContent;
        assertEquals("Les parcs", ((TextView) contents.findViewWithTag("section-1").findViewById(R.id.sidebar_title)).getText().toString());
        contents.findViewWithTag("section-1").performClick();
        // Tapping a contents row, found by its section id tag, scrolls the page to that section.
        assertEquals("javascript:scrollToView('section-1'); ", lastScript(reader));

        reader.onBackPressed();
        ArticleReaderActivity again = reader(tapArticle(activity, 1));
        pageAnswers(again, pageFinished(again));
        // The first reader's last onScroll (1300 of 2000) was kept, so the reopened reader scrolls
        // back to it.
        assertEquals("scrollToWithHeight(1300, 2000); ", lastScript(again));
    }

    // Job 28: a script asked for before the page has loaded runs as a script once the page is in.
    @Test
    public void scriptsQueuedBeforeThePageLoadsRunAsScripts() {
        ArticleReaderActivity reader = reader(tapArticle(articleList(), 1));
        reader.scrollToSavedPosition();
        // Before runQueue, scrollToSavedPosition only queues its script; runQueue then runs it.
        reader.runQueue();   // what the injection script's answer does
        assertEquals("scrollToWithHeight(0, 0); ", lastScript(reader));
        // The queued script runs through evaluateJavascript, not as a javascript: URL load.
        assertNull(shadowOf(reader.webView).getLastLoadedUrl());
    }

    // Job 28: an article without sections reports no positions; the page is shown all the same.
    @Test
    public void articleWithoutSectionsIsShown() {
        ArticleReaderActivity reader = reader(tapArticle(articleList(), 1));
        ArticleWebInterface page = pageFinished(reader);
        page.onScroll(0, 2000);
        // An empty contents list and no section tops still make the reader show the page.
        page.magazineTOC("[]");
        page.magazineScrollPos(new int[0]);
        settle();
        assertEquals(View.VISIBLE, reader.webView.getVisibility());
    }

    // Job 19: with no external files folder the reader leaves at once.
    @Test
    public void readerLeavesWithoutAnExternalFilesFolder() {
        Intent intent = tapArticle(articleList(), 1);
        // Storage is made unavailable after the tap but before the reader is created, so the check
        // fails inside create.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        ArticleReaderActivity reader = Robolectric.buildActivity(ArticleReaderActivity.class, intent).setup().get();
        assertTrue(reader.isFinishing());
    }

    // Job 19: an offline article with no stored copy leaves at once; the reader lets go of the player service
    // even though the service has not answered yet.
    @Test
    public void readerLeftBeforeTheServiceAnswersUnbindsIt() {
        Intent intent = new Intent(app, ArticleReaderActivity.class).putExtra("article_id", "301").putExtra("is_offline", true);
        // With the main looper paused, the service's connection callback cannot arrive before
        // destroy.
        shadowOf(Looper.getMainLooper()).pause();
        ArticleReaderActivity reader = Robolectric.buildActivity(ArticleReaderActivity.class, intent).create().destroy().get();
        assertTrue(reader.isFinishing());
        // Exactly one unbound connection shows the reader unbound even though it was never told it
        // was connected.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // Idling afterwards flushes the callbacks held back by the pause.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 29: the article's audio through MediaPlayerService: play, Normal / Enunciated / Modern, skip, loop.
    @Test
    public void articleAudioPlaysItsThreeSpeedsWithSkipAndLoop() {
        ArticleReaderActivity reader = reader(tapArticle(articleList(), 1));
        pageFinished(reader);
        ArticleAudioPlayer player = reader.player;
        String folder = server.url() + "/magazines/1/301/";
        assertEquals(DataSource.toDataSource(folder + "normal.mp3"), shadowOf(player.mPlayer).getDataSource());
        assertEquals("Normal", player.speedButton.getText().toString());

        player.findViewById(R.id.playpause).performClick();
        assertTrue(player.mPlayer.isPlaying());
        // Advancing the clock 600 ms moves the playing track to position 600 and lets the service
        // post its notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        NotificationManager notifications = (NotificationManager) reader.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // the service holds audio focus for the player: a passing loss (a call) pauses it, the gain plays again
        AudioManager audio = (AudioManager) reader.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A transient loss pauses the player and keeps its position at 600.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.mPlayer.isPlaying());
        assertEquals(600, player.mPlayer.getCurrentPosition());

        player.findViewById(R.id.skip_forward).performClick();
        settle();
        // The default skip of 10 seconds takes 600 to 10600.
        assertEquals(10600, player.mPlayer.getCurrentPosition());
        player.speedButton.performClick();
        player.popoverView.getContentView().findViewById(R.id.slow_button).performClick();
        settle();
        assertEquals(DataSource.toDataSource(folder + "enunciated.mp3"), shadowOf(player.mPlayer).getDataSource());
        assertEquals("Enunciated", player.speedButton.getText().toString());
        assertEquals("slow", reader.sharedPreferenceHelper.selectedAudioType("article_audio_speed"));
        // Switching to the enunciated track keeps the playback position and stores "slow" as the
        // chosen speed.
        assertEquals(10600, player.mPlayer.getCurrentPosition());
        player.speedButton.performClick();
        player.popoverView.getContentView().findViewById(R.id.street_button).performClick();
        settle();
        assertEquals(DataSource.toDataSource(folder + "modern.mp3"), shadowOf(player.mPlayer).getDataSource());
        assertEquals("Modern", player.speedButton.getText().toString());
        player.findViewById(R.id.skip_back).performClick();
        settle();
        // Switching to modern also kept 10600, and a 10-second skip back brings it to 600.
        assertEquals(600, player.mPlayer.getCurrentPosition());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Regaining focus resumes playback, because the loss was only transient.
        assertTrue(player.mPlayer.isPlaying());

        player.findViewById(R.id.loop).performClick();
        assertTrue(reader.sharedPreferenceHelper.getLoop());
        MediaPlayer ended = player.mPlayer;
        // Ending the track with loop on makes the player start a new MediaPlayer on the same track
        // and play it.
        shadowOf(ended).invokeCompletionListener();
        settle();
        // The player field now points to a different object, which is playing.
        assertTrue(player.mPlayer != ended && player.mPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(folder + "modern.mp3"), shadowOf(player.mPlayer).getDataSource());
    }

    // Job 29: a track that cannot be reached is reported to the user
    @Test
    public void anUnreachableTrackIsReported() {
        // setDataSource for this URL throws an IOException, which the reader reports in a dialog.
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.url() + "/magazines/1/301/normal.mp3"), new IOException("unreachable"));
        pageFinished(reader(tapArticle(articleList(), 1)));
        assertEquals("Missing audio file", latestDialogMessage());
    }

    // Job 30: settings (night mode, font size, font, skip time), hide translation, car mode.
    @Test
    public void settingsHideTranslationAndCarMode() {
        ArticleReaderActivity reader = reader(tapArticle(articleList(), 1));
        pageFinished(reader);
        // The settings popup opens on touch-down, so the test dispatches an ACTION_DOWN rather
        // than a click.
        reader.settingsButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        View settings = shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView();
        settings.findViewById(R.id.night).performClick();
        assertTrue(reader.sharedPreferenceHelper.getNightMode());
        assertEquals("javascript: hideStoryTranslation2(false, true); ", lastScript(reader));
        ((SeekBar) settings.findViewById(R.id.fontsize)).setProgress(4);
        assertEquals(5, reader.sharedPreferenceHelper.getCurrentFontSize());
        assertEquals("javascript: setFontSize(5); ", lastScript(reader));
        settings.findViewById(R.id.lora).performClick();
        assertEquals("lora", reader.sharedPreferenceHelper.getCurrentFontType());
        assertEquals("javascript: setFontName('lora'); ", lastScript(reader));
        settings.findViewById(R.id.skip30).performClick();
        assertEquals(30, reader.sharedPreferenceHelper.getSkipTime());
        // The skip-forward label follows the chosen skip time.
        assertEquals("30", ((TextView) reader.player.findViewById(R.id.skip_forward_label)).getText().toString());

        reader.hideStoryButton.performClick();
        assertTrue(reader.sharedPreferenceHelper.getHideTranslation());
        assertEquals("javascript: hideStoryTranslation(true, true); ", lastScript(reader));

        settings.findViewById(R.id.carPlayButton).performClick();
        // Car mode is attached through the main looper, so it has to be idled first.
        settle();
        MagazineCarMode car = reader.carMode;
        assertTrue(car.isAttachedToWindow());
        assertEquals("Paris au printemps", car.titleText.getText().toString());
        car.speedButton.performClick();
        car.findViewById(R.id.car_slow_button).performClick();
        // Car mode changes speed through the same player the reader uses.
        assertEquals("slow", reader.player.currentAudioSpeed);
        assertEquals("Enunciated", car.speedButton.getText().toString());
        car.findViewById(R.id.carPlayButton).performClick();
        assertTrue(reader.player.mPlayer.isPlaying());
        car.findViewById(R.id.carCloseButton).performClick();
        // Closing car mode clears the reader's reference to it and detaches the view.
        assertNull(reader.carMode);
        assertFalse(car.isAttachedToWindow());
    }

    // Job 31: http(s) links open outside the app; other links stay with the WebView.
    @Test
    public void linksOpenOutsideTheApp() {
        ArticleReaderActivity reader = reader(tapArticle(articleList(), 1));
        android.webkit.WebViewClient client = shadowOf(reader.webView).getWebViewClient();
        // Returning true means the app handled the link, here by starting an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(reader.webView, link("https://www.example.org/more")));
        Intent view = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.example.org/more"), view.getData());
        // Returning false leaves the URL to the WebView, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(reader.webView, link("mailto:reader@example.com")));
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    /** A tap on a link in the page, as the WebView hands it to its client. */
    static WebResourceRequest link(String url) {
        // Only getUrl matters to the client under test; the other answers are fixed values that
        // describe a main-frame tap with a gesture.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
