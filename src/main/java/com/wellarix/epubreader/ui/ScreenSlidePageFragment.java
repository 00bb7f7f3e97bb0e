/*
 * Shows one book chapter, or one story-mode resource, in a WebView on a pager page. newInstance
 * stores the section number in the arguments, and onCreateView passes it to loadWebViewData. That
 * method builds the page HTML, adds the bundled style, script and reader classes, and loads it
 * under the activity's base path. Scripts for the page go through addToQueue, which holds them
 * until onPageFinished sets loaded. After that, normal mode runs webViewDidLoadHandler and then
 * runQueue. The refresh methods re-send the reader settings and ask again for the scroll positions
 * of this chapter's sidebar entries, reading and resetting flags on EpubReaderActivity as they go.
 */
package com.wellarix.epubreader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.wellarix.epubreader.EpubReaderActivity;
import com.wellarix.epubreader.R;
import com.wellarix.epubreader.WebAppInterface;
import com.wellarix.epubreader.model.AudioItem;
import com.wellarix.epubreader.model.SideBarItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;

/**
 * Fragment used to host the WebView
 */
public class ScreenSlidePageFragment extends Fragment {
    private static final String ARG_SCROLL_POSITION = "scroll_position";
    private static final String ARG_SCROLL_HEIGHT = "scroll_height";
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Resource shown by the last loadWebViewData call; the refresh methods compare its id with
     * each sidebar entry's resource id.
     */
    Resource res;
    boolean webViewinited = false;
    ViewGroup rootView;
    /**
     * Set once the page has finished loading; until then addToQueue buffers scripts in scriptQueue
     * instead of running them.
     */
    boolean loaded = false;
    /**
     * runQueue and loadWebViewData replace this list rather than clear it.
     */
    List<String> scriptQueue = new ArrayList<>();
    /**
     * Position last passed to loadWebViewData; webViewDidLoadHandler compares it with the
     * activity's initialChapter.
     */
    public int currentPosition;

    /**
     * Sidebar entries whose TOC reference points at res; it is rebuilt from scratch on every load
     * and refresh.
     */
    public List<SideBarItem> tempList;
    public ObservableWebView webview;

    public static ScreenSlidePageFragment newInstance(int sectionNumber, int scrollPosition, int scrollHeight) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putInt(ARG_SCROLL_POSITION, scrollPosition);
        args.putInt(ARG_SCROLL_HEIGHT, scrollHeight);
        fragment.setArguments(args);
        return fragment;
    }

    public ScreenSlidePageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
        webview = rootView.findViewById(R.id.webview);
        // The arguments are set by newInstance, so the section number is always present when the
        // fragment is built that way.
        int position = getArguments().getInt(ARG_SECTION_NUMBER);
        loadWebViewData(position);
        return rootView;
    }

    /**
     * Builds the chapter HTML in memory with the bundled CSS, script and reader classes injected,
     * then loads it. Runs on every call, so scriptQueue is reset and the page stays hidden until
     * webViewDidLoadHandler shows it.
     */
    public void loadWebViewData(final int position) {
        final EpubReaderActivity epubReaderActivity = ((EpubReaderActivity) getActivity());
        // A new list drops any scripts buffered for an earlier load of this fragment.
        scriptQueue = new ArrayList<>();
        webview.getSettings().setDomStorageEnabled(true);
        currentPosition = position;
        StringBuilder buf = new StringBuilder();
        // The page stays hidden until webViewDidLoadHandler makes it visible.
        webview.setVisibility(View.INVISIBLE);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setAllowFileAccess(true);
        // Pages loaded from file URLs get no file or universal cross-origin access; the chapter
        // itself is loaded from a string with a file base URL.
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Web links open in another app through ACTION_VIEW, and returning true keeps the
                // WebView from loading them. Any other scheme, such as a link to another file in
                // the book, gets the default handling.
                if(url.startsWith("http:") || url.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else   //Else allow WebView to load url
                    return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Set before any script is queued below, so from here on addToQueue runs scripts
                // at once. In story mode runQueue is not called here, so scripts buffered earlier
                // stay in scriptQueue.
                loaded = true;

                // The fragment may be detached by the time the page finishes; loaded is still
                // true, but nothing is queued or shown.
                if (getActivity() == null) {
                    return;
                }

                // This branch never calls webViewDidLoadHandler, so this callback leaves the
                // WebView invisible. Each loop collects the fragment ids of entries in this
                // resource as a list with a trailing comma. For example, references "a" and "b"
                // give "a,b,". Because loaded is already true, hideFragments runs at once.
                if (epubReaderActivity.storyMode()) {
                    String refsStr = "";
                    String storyRefsStr = "";
                    for (SideBarItem item: epubReaderActivity.tableOfContent.storySideBarItemList) {
                        if (item.tocReference.getResource().getHref().equals(res.getHref())) {
                            storyRefsStr += item.tocReference.getFragmentId() + ",";
                        }
                    }

                    for (TOCReference item: epubReaderActivity.allRefs) {
                        if (item.getResource().getHref().equals(res.getHref())) {
                            refsStr += item.getFragmentId() + ",";
                        }
                    }
                    addToQueue(String.format(Locale.US, "javascript: hideFragments('%s', '%s'); ", refsStr, storyRefsStr));
                } else {
                    webViewDidLoadHandler();
                    runQueue();
                }

            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                Log.d("French Today", message.message() + " -- From line "
                        + message.lineNumber() + " of "
                        + message.sourceId() );
                return true;
            }
        });

        // Story mode needs both the book's story resources and the user's preference.
        boolean storyMode = epubReaderActivity.tableOfContent.storyModeAvailable && epubReaderActivity.sharedPreferenceHelper.getStoryMode();

        int resourcePosition = position;

        // A position past the end of the story resources falls back to the first one. For example,
        // with 5 story resources, position 7 loads index 0. Outside story mode the spine is
        // indexed directly.
        if (storyMode && position >= epubReaderActivity.tableOfContent.storyResources.size()) {
            resourcePosition = 0;
        }

        res = storyMode ? epubReaderActivity.tableOfContent.storyResources.get(resourcePosition)
                : epubReaderActivity.spine.getResource(position);
        tempList = new ArrayList<>();
        for (SideBarItem item : epubReaderActivity.tableOfContent.sideBarItemList) {
            if (res.getId().equals(item.tocReference.getResourceId())) {
                tempList.add(item);
            }
        }

        String str = "";
        try {
            InputStream in = res.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            try {
                	String line;
                	// Each line gets back its newline. str is updated on every line, so if a read
                	// fails partway it still holds the lines read so far.
                	while ((line=reader.readLine()) != null) {
                		 buf.append(line + "\n");
                         str = buf.toString();
                	 }
            } catch (IOException e) {
                e.printStackTrace();
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Every "../" is removed, so "../Images/a.png" becomes "Images/a.png" and resolves against
        // the base URL.
        str = str.replace("../", "");

        try {
            InputStream is = getActivity().getAssets().open("style.css");

            // Each asset is read with a single read call sized by available(), then decoded with
            // the platform default charset.
            int size = is.available();


            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String css = new String(buffer);

            // String.replace changes every "</head>". The script is inserted later before the same
            // tag, so the page ends up as style, then script, then "</head>".
            str = str.replace("</head>", "<style> " + css + " </style></head>");

            is = getActivity().getAssets().open("scripts.js");

            size = is.available();


            buffer = new byte[size];
            is.read(buffer);
            is.close();

            String js = new String(buffer);

            str = str.replace("</head>", "<script> " + js + " </script></head>");



            // With font size 3, night mode on and font type "serif", the classes are "textSize3
            // nightMode serif". If the page has no "<html" tag, nothing is added. An exception
            // keeps whatever replacements were already made.
            String classes = String.format(Locale.US, "textSize%d", epubReaderActivity.sharedPreferenceHelper.getCurrentFontSize());

            if (epubReaderActivity.sharedPreferenceHelper.getNightMode()) {
                classes += " nightMode";
            }

            classes += " " + epubReaderActivity.sharedPreferenceHelper.getCurrentFontType() ;
            str = str.replace("<html", "<html class=\"" + classes + "\"");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Makes WebAppInterface reachable from the page scripts as window.Android; it is added
        // again on each load.
        webview.addJavascriptInterface(new WebAppInterface(epubReaderActivity, this), "Android" );

        // Relative paths in the chapter resolve under the activity's basePath.
        webview.loadDataWithBaseURL("file://" + epubReaderActivity.basePath, str, "text/html", "utf-8", null);
    }

    /**
     * Runs from onPageFinished after loaded is set, so each script below runs at once. Scripts
     * buffered before the load are run afterwards by runQueue.
     */
    public void webViewDidLoadHandler() {
        final EpubReaderActivity epubReaderActivity = ((EpubReaderActivity) getActivity());

        final RelativeLayout loadingImage = getActivity().findViewById(R.id.loading_image_holder);
        if (epubReaderActivity.isTablet) {
            addToQueue("javascript: adjustTablet();");
        }
        webview.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.GONE);

        // Asks the page for the scroll offset of each sidebar anchor in this chapter.
        for (SideBarItem item: tempList) {
            addToQueue("javascript:getScrollPosition('" + item.tocReference.getFragmentId() + "')");
        }

        int position = getArguments().getInt(ARG_SECTION_NUMBER);

        // A saved transcript position is restored only once, and only on the initial chapter; the
        // flag and values are cleared so later pages skip this. For example, position 1200 with
        // height 0 gives window.scrollTo(0, 1200). A positive height instead calls
        // scrollToWithHeight after 100 ms.
        if (epubReaderActivity.transcriptPosition > 0 && epubReaderActivity.gotoSavedTranscriptPosition && position == epubReaderActivity.initialChapter) {

            epubReaderActivity.gotoSavedTranscriptPosition = false;
            if (epubReaderActivity.transcriptHeight > 0) {
                addToQueue(String.format(Locale.US, "javascript: setTimeout(scrollToWithHeight, 100, %d, %d); ", epubReaderActivity.transcriptPosition, epubReaderActivity.transcriptHeight));
            } else {
                addToQueue(String.format(Locale.US, "javascript: window.scrollTo(0, %d); ", epubReaderActivity.transcriptPosition));
            }
            epubReaderActivity.transcriptHeight = 0;
            epubReaderActivity.transcriptPosition = 0;
        }


        // Runs once per activity: it asks for the current position, then runs onScrollFunction
        // after 250 ms.
        if (!epubReaderActivity.findFirstAudioFileInited && currentPosition == epubReaderActivity.initialChapter) {
            epubReaderActivity.findFirstAudioFileInited = true;
            addToQueue("javascript: getCurrentPosition();");
            addToQueue("javascript: setTimeout(onScrollFunction, 250)");
        }

        webViewinited = true;
        // %b writes the two preferences as true or false.
        addToQueue(
                String.format(Locale.US, "javascript: hideStoryTranslation2(%b, %b); ",
                        epubReaderActivity.sharedPreferenceHelper.getHideTranslation(),
                        epubReaderActivity.sharedPreferenceHelper.getNightMode())
        );

    }

    /**
     * Re-sends the settings in a fixed order, then scrolls to y=1. When goToTop is true, it then
     * scrolls to document.documentElement.scrollHeight. Finally it rebuilds tempList and requests
     * the anchor scroll positions again.
     */
    public void refreshWebView(boolean goToTop) {
        final EpubReaderActivity epubReaderActivity = ((EpubReaderActivity) getActivity());
        if (epubReaderActivity == null) {
            return;
        }

        addToQueue(String.format(Locale.US, "javascript: hideStoryTranslation2(%b, %b); ", epubReaderActivity.sharedPreferenceHelper.getHideTranslation(), epubReaderActivity.sharedPreferenceHelper.getNightMode()));
        addToQueue(String.format(Locale.US, "javascript: setFontSize(%d); ", epubReaderActivity.sharedPreferenceHelper.getCurrentFontSize()));
        addToQueue(String.format(Locale.US, "javascript: nightMode(%b); ", epubReaderActivity.sharedPreferenceHelper.getNightMode()));
        addToQueue(String.format(Locale.US, "javascript: setFontName('%s'); ", epubReaderActivity.sharedPreferenceHelper.getCurrentFontType()));
        addToQueue(String.format(Locale.US, "javascript: window.scroll(0, 1);"));

        if (goToTop) {
            addToQueue(String.format(Locale.US, "javascript: window.scroll(0, document.documentElement.scrollHeight);"));
        }

        tempList = new ArrayList<>();
        for (SideBarItem item : epubReaderActivity.tableOfContent.sideBarItemList) {
            if (res.getId().equals(item.tocReference.getResourceId())) {
                addToQueue("javascript:getScrollPosition('" + item.tocReference.getFragmentId() + "')");
                tempList.add(item);
            }
        }
    }

    public void refreshList() {

        // The Handler posts to the calling thread's looper, and the list is rebuilt after 500 ms.
        // tempList is cleared before the null check, so a detached fragment ends up with an empty
        // list.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tempList = new ArrayList<>();
                EpubReaderActivity epubReaderActivity = (EpubReaderActivity)getActivity();

                if (epubReaderActivity == null) {
                    return;
                }

                for (SideBarItem item : epubReaderActivity.tableOfContent.sideBarItemList) {
                    if (res.getId().equals(item.tocReference.getResourceId())) {
                        addToQueue("javascript:getScrollPosition('" + item.tocReference.getFragmentId() + "')");
                        tempList.add(item);
                    }
                }
            }
        }, 500);
    }

    public void initFirstAudioFile() {
        EpubReaderActivity epubReaderActivity = (EpubReaderActivity) getContext();
        List<AudioItem> audioItems = new ArrayList<>();
        AudioItem mediaFile = null;

        if (getActivity() == null) {
            return;
        }
        SharedPreferences sharedPref = epubReaderActivity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        // Keys are per book: saved audio id, or -1 for none; saved position, or 0. The speed key
        // is shared and defaults to "normal".
        int bookAudioId = sharedPref.getInt(epubReaderActivity.bookId + "_audio", -1);
        String audioSpeed = sharedPref.getString("audiobook_audio_speed", "normal");
        int bookAudioPosition = sharedPref.getInt(epubReaderActivity.bookId + "_audio_position", 0);

        boolean storyMode = epubReaderActivity.tableOfContent.storyModeAvailable && epubReaderActivity.sharedPreferenceHelper.getStoryMode();
        // Only items with audio are kept. The saved id picks one of them, if it is among them.
        for (AudioItem item: epubReaderActivity.audioXmlHelper.getItemsList(storyMode)) {
            if (item.hasAudio) {
                audioItems.add(item);
                if (item.getId() == bookAudioId) {
                    mediaFile = item;
                }
            }
        }

        if (audioItems.size() == 0) {
            Log.d("French Today 0", "No audio found");
            return;
        }


        // Speed and start time are applied only when the saved item is found. Otherwise the first
        // item with audio plays without them.
        if (mediaFile != null) {
            epubReaderActivity.player.currentAudioSpeed = audioSpeed;
            epubReaderActivity.player.optionalStartTime = bookAudioPosition;
            epubReaderActivity.player.playAudio(mediaFile, true);
        } else {
            epubReaderActivity.player.playAudio(audioItems.get(0), true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saves this fragment's getId() in a static field, so the fragment attached most recently
        // overwrites it.
        EpubReaderActivity.selectedFragmentId = getId();
    }

    /**
     * Before the page loads, scripts are kept in order in scriptQueue; afterwards they run at once.
     */
    public void addToQueue(String str) {
        if (loaded) {
            webview.loadUrl(str);
        } else {
            scriptQueue.add(str);
        }
    }

    /**
     * Runs the buffered scripts in the order they were added.
     */
    public void runQueue() {
        for (String str : scriptQueue) {
            webview.loadUrl(str);
        }
        scriptQueue = new ArrayList<>();
    }
}
