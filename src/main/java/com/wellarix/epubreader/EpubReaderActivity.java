/*
 * Opens a downloaded EPUB and shows its chapters as pages of a vertical pager, with audio playback
 * driven through a bound media service. onCreate finds the book folder under the app's external
 * files directory and reads the first .epub file there with epublib. It writes image and CSS
 * resources to disk, flattens the table of contents, parses audio.xml and then calls
 * createAdaptor, which builds the pager through addPager. The reading position is kept in
 * SharedPreferences under keys made from the book id, with separate keys for story mode.
 * saveTranscriptPosition writes it on pause, save and destroy, and createAdaptor restores it.
 */
package com.wellarix.epubreader;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.wellarix.epubreader.helper.AudioXmlHelper;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.helper.SharedPreferenceHelper;
import com.wellarix.epubreader.model.AudioItem;
import com.wellarix.epubreader.service.MediaPlayerService;
import com.wellarix.epubreader.service.MediaPlayerServiceCallbacks;
import com.wellarix.epubreader.ui.CarMode;
import com.wellarix.epubreader.ui.FullAudioPlayer;
import com.wellarix.epubreader.ui.OnboardingView;
import com.wellarix.epubreader.ui.SettingsView;
import com.wellarix.epubreader.ui.TableOfContent;
import com.wellarix.epubreader.ui.ViewpagerAdapter;
import com.github.rtoshiro.poview.PopoverView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Spine;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;
import nl.siegmann.epublib.service.MediatypeService;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Keeps most of its state in public fields, so the position counters, flags and views can be
 * changed from outside this class. The bound service reports playback commands back through
 * doAction.
 */
public class EpubReaderActivity extends AppCompatActivity implements MediaPlayerServiceCallbacks {

    /**
     * Set in onCreate from the number of spine references. It is static, so it is shared by every
     * instance, and pageLen uses it outside story mode.
     */
    public static int NUM_PAGES;

    public boolean isTablet = false;
    /**
     * -1 means no position is known yet; saveTranscriptPosition writes nothing while scrollTop or
     * scrollHeight is still -1. This class only ever resets them to -1.
     */
    public int scrollTop = -1;
    public int scrollHeight = -1;
    public boolean findFirstAudioFileInited = false;
    /**
     * Flattened table of contents up to three levels deep, with each entry added once, checked
     * with contains (equals).
     */
    public List<TOCReference> allRefs = new ArrayList<>();
    public int previousPosition = -1;
    /**
     * Updated in onPageSelected only while selectedFragmentId is not -1. onPageScrolled compares
     * against it to tell whether the user is dragging toward an earlier or a later page.
     */
    public int currentPosition = 0;
    public boolean gotoSavedTranscriptPosition = false;
    public int transcriptPosition = -1;
    public int transcriptHeight = -1;
    /**
     * Set when a drag starts and cleared by jumpToChapter and resetSettings, so a programmatic
     * jump does not trigger the scroll-to-top or scroll-to-bottom scripts in onPageScrolled.
     */
    public boolean isViewPagerDragged = false;
    /**
     * Starts from the result of bindService; onDestroy unbinds only while it is true.
     */
    private boolean bound = false;
    /**
     * Not assigned in this class; pageLen returns it in story mode.
     */
    public static int STORY_NUM_PAGES;

    public AudioXmlHelper audioXmlHelper;
    public SharedPreferenceHelper sharedPreferenceHelper;

    public TableOfContent tableOfContent;

    public DrawerLayout drawer;
    public ImageButton sidebarButton;
    public RelativeLayout jumpToChapterHolder;
    public ImageButton jumpToChapterButton;
    public ImageButton libButton;
    public TextView titleLabel;
    RelativeLayout actionBarBg;

    public VerticalViewPager mPager;
    public ViewpagerAdapter mPagerAdapter;

    public FullAudioPlayer player;
    OnboardingView onboardingView;
    PopoverView popoverView;

    public MediaPlayerService mediaPlayerService;
    public CarMode carMode;
    private MusicIntentReceiver musicReceiver;

    public int currentChapter;
    public int initialChapter;

    public Tracker mTracker;

    public Book book;
    public Spine spine;
    public String bookId;
    public String basePath;
    public String bookTitle;
    public String coverUrl;

    public ImageButton hideStoryButton;
    public ImageButton settingsButton;


    /**
     * True only when the table of contents reports story mode as available and the user preference
     * is on. pageLen, createAdaptor, saveTranscriptPosition and jumpToChapter all use it, so page
     * count, preference keys and jump scrolling switch together.
     */
    public boolean storyMode() {
        return tableOfContent.storyModeAvailable && sharedPreferenceHelper.getStoryMode();
    }

    public int pageLen() {
        if (storyMode()) {
            return STORY_NUM_PAGES;
        } else {
            return NUM_PAGES;
        }
    }

    /**
     * Static, so it is shared by every instance. While it is -1, onPageSelected records only
     * currentChapter and leaves currentPosition and the web views untouched.
     */
    public static int selectedFragmentId = -1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceHelper = new SharedPreferenceHelper(EpubReaderActivity.this);
        setContentView(R.layout.activity_epub_reader);

        Intent playerIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
        // Bound through the application context with BIND_AUTO_CREATE, so the service is created
        // if needed. The service object arrives later and asynchronously in onServiceConnected.
        bound = getApplicationContext().bindService(playerIntent, connection, Context.BIND_AUTO_CREATE);

        // handle headphone disconnect or connect
        musicReceiver = new MusicIntentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(musicReceiver, filter);



        final EpubReaderApplication application = (EpubReaderApplication) getApplication();
        mTracker = application.getDefaultTracker();

        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Phones are locked to portrait; tablets may rotate, which is why onConfigurationChanged
        // closes popovers.
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        RelativeLayout loadingHolder = findViewById(R.id.loading_image_holder);

        final ImageView loadingImage = findViewById(R.id.loading_image);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root; the action bar supplies layout params when the view becomes
        // its custom view.
        final View actionBarView = inflater.inflate(R.layout.books_menu,null);

        ActionBar actionBar = getSupportActionBar();
        // Every view lookup and the whole book load sit inside this branch, so they run only when
        // the support action bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(actionBarView);

            LinearLayout shadow = actionBarView.findViewById(R.id.shadow);
            shadow.setVisibility(View.GONE);

            tableOfContent = findViewById(R.id.table_of_content);
            sidebarButton = actionBarView.findViewById(R.id.sidebar);
            libButton = actionBarView.findViewById(R.id.library);
            actionBarBg = actionBarView.findViewById(R.id.action_bar_bg);
            hideStoryButton = actionBarView.findViewById(R.id.hideStory);

            // Same icon mapping as the toggle in onMenuItemClick: translation hidden shows
            // hide_off, visible shows hide_on.
            if (sharedPreferenceHelper.getHideTranslation()) {
                hideStoryButton.setImageResource(R.drawable.hide_off);
            } else {
                hideStoryButton.setImageResource(R.drawable.hide_on);
            }

            settingsButton = actionBarView.findViewById(R.id.settings);
            // Opens settings on ACTION_DOWN rather than on a click. Returning false leaves the
            // event unconsumed, so normal touch handling continues.
            settingsButton.setOnTouchListener(
                    (View v, MotionEvent event) -> {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            addSettingsView(v);
                        }
                        return false;
                    });
            // Clears the toolbar's default padding and content insets so the custom view spans the
            // full width.
            Toolbar parent =(Toolbar) actionBarView.getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
            titleLabel = actionBarView.findViewById(R.id.nav_title_text);

            // Locale.US keeps ASCII digits whatever the device locale is; a skip time of 15
            // becomes "15".
            String skipTime = String.format(Locale.US, "%d", sharedPreferenceHelper.getSkipTime());

            player = findViewById(R.id.full_audio_player);

            jumpToChapterHolder = findViewById(R.id.jumpToChapterHolder);
            jumpToChapterButton = findViewById(R.id.jump_to_chapter_big);
            // The player is the shared click listener, and it tells this button apart by the tag
            // "jump".
            jumpToChapterButton.setTag("jump");
            jumpToChapterButton.setOnClickListener(player);
            player.changeAudioSkipLabel(skipTime, sharedPreferenceHelper.getSkipTime());

            Intent intent = getIntent();
            try {
                bookTitle = intent.getStringExtra("book_title");

                coverUrl = intent.getStringExtra("book_cover");

                mTracker.setScreenName(bookTitle);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                bookId = intent.getStringExtra("book_id");
                // For book id 42 this is the external files directory, then Constants.kFilePath,
                // then "42/". requireNonNull throws when external storage is unavailable, and the
                // generic catch below takes that exception.
                basePath = String.valueOf(Objects.requireNonNull(getExternalFilesDir(null))) + Constants.kFilePath + bookId + "/";


                // The book folder is gone, so every database row with this id is marked not
                // downloaded and the activity leaves. The return also skips the onboarding and
                // drawer setup further down.
                if (!(new File(basePath)).exists()) {
                    for (com.wellarix.epubreader.model.Book b : DatabaseHandler.getInstance().getBookWithId(bookId)) {
                        b.downloaded = 0;
                        DatabaseHandler.getInstance().update(b);
                    }
                    onBackPressed();
                    return;
                }
                // Fonts are copied from assets once per book folder; later opens find the folder
                // and skip this.
                if (!(new File(basePath + "/fonts/")).exists()) {
                    copyFonts();
                }



                // Only .epub names match, and the first entry in listFiles order is read;
                // listFiles guarantees no order.
                File[] listFile = finder(basePath);

                FileInputStream fis = new FileInputStream(listFile[0]);
                EpubReader epubReader = new EpubReader();
                // The finally block closes the stream even when parsing throws.
                try {
                    book = epubReader.readEpub(fis);
                } finally {
                    fis.close();
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                // A sample size of 2 halves each dimension, so a 1200x1800 cover decodes as
                // 600x900, a quarter of the pixels.
                options.inSampleSize = 2;
                // A book without a cover image keeps the loading image as it is.
                if (book.getCoverImage() != null) {
                    Bitmap img = BitmapFactory.decodeByteArray(book.getCoverImage().getData(),0,book.getCoverImage().getData().length,options);

                    loadingImage.setImageBitmap(img);
                }
                setTitle(bookTitle);

                // Writes image and CSS files under basePath before the pager is built.
                extractResources(basePath);

                spine = book.getSpine();
                NUM_PAGES = spine.getSpineReferences().size();
                // Walks parents, then their children, then grandchildren, in depth-first order.
                // References more than three levels deep are not added.
                for (TOCReference ref : book.getTableOfContents().getTocReferences()) {
                    if (!allRefs.contains(ref)) {
                        allRefs.add(ref);
                    }
                    for (TOCReference c : ref.getChildren()) {
                        if (!allRefs.contains(c)) {
                            allRefs.add(c);
                        }
                        for (TOCReference cc : c.getChildren()) {
                            if (!allRefs.contains(cc)) {
                                allRefs.add(cc);
                            }
                        }
                    }
                }

                // The audio data is parsed before createAdaptor, so audioXmlHelper is already set
                // while the adapter is built.
                loadAudioXml();
                createAdaptor();

                // Reached only when loading succeeds; after any exception the loading overlay
                // stays visible.
                loadingHolder.setVisibility(View.GONE);
            }  catch (IOException e) {
                Log.e("epublib exception",e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Onboarding appears at fixed counter values: 0 here, 2 after toggling story translation,
        // 3 when the drawer closes and 5 after a chapter jump.
        if (sharedPreferenceHelper.getOnboardingCounter() == 0) {
            showOnboarding();
        }
        drawer = findViewById(R.id.drawer_layout);
        drawer.addDrawerListener(new CustomDrawerListener());

        if (sharedPreferenceHelper.getNightMode()) {
            setActionBarColor(getResources().getColor(R.color.action_bar_night_bg), getResources().getColor(R.color.player_night_bg));
        }
    }

    /**
     * Called by the media service. Command names are matched case-insensitively and mapped to
     * player clicks; lowAudio ducks both channels to 0.2 and highAudio restores 1.0. Unknown
     * commands are ignored, and nothing happens before the player exists.
     */
    @Override
    public void doAction(String command) {
        if (player == null) {
            return;
        }
        if (command.equalsIgnoreCase("action_play")) {
            player.handleClick("play", null);
        } else if (command.equalsIgnoreCase("action_pause")) {
            player.handleClick("pause", null);
        } else if (command.equalsIgnoreCase("action_fast_forward")) {
            player.handleClick("skipForward", null);
        } else if (command.equalsIgnoreCase("action_rewind")) {
            player.handleClick("skipBack", null);
        } else if (command.equalsIgnoreCase("action_next")) {
            player.handleClick("forward", null);
        } else if (command.equalsIgnoreCase("action_previous")) {
            player.handleClick("rewind", null);
        } else if (command.equalsIgnoreCase("lowAudio")) {
            player.mPlayer.setVolume(0.2f, 0.2f);
        } else if (command.equalsIgnoreCase("highAudio")) {
            player.mPlayer.setVolume(1f, 1f);
        }
    }

    /**
     * Builds a new pager on each call. It first detaches the old listener and removes the old
     * views, so a stale pager cannot report page changes into the shared position fields.
     */
    public void addPager() {
        RelativeLayout holder = findViewById(R.id.pagerHolder);
        if (mPager != null) {
            mPager.setOnPageChangeListener(null);
            mPager.removeAllViews();
            holder.removeAllViews();
            mPager = null;
        }
        mPager = new VerticalViewPager(this);
        // A freshly generated id, so the new pager never reuses the id of the pager it replaces.
        mPager.setId(ViewCompat.generateViewId());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPager.setLayoutParams(params);
        holder.addView(mPager);
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Dragging back from page 3 reports position 2, and page 2 is queued to scroll to
                // its bottom so reading continues from its end. Dragging forward queues the
                // incoming page to scroll to its top.
                if (position < currentPosition && isViewPagerDragged) {
                    if (mPagerAdapter.list[position] != null && mPagerAdapter.list[position].webview != null) {
                        mPagerAdapter.list[position].addToQueue("javascript: window.scroll(0, document.documentElement.scrollHeight);");
                    }
                }
                if (position > currentPosition && isViewPagerDragged) {
                    if (mPagerAdapter.list[position] != null && mPagerAdapter.list[position].webview != null) {
                        mPagerAdapter.list[position].addToQueue("javascript: window.scroll(0, 0);");
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentChapter = position;
                if (selectedFragmentId != -1) {
                    // Scrolling is requested only for a step back by exactly one page, for example
                    // from 5 to 4, and never when the change came from a side panel click. The
                    // click flag is cleared on every selection.
                    boolean scroll = (position + 1 == currentPosition);
                    if ((tableOfContent.sidePanelItemClicked) || !scroll) {
                        scroll = false;
                    }
                    tableOfContent.sidePanelItemClicked = false;
                    currentPosition = position;
                    if (mPagerAdapter.list[currentPosition] != null &&
                            mPagerAdapter.list[currentPosition].webview != null) {
                        mPagerAdapter.list[currentPosition].refreshWebView(scroll);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the start of a drag sets the flag; settling and idle states leave it as it
                // is.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isViewPagerDragged = true;
                }
            }
        };
        mPager.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Returns every position field to its starting sentinel and forgets the selected sidebar item,
     * so the next load starts fresh.
     */
    public void resetSettings() {
        if (tableOfContent != null) {
            tableOfContent.selectedSideBarItem = null;
        }

        scrollTop = -1;
        scrollHeight = -1;
        previousPosition = -1;
        currentPosition = 0;
        gotoSavedTranscriptPosition = false;
        transcriptPosition = -1;
        transcriptHeight = -1;
        isViewPagerDragged = false;
    }
    /**
     * Runs addPager, builds the sidebar list, reads the saved position, then creates the adapter
     * and restores the page. For book id 42 the keys are "42-scrollTop", "42-scrollHeight" and
     * "42-chapter", and in story mode "42-storymode-chapter" and so on. A missing key gives 0,
     * which is the first chapter at the top.
     */
    public void createAdaptor() {
        addPager();
        gotoSavedTranscriptPosition = true;
        tableOfContent.createSidebarList();
        SharedPreferences sharedPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String scrollYKey = String.format(Locale.US, "%s-scrollTop", bookId);
        String scrollHeightKey = String.format(Locale.US, "%s-scrollHeight", bookId);
        String chapterKey = String.format(Locale.US, "%s-chapter", bookId);
        int tempScrollY = sharedPreferences.getInt(scrollYKey, 0);
        int tempScrollHeight = sharedPreferences.getInt(scrollHeightKey, 0);
        int tempChapter = sharedPreferences.getInt(chapterKey, 0);
        if (storyMode()) {
            scrollYKey = String.format(Locale.US, "%s-storymode-scrollTop", bookId);
            scrollHeightKey = String.format(Locale.US, "%s-storymode-scrollHeight", bookId);
            chapterKey = String.format(Locale.US, "%s-storymode-chapter", bookId);
            tempScrollY = sharedPreferences.getInt(scrollYKey, 0);
            tempScrollHeight = sharedPreferences.getInt(scrollHeightKey, 0);
            tempChapter = sharedPreferences.getInt(chapterKey, 0);
        }

        initialChapter = tempChapter;
        currentChapter = initialChapter;
        transcriptPosition = tempScrollY;
        transcriptHeight = tempScrollHeight;
        mPagerAdapter = null;
        mPagerAdapter = new ViewpagerAdapter(getSupportFragmentManager(), this);
        // setCurrentItem must come after setAdapter, because the pager can only move to a page its
        // adapter provides.
        mPager.setAdapter(mPagerAdapter);
        mPagerAdapter.notifyDataSetChanged();
        mPagerAdapter.openBookWithLastLocation(tempScrollY, tempScrollHeight);
        mPager.setCurrentItem(tempChapter);
    }
    /**
     * Writes to the custom title label, since the action bar's own title is hidden in onCreate.
     */
    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setActionBarColor(int bgColor, int textColor) {
        actionBarBg.setBackgroundColor(bgColor);
        titleLabel.setTextColor(textColor);
    }

    /**
     * A new SettingsView is made on every touch down on the settings button.
     */
    public void addSettingsView(View view) {
        new SettingsView().init(this, view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveTranscriptPosition();
    }

    @Override
    public void onBackPressed() {
        // the drawer is not set up yet when onCreate leaves early
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Releases the player before the activity leaves through the default back handling.
            player.destroy();
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Saves the position and releases the player before the state is handed to the system.
        saveTranscriptPosition();
        player.destroy();

        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Open popovers are closed on rotation; the activity's own popover is closed only when the
        // player exists.
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            if (player.popoverView != null) {
                player.popoverView.dismiss();
            }
            if (popoverView != null) {
                popoverView.dismiss();
            }
        }
    }

    private class CustomDrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerSlide(final View view, final float slideOffset) {
        }

        @Override
        public void onDrawerOpened(final View view) {
        }

        @Override
        public void onDrawerClosed(final View view) {
            // Stage 3 of onboarding follows closing the drawer.
            if (sharedPreferenceHelper.getOnboardingCounter() == 3) {
                showOnboarding();
            }
        }

        /**
         * Fires on every state change (dragging, settling and idle), so selectItem can run several
         * times for one open or close.
         */
        @Override
        public void onDrawerStateChanged(int newState) {
            if (tableOfContent != null) {
                tableOfContent.selectItem();
            }
        }
    }

    /**
     * Dispatches on the view's tag string; tags other than these three do nothing.
     */
    public void onMenuItemClick(View v) {
        String tag = v.getTag().toString();
        switch (tag) {
            case "sidebar": {
                drawer.openDrawer(Gravity.START);
                break;
            }
            case "library": {
                onBackPressed();
                break;
            }

            case "hideStory": {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("Settings: Hide Story Translation")
                        .build());

                if (sharedPreferenceHelper.getHideTranslation()) {
                    sharedPreferenceHelper.setHideTranslation(false);
                    hideStoryButton.setImageResource(R.drawable.hide_on);
                } else {
                    sharedPreferenceHelper.setHideTranslation(true);
                    hideStoryButton.setImageResource(R.drawable.hide_off);
                }
                // Waits 100 ms before onboarding stage 2. The Handler posts to the looper of the
                // calling thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (sharedPreferenceHelper.getOnboardingCounter() == 2) {
                            showOnboarding();
                        }
                    }
                }, 100);

                break;
            }

            default:
        }
    }

    /**
     * Removes the overlay from the window's root view and drops the reference, so calling this
     * again does nothing.
     */
    public void removeOnboarding() {
        if (onboardingView != null) {
            ViewGroup vg = (ViewGroup) (getWindow().getDecorView().getRootView());
            vg.removeView(onboardingView);
            onboardingView = null;
        }
    }

    /**
     * Copies every file in the asset folder "fonts" into basePath/fonts. A failure on one file is
     * swallowed, so the copy can end up partial. An IOException from listing the assets propagates
     * to the catch in onCreate.
     */
    private void copyFonts() throws Exception {
        File file = new File(basePath + "/fonts/");
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

        AssetManager assetManager = getAssets();

        String[] files = assetManager.list("fonts");

        for (final String filename : files) {
            try {
                InputStream in = assetManager.open("fonts/" + filename);
                copyToDisk(filename, in);
            } catch (final Exception e) {
            }
        }
    }

    /**
     * Streams in 2048-byte chunks and overwrites a file with the same name.
     */
    void copyToDisk(String name, InputStream in) throws IOException {
        final byte[] buf = new byte[2048];
        int n;

        final OutputStream out = new FileOutputStream(basePath + "/fonts/" + name);
        final BufferedOutputStream bo = new BufferedOutputStream(out, buf.length);
        while ((n = in.read(buf, 0, buf.length)) != -1) {
            bo.write(buf, 0, n);
        }
        bo.flush();
        bo.close();
        in.close();
        out.close();
    }

    /**
     * Parses basePath/audio.xml into a new AudioXmlHelper. A missing file ends in the outer catch
     * and leaves audioXmlHelper unchanged. A parse error is caught inside, which leaves the helper
     * partly filled, and the stream is still closed.
     */
    void loadAudioXml() {
        FileInputStream myInput;
        try {
            myInput = new FileInputStream(basePath + "audio.xml");
            try {

                SAXParserFactory spf = SAXParserFactory.newInstance();
                // AudioXmlHelper reads localName, which only a namespace-aware parser fills
                spf.setNamespaceAware(true);
                // do not resolve external entities where the parser allows turning them off
                try {
                    spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignored) {
                }
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                audioXmlHelper = new AudioXmlHelper();
                xr.setContentHandler(audioXmlHelper);

                InputSource inStream = new InputSource(myInput);
                xr.parse(inStream);

            } catch (Exception e) {
                e.printStackTrace();
            }
            myInput.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any current overlay first, so at most one onboarding view is on screen.
     */
    public void showOnboarding() {
        removeOnboarding();
        onboardingView = new OnboardingView(this, null);

        ViewGroup vg = (ViewGroup) (getWindow().getDecorView().getRootView());
        vg.addView(onboardingView);

        onboardingView.startOnboarding();
    }

    /**
     * Moves the pager only when the target page differs, then queues a script for that page. In
     * story mode it scrolls to the top; otherwise a fragmentId of "p12" becomes
     * "javascript:scrollIntoView('p12');". Stage 5 of onboarding follows one second later.
     */
    public void jumpToChapter(final AudioItem item) {
        if (mPagerAdapter != null && mPagerAdapter.list != null) {
            isViewPagerDragged = false;
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("button_press")
                    .setLabel("Jump To Chapter")
                    .build());

            if (item.fragmentPosition != currentPosition) {
                mPager.setCurrentItem(item.fragmentPosition);
            }
            if (mPagerAdapter.list[item.fragmentPosition] != null) {
                if (storyMode()) {
                    mPagerAdapter.list[item.fragmentPosition].addToQueue("javascript: window.scroll(0, 0);");
                } else {
                    mPagerAdapter.list[item.fragmentPosition].addToQueue(String.format(Locale.US, "javascript:scrollIntoView('%s');", item.fragmentId));
                }
            }
            if (sharedPreferenceHelper.getOnboardingCounter() == 5) {
                new Handler().postDelayed(this::showOnboarding, 1000);
            }
        }
    }


    /**
     * The suffix test is case-sensitive. listFiles returns null when the path is not a readable
     * directory.
     */
    public File[] finder(final String dirName) {
        final File dir = new File(dirName);

        return dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".epub");
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The appended separator keeps base
     * /data/book1 from matching /data/book10/x.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Writes images and CSS to disk. An image href has every "OEBPS/" removed, so
     * "OEBPS/images/c.jpg" goes to basePath/images/c.jpg, while CSS keeps its full href. Media
     * types are compared by reference with the MediatypeService constants, and resources that
     * resolve outside basePath are skipped.
     */
    private void extractResources(String basePath) {
        final File baseDir = new File(basePath);
        // The catch sits inside the loop, so a failure on one resource skips only that
        // resource.
        for (final Resource resource : book.getResources().getAll()) {
            try {
                if ((resource.getMediaType() == MediatypeService.JPG || resource.getMediaType() == MediatypeService.PNG || resource.getMediaType() == MediatypeService.GIF)) {
                    File imageFile = new File(basePath, resource.getHref().replace("OEBPS/", ""));
                    if (!isInsideDir(baseDir, imageFile)) {
                        continue;
                    }
                    imageFile.getParentFile().mkdirs();
                    imageFile.createNewFile();

                    final FileOutputStream stream = new FileOutputStream(imageFile);
                    stream.write(resource.getData());
                    stream.close();
                } else if (resource.getMediaType() == MediatypeService.CSS) {
                    File cssFile = new File(basePath, resource.getHref());
                    if (!isInsideDir(baseDir, cssFile)) {
                        continue;
                    }
                    cssFile.getParentFile().mkdirs();
                    cssFile.createNewFile();
                    final FileOutputStream stream = new FileOutputStream(cssFile);
                    stream.write(resource.getData());
                    stream.close();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Adds the car mode overlay once and keeps the screen on while it is shown; exitCarMode undoes
     * both steps.
     */
    public void enterCarMode() {
        if (carMode == null) {
            ViewGroup vg = (ViewGroup) (getWindow().getDecorView().getRootView());
            carMode = new CarMode(this, null);
            vg.addView(carMode);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void exitCarMode() {
        if (carMode != null) {
            ViewGroup vg = (ViewGroup) (getWindow().getDecorView().getRootView());
            vg.removeView(carMode);
            carMode = null;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }



    /**
     * Pauses audio when a headset reports state 0, meaning unplugged, or when a Bluetooth link is
     * disconnecting or has disconnected. Plugging a headset in does nothing.
     */
    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                if (state == 0) {
                    if (player != null) {
                        player.pauseAudio();
                    }
                }
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
                if (player != null) {
                    player.pauseAudio();
                }
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                if (player != null) {
                    player.pauseAudio();
                }
            }
        }
    }

    /**
     * Uses the same key scheme as createAdaptor, including the story mode variant, so a restore
     * reads what was saved. It stores currentChapter with the scroll values, and apply writes them
     * asynchronously.
     */
    public void saveTranscriptPosition(){
        if (mPager == null || mPagerAdapter == null || scrollTop == -1 || scrollHeight == -1 || mPagerAdapter.list == null || mPagerAdapter.list.length < 1) {
            // nothing to save yet
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sharedPreferences.edit();
            String scrollYKey = String.format(Locale.US, "%s-scrollTop", bookId);
            String scrollHeightKey = String.format(Locale.US, "%s-scrollHeight", bookId);
            String chapterKey = String.format(Locale.US, "%s-chapter", bookId);
            if (storyMode()) {
                scrollYKey = String.format(Locale.US, "%s-storymode-scrollTop", bookId);
                scrollHeightKey = String.format(Locale.US, "%s-storymode-scrollHeight", bookId);
                chapterKey = String.format(Locale.US, "%s-storymode-chapter", bookId);
            }
            e.putInt(scrollYKey, scrollTop);
            e.putInt(scrollHeightKey, scrollHeight);
            e.putInt(chapterKey, currentChapter);
            e.apply();
        }
    }

    /**
     * The callbacks are cleared before unbinding, so the service cannot call doAction on this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveTranscriptPosition();
        unregisterReceiver(musicReceiver);
        if (player != null) {
            player.destroy();
        }
        if(bound) {
            if (mediaPlayerService != null) {
                mediaPlayerService.setCallbacks(null); // unregister
            }
            getApplicationContext().unbindService(connection);
            bound = false;
        }
    }

    //Connect with interface
    private ServiceConnection connection = new ServiceConnection() {

        // The binder cast works only for a service running in the same process. Once connected,
        // the service sends playback commands through doAction.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            //returned after bindService execute
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            mediaPlayerService = binder.getService();
            // bound is already true from bindService, so onDestroy unbinds even if the service
            // never connected.
            bound = true;

            mediaPlayerService.setCallbacks(EpubReaderActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called when the service connection is lost, for example when its process dies.
            // Clearing the reference makes onDestroy skip both the callback reset and the unbind.
            mediaPlayerService = null;
            bound = false;
        }
    };
}
