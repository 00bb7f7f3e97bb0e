/*
 * Shows one article in a WebView, with an audio player, a table-of-contents drawer and toolbar
 * buttons. onCreate reads the article id, title and offline flag from the launching intent and
 * binds to MediaPlayerService. It also registers a receiver that pauses audio when a headset or
 * Bluetooth link drops, then gets the article from ArticleApi or, when offline, from the local
 * database. loadWebViewData builds the HTML and loads it, and webViewDidLoadHandler then injects
 * stylesheets and scripts, starts the audio and flushes the scripts that addToQueue held back.
 * Scroll and audio positions are saved in the "Preferences" shared preferences under keys built
 * from the article id, and are read back on the next open.
 */
package com.wellarix.epubreader;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.wellarix.epubreader.business.ArticleApi;
import com.wellarix.epubreader.helper.ArticleHelper;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.helper.SharedPreferenceHelper;
import com.wellarix.epubreader.model.Article;
import com.wellarix.epubreader.model.MagazineTOCItem;
import com.wellarix.epubreader.service.MediaPlayerService;
import com.wellarix.epubreader.service.MediaPlayerServiceCallbacks;
import com.wellarix.epubreader.ui.ArticleAudioPlayer;
import com.wellarix.epubreader.ui.ArticleSettingsView;
import com.wellarix.epubreader.ui.ArticleTableOfContent;
import com.wellarix.epubreader.ui.MagazineCarMode;
import com.wellarix.epubreader.ui.ObservableWebView;
import com.github.rtoshiro.poview.PopoverView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

/**
 * Registered with the bound MediaPlayerService as its callback target, so service events arrive
 * here through doAction.
 */
public class ArticleReaderActivity extends AppCompatActivity implements MediaPlayerServiceCallbacks {

    public String articleId;
    public String articleTitle;
    public String basePath;
    public DrawerLayout drawer;
    public Tracker mTracker;
    public ArticleAudioPlayer player;
    public ImageButton sidebarButton;
    public ImageButton libButton;
    public ImageButton settingsButton;
    public TextView titleLabel;
    public ImageButton hideStoryButton;
    public ArticleTableOfContent tableOfContent;
    public SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * The value -1 means no position has been set yet. saveTranscriptPosition writes nothing until
     * both scrollTop and scrollHeight hold real values, and updateTitle matches scrollTop against
     * the table-of-contents offsets.
     */
    public int scrollTop = -1;
    public int scrollHeight  = -1;
    public boolean isTablet = false;
    public List<MagazineTOCItem> tocItems = new ArrayList<>();
    public boolean isOffline = false;
    public Article article;
    public MagazineCarMode carMode;
    public MediaPlayerService mediaPlayerService;
    RelativeLayout actionBarBg;
    PopoverView popoverView;
    ObservableWebView webView;
    RelativeLayout loadingView;
    /**
     * Decides whether addToQueue evaluates a script at once or holds it in scriptQueue;
     * webViewDidLoadHandler sets it to true.
     */
    boolean loaded = false;
    /**
     * Keeps the saved scroll position from being applied more than once per activity instance.
     */
    boolean hasScrolledToSavedPosition = false;
    List<String> scriptQueue = new ArrayList<>();
    private DatabaseHandler db;
    private MusicIntentReceiver musicReceiver;
    private boolean bound = false;
    /**
     * On connect, stores the service and makes this activity its callback target; on disconnect,
     * clears both so later calls see no service.
     */
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            mediaPlayerService = binder.getService();
            bound = true;
            mediaPlayerService.setCallbacks(ArticleReaderActivity.this);
        }

        public void onServiceDisconnected(ComponentName className) {
            mediaPlayerService = null;
            bound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        setContentView(R.layout.activity_article_reader);

        Intent serviceIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
        // bound takes the result of bindService, so onDestroy unbinds only when the bind was
        // accepted. The bind and the unbind both go through the application context.
        bound = getApplicationContext().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

        // Get the shared instance of the Tracker
        EpubReaderApplication application = (EpubReaderApplication) getApplication();
        mTracker = application.getDefaultTracker();
        db = DatabaseHandler.getInstance(this);
        webView = findViewById(R.id.article_webview);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            // Phones are locked to portrait; tablets may rotate, which is why
            // onConfigurationChanged closes any open popovers.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        loadingView = findViewById(R.id.loading_image_holder);
        loadingView.setVisibility(View.VISIBLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because it becomes the action bar's custom view below.
        @SuppressLint("InflateParams")
        View magazineMenu = inflater.inflate(R.layout.books_menu, null);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(magazineMenu);

            LinearLayout shadow = magazineMenu.findViewById(R.id.shadow);
            shadow.setVisibility(View.GONE);

            tableOfContent = findViewById(R.id.article_table_of_content);
            sidebarButton = magazineMenu.findViewById(R.id.sidebar);
            libButton = magazineMenu.findViewById(R.id.library);
            actionBarBg = magazineMenu.findViewById(R.id.action_bar_bg);
            settingsButton = magazineMenu.findViewById(R.id.settings);
            titleLabel = magazineMenu.findViewById(R.id.nav_title_text);
            hideStoryButton = magazineMenu.findViewById(R.id.hideStory);

            if (sharedPreferenceHelper.getHideTranslation()) {
                hideStoryButton.setImageResource(R.drawable.hide_off);
            } else {
                hideStoryButton.setImageResource(R.drawable.hide_on);
            }

            // Opens the settings view as the finger goes down and returns false, so the touch is
            // not consumed and still reaches the button's normal handling.
            settingsButton.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    addSettingsView(v);
                }
                return false;
            });

            // Removes the toolbar padding and content insets so the custom menu view spans the
            // full width.
            Toolbar parent = (Toolbar) magazineMenu.getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);

            // Locale.US keeps the skip-time label in plain ASCII digits whatever the device locale
            // is.
            String skipTime = String.format(Locale.US, "%d", sharedPreferenceHelper.getSkipTime());
            player = findViewById(R.id.article_audio_player);

            SharedPreferences sharedPref = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            player.changeAudioSkipLabel(skipTime, sharedPreferenceHelper.getSkipTime());
            player.currentAudioSpeed = sharedPreferenceHelper.selectedAudioType("article_audio_speed");

            Intent intent = getIntent();
            // Any exception while reading the extras, building basePath or copying fonts leaves
            // the activity through onBackPressed.
            try {
                articleTitle = intent.getStringExtra("article_title");
                articleId = intent.getStringExtra("article_id");
                isOffline = intent.getBooleanExtra("is_offline", false);

                // requireNonNull throws when no external files directory is available, which sends
                // control to the catch below. For article id "42" the path ends in kFilePath
                // followed by "42/", and it later serves as the WebView base URL.
                basePath = String.valueOf(Objects.requireNonNull(getExternalFilesDir(null))) + Constants.kFilePath + articleId + "/";
                setTitle(articleTitle);

                String audioPositionKey = articleId + "_audio_position";
                // Resumes audio from the position saveAudioPosition stored under
                // "<id>_audio_position", or 0 when none was saved.
                player.optionalStartTime = sharedPref.getInt(audioPositionKey, 0);

                mTracker.setScreenName(articleTitle);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                // Fonts are copied only when the article's fonts directory does not yet exist, so
                // this happens the first time the article is opened.
                File myDir = new File(basePath + "/fonts/");
                if (!myDir.exists()) {
                    copyFonts();
                }
            } catch (Exception ignored) {
                onBackPressed();
            }

        }

        // Paired with unregisterReceiver in onDestroy; each action it listens for pauses the
        // player.
        musicReceiver = new MusicIntentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);

        registerReceiver(musicReceiver, filter);

        drawer = findViewById(R.id.drawer_layout);
        drawer.addDrawerListener(new CustomDrawerListener());

        if (sharedPreferenceHelper.getNightMode()) {
            setActionBarColor(getResources().getColor(R.color.action_bar_night_bg), getResources().getColor(R.color.player_night_bg));
        }

        // Both error paths show a dialog that cannot be cancelled and whose OK button leaves the
        // screen; a null article counts as an error.
        ArticleApi articleApi = new ArticleApi(this);
        articleApi.setMagazineApiListener(new ArticleApi.MagazineApiListener() {
            @Override
            public void onError(String error) {
                loadingView.setVisibility(View.GONE);
                showError(getString(R.string.attention), getString(R.string.article_error));
            }

            @Override
            public void articleLoaded(Article article) {
                if (article == null) {
                    showError(getString(R.string.attention), getString(R.string.article_error));
                    return;
                }

                ArticleReaderActivity.this.article = article;
                loadWebViewData();
            }
        });

        // Online, the article comes through the listener above. Offline, it is read from the
        // database, and an empty result leaves without loading anything.
        if (!isOffline) {
            articleApi.getArticle(articleId, false);
        } else {
            List<Article> cachedArticles = getDb().getArticle(articleId);
            if (cachedArticles.isEmpty()) {
                onBackPressed();
                return;
            }

            article = cachedArticles.get(0);
            loadWebViewData();
        }
    }

    /**
     * Skipped while the activity is finishing, so no dialog is opened on a closing window.
     */
    public void showError(String title, String message) {
        if (!isFinishing()) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);

            ad.setMessage(message)
                    .setTitle(title)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.okay), (dialog, which) -> onBackPressed());

            ad.create().show();
        }
    }

    /**
     * Fetches the shared DatabaseHandler again when the static instance has been cleared, so
     * callers never see a stale handle.
     */
    public DatabaseHandler getDb() {
        if (DatabaseHandler.getInstance() == null) {
            db = DatabaseHandler.getInstance(this);
        }

        return db;
    }

    /**
     * Translates media action keys from the service into player actions, ignoring case.
     * Fast-forward and next both skip forward, rewind and previous both skip back, and lowAudio
     * and highAudio set the volume to 20% and 100%. Unknown keys do nothing.
     */
    @Override
    public void doAction(String key) {
        if (player == null) return;
        if (key.equalsIgnoreCase("action_play")) {
            player.handleClick("play", null);
        } else if (key.equalsIgnoreCase("action_pause")) {
            player.handleClick("pause", null);
        } else if (key.equalsIgnoreCase("action_fast_forward")) {
            player.handleClick("skipForward", null);
        } else if (key.equalsIgnoreCase("action_next")) {
            player.handleClick("skipForward", null);
        }  else if (key.equalsIgnoreCase("action_rewind")) {
            player.handleClick("skipBack", null);
        } else if (key.equalsIgnoreCase("action_previous")) {
            player.handleClick("skipBack", null);
        } else if (key.equalsIgnoreCase("lowAudio")) {
            player.mPlayer.setVolume(0.2f, 0.2f);
        } else if (key.equalsIgnoreCase("highAudio")) {
            player.mPlayer.setVolume(1f, 1f);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause means the scroll position survives even if the process is killed later.
        saveTranscriptPosition();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the service callbacks before unbinding keeps the service from calling into this
        // destroyed activity.
        saveTranscriptPosition();

        unregisterReceiver(musicReceiver);

        if (player != null) {
            player.destroy();
        }

        if(bound) {
            if(mediaPlayerService != null) {
                mediaPlayerService.setCallbacks(null); //unregister
            }
            getApplicationContext().unbindService(connection);
            bound = false;
        }
    }

    /**
     * The first back press only closes an open drawer; a later one saves the scroll position and
     * releases the player before leaving.
     */
    @Override
    public void onBackPressed() {
        // the drawer is not set up yet when the setup in onCreate fails
        if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            saveTranscriptPosition();
            if(player != null) {
                player.destroy();
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        saveTranscriptPosition();
        if (player != null) {
            player.destroy();
        }

        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Dismisses the player's popover and this activity's popover, so neither stays anchored to a
     * layout from the old configuration; both are checked only while a player exists.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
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

    /**
     * Dispatches on the clicked view's tag. Toggling the story translation only stores the new
     * preference and swaps the icon (hide_off while hidden); the page reads the preference through
     * hideStoryTranslation the next time a load finishes.
     */
    public void onMenuItemClick(View view) {
        String tag = view.getTag().toString();
        switch (tag) {
            case "sidebar":
                drawer.openDrawer(Gravity.START);
                break;
            case "hideStory":
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("[mag] Settings: Hide Story Translation")
                        .build());

                if (sharedPreferenceHelper.getHideTranslation()) {
                    sharedPreferenceHelper.setHideTranslation(false);
                    hideStoryButton.setImageResource(R.drawable.hide_on);
                } else {
                    sharedPreferenceHelper.setHideTranslation(true);
                    hideStoryButton.setImageResource(R.drawable.hide_off);
                }
                break;
            case "library":
                onBackPressed();
                break;
        }
    }

    /**
     * Queues a script with the stored values, defaulting to 0. For article "42" with 1200 and 5000
     * saved under "42-scrollTop" and "42-scrollHeight", the page gets "scrollToWithHeight(1200,
     * 5000); ". It also reveals the WebView that loadWebViewData left invisible.
     */
    public void scrollToSavedPosition() {
        if (hasScrolledToSavedPosition) return;
        hasScrolledToSavedPosition = true;

        SharedPreferences sharedPref = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String scrollTopKey = String.format(Locale.US, "%s-scrollTop", articleId);
        String scrollHeightKey = String.format(Locale.US, "%s-scrollHeight", articleId);
        int scrollTop = sharedPref.getInt(scrollTopKey, 0);
        int scrollHeight = sharedPref.getInt(scrollHeightKey, 0);
        addToQueue(String.format(Locale.US, "scrollToWithHeight(%d, %d); ", scrollTop, scrollHeight));
        webView.setVisibility(View.VISIBLE);
    }

    public void loadWebViewData() {
        if (article == null) return;

        // Marks the article as read in the database each time it is loaded.
        article.read = 1;
        getDb().updateArticle(article);

        String imageURL = article.thumbnail;
        // A non-empty header image takes the place of the thumbnail as the featured image.
        if (article.header != null && article.header.length() > 0) {
            imageURL = article.header;
        }
        String content = article.content;

        if (isOffline) {
            imageURL = "assets/img/" + FilenameUtils.getName(imageURL);
            List<String> images = ArticleHelper.getArticleImages(article);
            for (String url:
                    images) {
                String truncatedURL = "assets/img/" + FilenameUtils.getName(url);
                // image URLs are replaced literally, ignoring case
                content = content.replaceAll("(?i)" + Pattern.quote(url), Matcher.quoteReplacement(truncatedURL));
            }
        }

        // The title and content go into the markup as they are. The trailing 80vh block leaves
        // room below the content so its last part can scroll up the screen.
        String html = "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head>" +
        "<meta charset=\"UTF-8\" />" +
        "<meta xmlns=\"http://www.w3.org/1999/xhtml\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no, shrink-to-fit=no\" />" +
        "</head><body lang=\"en-US\" xml:lang=\"en-US\"><h1>" + article.title + "</h1><div class=\"featured-img-container\">" +
        "<img src=\"" + imageURL + "\" /></div>" + content + "<div style=\"height: 80vh;\" /></body></html>";

        webView.getSettings().setDomStorageEnabled(true);
        // Kept invisible until scrollToSavedPosition makes it visible, so the page appears at its
        // restored position.
        webView.setVisibility(View.INVISIBLE);

        // JavaScript is needed for bridge.js and the "Android" interface. File and content access
        // let the page load fonts and images under basePath, while file URLs get no cross-origin
        // or universal access.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setWebViewClient(new WebViewClient() {
            // http and https links open in an external viewer, and returning true stops the
            // WebView from navigating away from the article. Other schemes fall through to the
            // default behaviour.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            public void onPageFinished(WebView webView, String url) {
                webViewDidLoadHandler();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Sends page console output to the debug log; returning true marks each message as
            // handled.
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("French Today", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                return true;
            }
        });

        // The stylesheet and bridge.js are inlined by replacing "</head>". Each replacement puts
        // "</head>" back after what it adds, so the result is style, then script, then "</head>".
        // Any failure is only printed, and the page still loads without them.
        try {
            InputStream styleStream = getAssets().open("magazine-style.css");
            int styleSize = styleStream.available();
            byte[] styleBuffer = new byte[styleSize];
            styleStream.read(styleBuffer);
            styleStream.close();
            String magazineStyle = new String(styleBuffer);
            magazineStyle = "<style> " + magazineStyle + " </style></head>";
            html = html.replace("</head>", magazineStyle);

            InputStream bridgeStream = getAssets().open("bridge.js");
            int bridgeSize = bridgeStream.available();
            byte[] bridgeBuffer = new byte[bridgeSize];
            bridgeStream.read(bridgeBuffer);
            bridgeStream.close();
            String bridgeScript = new String(bridgeBuffer);
            bridgeScript = "<script> " + bridgeScript + " </script></head>";
            html = html.replace("</head>", bridgeScript);

            // Builds the root classes from the settings. For example, font size 3 with night mode
            // on and font type "serif" gives class="textSize3 nightMode serif".
            String css = String.format(Locale.US, "textSize%d", sharedPreferenceHelper.getCurrentFontSize());
            if (sharedPreferenceHelper.getNightMode()) {
                css = css + " nightMode";
            }

            css = css + " " + sharedPreferenceHelper.getCurrentFontType();

            html = html.replace("<html", "<html class=\"" + css + "\"");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exposed to page scripts under the name "Android".
        ArticleWebInterface articleWebInterface = new ArticleWebInterface(this);
        webView.addJavascriptInterface(articleWebInterface, "Android");
        // Using basePath as the base URL makes relative paths such as "assets/img/..." and the
        // fonts resolve inside the article directory.
        webView.loadDataWithBaseURL("file://" + basePath, html, "text/html", "utf-8", null);
    }

    public void webViewDidLoadHandler() {
        // Set first, so the addToQueue calls at the end of this method run at once instead of
        // being queued. Only calls made before the page finished loading wait in scriptQueue.
        loaded = true;

        String cssURL = Constants.kBaseUrl + Constants.splideCSS;
        String cssURL2 = Constants.kBaseUrl + Constants.articleCSS;
        String jsURL = Constants.kBaseUrl + Constants.splideJS;
        String jsURL2 = Constants.kBaseUrl + Constants.splideInitJS;

        // Offline, the same four resources are taken from paths relative to the basePath base URL.
        if (isOffline) {
            cssURL = "assets/splide-sea-green.min.css";
            cssURL2 = "assets/ft-magazines-app.css";
            jsURL = "assets/splide.min.js";
            jsURL2 = "assets/splide-init.js";
        }

        // Each string includes the one before it, so js2 adds two stylesheet links and then two
        // script tags to the head, in that order.
        String css1 = "var style = document.createElement('link');" +
        " style.href=\"" + cssURL + "\";" +
        " style.rel=\"stylesheet\";" +
        " style.type=\"text/css\";" +
        " document.getElementsByTagName('head')[0].appendChild(style); ";

        String css2 = css1 + "var style2 = document.createElement('link');" +
        " style2.href=\"" + cssURL2 + "\";" +
        " style2.rel=\"stylesheet\";" +
        " style2.type=\"text/css\";" +
        " document.getElementsByTagName('head')[0].appendChild(style2); ";

        String js1 = css2 + "var script = document.createElement('script');" +
        " script.type=\"text/javascript\";" +
        " script.src=\"" + jsURL + "\";" +
        " document.getElementsByTagName('head')[0].appendChild(script); ";

        String js2 = js1 + "var script2 = document.createElement('script');" +
        " script2.type=\"text/javascript\";" +
        " script2.src=\"" + jsURL2 + "\";" +
        " document.getElementsByTagName('head')[0].appendChild(script2); ";

        player.playAudio(true);

        // Wrapped in a function so its variables stay out of the page's global scope. runQueue
        // runs only once this evaluation reports back.
        String js = "(function() { " + js2 + " return 'this'; })();";

        webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                runQueue();
            }
        });

        // setTimeout makes hideMagazineElements run about one second later, not at once.
        addToQueue("setTimeout(hideMagazineElements, 1000)");
        addToQueue(String.format(Locale.US, "hideStoryTranslation(%b, %b); ", sharedPreferenceHelper.getHideTranslation(), sharedPreferenceHelper.getNightMode()));

        addToQueue("onScrollFunction()");
        addToQueue("getMagazineTOC()");
    }

    /**
     * Picks the first table-of-contents item whose range [offsetTop, offsetBottom) contains
     * scrollTop. With items covering 0–800 and 800–2000, a scrollTop of 800 selects the second.
     * When no item matches, the title and selection stay unchanged.
     */
    public void updateTitle() {
        int index = 0;
        while (index < tocItems.size()) {
            MagazineTOCItem item = tocItems.get(index);
            if (scrollTop >= item.offsetTop && scrollTop < item.offsetBottom) {
                titleLabel.setText(item.title);
                tableOfContent.selectItem(item.documentId);
                break;
            }

            index++;
        }
    }

    /**
     * Builds a new settings view for each touch, anchored to the touched view.
     */
    public void addSettingsView(View v) {
        new ArticleSettingsView().init(this, v);
    }

    /**
     * Scripts sent before the page has finished loading are held in scriptQueue in call order. Once
     * loaded is true they run at once, and their results are ignored.
     */
    public void addToQueue(String script) {
        if (loaded) {
            webView.evaluateJavascript(script, result -> {

            });
            return;
        }

        scriptQueue.add(script);
    }

    /**
     * Hides the loading view, then runs the held scripts in the order they were queued. The list
     * is replaced rather than cleared.
     */
    public void runQueue() {
        loadingView.setVisibility(View.GONE);
        for (String script:
                scriptQueue) {
            webView.evaluateJavascript(script, null);
        }

        scriptQueue = new ArrayList<>();
    }

    /**
     * Adds the car-mode overlay to the window's root view only once, and keeps the screen on while
     * it is shown; exitCarMode undoes both.
     */
    public void enterCarMode() {
        if(carMode == null) {
            ViewGroup v = (ViewGroup)getWindow().getDecorView().getRootView();
            carMode = new MagazineCarMode(this, null);
            v.addView(carMode);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void exitCarMode() {
        if (carMode != null) {
            ViewGroup v = (ViewGroup)getWindow().getDecorView().getRootView();
            v.removeView(carMode);
            carMode = null;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Copies every file in the "fonts" asset folder into the article's fonts directory. A failure
     * on one file is ignored so the others still copy, but a failure to list the assets propagates
     * to onCreate's catch.
     */
    private void copyFonts() throws Exception {
        File myDir = new File(basePath + "/fonts/");
        if (!myDir.exists() || !myDir.isDirectory()) {
            myDir.mkdirs();
        }

        AssetManager assetManager = getAssets();
        String[] files = assetManager.list("fonts");

        int length = files.length;
        int i = 0;
        while (i < length) {
            String filename = files[i];
            try {
                InputStream inputStream = assetManager.open("fonts/" + filename);

                copyToDisk(filename, inputStream);
            } catch (Exception ignored) {
            }
            i++;
        }
    }

    /**
     * Streams the asset to disk in 2048-byte chunks until read returns -1, overwriting any
     * existing file with that name, and then closes both streams.
     */
    void copyToDisk(String filename, InputStream inputStream) throws IOException {
        byte[] buffer = new byte[2048];
        FileOutputStream fos = new FileOutputStream(basePath + "/fonts/" + filename);
        BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);

        int n;
        while ((n = inputStream.read(buffer, 0, 2048)) != -1) {
            bos.write(buffer, 0, n);
        }

        bos.flush();
        bos.close();
        inputStream.close();
        fos.close();
    }

    /**
     * Needs onCreate's action-bar setup to have run, since actionBarBg and titleLabel are assigned
     * there.
     */
    public void setActionBarColor(int color, int textColor) {
        actionBarBg.setBackgroundColor(color);
        titleLabel.setTextColor(textColor);
    }

    /**
     * Stored under "<id>_audio_position", which onCreate reads back as the player's start time.
     * apply writes in the background.
     */
    public void saveAudioPosition(int currentPosition) {
        SharedPreferences sharedPref = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(articleId + "_audio_position", currentPosition);
        editor.apply();
    }

    public void saveTranscriptPosition() {
        if (scrollTop == -1 || scrollHeight == -1) return;

        SharedPreferences savedInstance = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedInstance.edit();
        String scrollTopKey = String.format(Locale.US, "%s-scrollTop", articleId);
        String scrollHeightKey = String.format(Locale.US, "%s-scrollHeight", articleId);
        editor.putInt(scrollTopKey, scrollTop);
        editor.putInt(scrollHeightKey, scrollHeight);
        editor.apply();
    }

    private class CustomDrawerListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {

        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    }

    /**
     * Pauses the player when a wired headset reports state 0 (unplugged), and whenever any
     * Bluetooth connection is disconnected or asks to disconnect. A missing state extra reads as
     * -1 and does nothing.
     */
    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                if (intent.getIntExtra("state", -1) == 0) {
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
}
