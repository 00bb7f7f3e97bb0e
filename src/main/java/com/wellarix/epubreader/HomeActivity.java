/*
 * Runs the app's start screen: it shows the version and screen-density labels, sends an already
 * signed-in user on to the library, and slides the home buttons down to reveal a login panel or
 * fades in a privacy-policy web page. Whether to show the library or a sign-in prompt is read from
 * the "Preferences" store under the "userId" and "email" keys. The base URL lives in the same
 * store under "rootUrl" and is copied into Constants.kBaseUrl at startup and whenever it is saved.
 * The login panel is opened from a button tag, the sign-in prompt or addLogin, and closed again by
 * the up arrow, the back key or returning to the screen. An Espresso counting resource tracks
 * privacy-page loads, and an App Indexing client is connected in onStart and disconnected in
 * onStop.
 */
package com.wellarix.epubreader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.espresso.idling.CountingIdlingResource;

import com.wellarix.epubreader.business.ServiceManager;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.helper.SharedPreferenceHelper;
import com.wellarix.epubreader.ui.LoginView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Locale;
import java.util.Set;

public class HomeActivity extends AppCompatActivity {

    // ATTRIBUTES
    public DatabaseHandler db;
    /**
     * Stays null until addLogin first runs; onResume, onOptionsItemSelected and onBackPressed use
     * it to undo the login panel.
     */
    LoginView loginView;
    private GoogleApiClient client;
    public SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Holds the most recently created instance of this screen; onCreate sets it.
     */
    public static HomeActivity instance;
    /**
     * Raised when the privacy page starts loading and lowered after its fade-in ends, so UI tests
     * can wait for the page.
     */
    public CountingIdlingResource espressoTestIdlingResource = new CountingIdlingResource("Login_Call");

    /**
     * Returns the saved base URL, or the built-in default when "rootUrl" has never been written.
     */
    public String getRootUrl() {
        SharedPreferences sharedPref = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return(sharedPref.getString("rootUrl", "https://www.epubreader.example"));
    }

    /**
     * Stores the URL with a synchronous commit, then also writes Constants.kBaseUrl so later
     * requests in this session use the new value without a restart.
     */
    public void setRootUrl(String newValue) {
        SharedPreferences sharedPref = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.apply();
        editor.putString("rootUrl", newValue);
        editor.commit();
        Constants.kBaseUrl = newValue;
    }

    public CountingIdlingResource getEspressoIdlingResource() {
        return espressoTestIdlingResource;
    }


    // LIFE CICLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or those lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        db = DatabaseHandler.getInstance(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // A missing package name only leaves the version label unset; startup continues.
        try {
            TextView versionTextView = findViewById(R.id.version);
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionTextView.setText(String.format(Locale.US, "Version %s", pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Disable landscape mode for phones, allow on tablet
        if (!getResources().getBoolean(R.bool.isTablet)) {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        instance = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setTitle(getString(R.string.app_name));
        }

        SharedPreferences sharedPref = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // -1 marks "no user id stored"; together with an empty email it decides between the
        // library and the sign-in prompt below.
        final int userId = sharedPref.getInt("userId", -1);
        final String email = sharedPref.getString("email", "");

        // With both an id and an email stored, the library opens straight away, on top of this
        // screen.
        if (userId != -1 && !email.equals("")) {
            startActivity(new Intent(this, LibraryActivity.class));
        }

        // User is not signed in
        if (userId != -1 && email.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.attention));
            builder.setMessage(getString(R.string.sign_in_required));

            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.sign_in),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            final LinearLayout homeButtonHolder = findViewById(R.id.home_button_holder);
                            // Slides the button row down by its own height plus its bottom margin,
                            // for example 48px + 16px = 64px, which moves it out of view before
                            // the login panel appears.
                            int shiftDistance = getResources().getDimensionPixelSize(R.dimen.buttons_bottom_margin) +
                                    getResources().getDimensionPixelSize(R.dimen.buttons_height);
                            // The login panel is added only in the end action, so it appears after
                            // the 250 ms slide has finished.
                            homeButtonHolder.animate().translationY(shiftDistance).setDuration(250).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    addLogin();
                                }
                            }).start();
                        }
                    });
            builder.setNegativeButton(
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }

        final TextView hdpi, mdpi, xhdpi, xxhdpi, xxxhdpi, sw600dp, phone, tablet;
        hdpi = findViewById(R.id.hdpi);
        mdpi = findViewById(R.id.mdpi);
        xhdpi = findViewById(R.id.xhdpi);
        xxhdpi = findViewById(R.id.xxhdpi);
        xxxhdpi = findViewById(R.id.xxxhdpi);
        sw600dp = findViewById(R.id.sw600);
        tablet = findViewById(R.id.tablet);
        phone = findViewById(R.id.phone);

        // Each label below stays visible only when the matching resource flag is true for the
        // current device configuration, so the screen shows which resource buckets were picked.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            tablet.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.isTablet)) {
            phone.setVisibility(View.GONE);
        }
        if (!getResources().getBoolean(R.bool.hdpi)) {
            hdpi.setVisibility(View.GONE);
        }
        if (!getResources().getBoolean(R.bool.mdpi)) {
            mdpi.setVisibility(View.GONE);
        }
        if (!getResources().getBoolean(R.bool.xhdpi)) {
            xhdpi.setVisibility(View.GONE);
        }
        if (!getResources().getBoolean(R.bool.xxhdpi)) {
            xxhdpi.setVisibility(View.GONE);
        }
        if (!getResources().getBoolean(R.bool.xxxhdpi)) {
            xxxhdpi.setVisibility(View.GONE);
        }
        if (!getResources().getBoolean(R.bool.sw600)) {
            sw600dp.setVisibility(View.GONE);
        }

        // Built here but connected only in onStart; onStop pairs the end of indexing with the
        // disconnect.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // Triple taps to change rootUrl
        findViewById(R.id.root_url).setOnTouchListener(new View.OnTouchListener() {

            // Per-listener tap state; it lives as long as the view's listener and is not shared
            // with other views.
            Handler handler = new Handler();
            int numberOfTaps = 0;
            long lastTapTimeMs = 0;
            long touchDownMs = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Press start time, used on release to tell a tap from a long press.
                        touchDownMs = System.currentTimeMillis();
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        handler.removeCallbacksAndMessages(null);

                        // A press held longer than the system tap timeout is not a tap, so the
                        // count and the last tap time both restart.
                        if ((System.currentTimeMillis() - touchDownMs) > ViewConfiguration.getTapTimeout()) {
                            //it was not a tap

                            numberOfTaps = 0;
                            lastTapTimeMs = 0;
                            break;
                        }

                        // A tap extends the series only when it comes within the double-tap
                        // timeout of the previous one. For example, with a 300 ms timeout,
                        // releases at 0, 200 and 400 ms count 1, 2 and 3, while a gap of 500 ms
                        // restarts at 1.
                        if (numberOfTaps > 0
                                && (System.currentTimeMillis() - lastTapTimeMs) < ViewConfiguration.getDoubleTapTimeout()) {
                            numberOfTaps += 1;
                        } else {
                            numberOfTaps = 1;
                        }

                        lastTapTimeMs = System.currentTimeMillis();

                        // Triple tap event
                        if (numberOfTaps == 3) {
                            updateRootUrl();
                            // Returning false here reports the release as not consumed; every
                            // other event returns true.
                            return false;
                        }
                    }
                }
                return true;
            }
        });

        //load base url
        Constants.kBaseUrl = getRootUrl();

        // Only when the manager reports no user (-1) does it refresh the book list; every listener
        // callback is left empty, so results are not acted on here.
        ServiceManager manager = new ServiceManager(this);
        if (manager.userId() == -1) {
            manager.refreshBooks(false);
            manager.setServiceManagerListener(new ServiceManager.ServiceManagerListener() {
                @Override
                public void onLoaded(Set<String> top5Existing, Set<String> top5NonExisting) {

                }

                @Override
                public void onLogin() {
                }

                @Override
                public void onLoginError(String errorMessage) {
                }

                @Override
                public void onNoResult() {

                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opens a dialog that cannot be cancelled by tapping outside it, pre-filled with the current
     * base URL; Save passes the text as typed to setRootUrl, even an empty string.
     */
    void updateRootUrl() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("ROOT URL");
        alert.setMessage("Enter a url");
        alert.setCancelable(false);

        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        input.setText(getRootUrl());
        alert.setView(input);

        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                setRootUrl(input.getText().toString());
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Opens the library screen on top of this one; tag "1" in onClickHandler uses it.
     */
    public void startBooksActivity() {
        startActivity(new Intent(this, LibraryActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends a "Home" screen-view hit through the application's tracker each time the screen
        // resumes.
        if (getApplication() instanceof EpubReaderApplication) {
            EpubReaderApplication epubReaderApplication = (EpubReaderApplication) getApplication();
            Tracker mTracker = epubReaderApplication.getDefaultTracker();
            mTracker.setScreenName("Home");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else {
            System.exit(0);
        }

        // If the login panel was ever opened, coming back to this screen reverses it: the panel
        // animates out, the blur fades, the buttons slide back and the action bar shows the app
        // name again.
        if (loginView != null) {
            loginView.animationOut();
            findViewById(R.id.backgroundBlurView).animate().alpha(0).setDuration(250).start();
            findViewById(R.id.home_button_holder).animate().translationY(0).setDuration(250).start();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowCustomEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setTitle(getString(R.string.app_name));
            }
        }
    }

    /**
     * Hides the soft keyboard when a release or move lands outside the focused text field; all
     * events are still passed on to the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        if (v == null)
            return super.dispatchTouchEvent(event);

        // Only plain EditText fields are checked; editable views whose class is in the
        // android.webkit package are left alone.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the screen-space touch into the field's parent coordinates. For example, a
            // field at screen x 100 with left 20 and a touch at raw x 150 gives 150 + 20 - 100 =
            // 70, which is then compared with the field's left and right edges.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                hideKeyboard(this);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns without doing anything when there is no activity, window or decor view; otherwise it
     * closes the keyboard using the decor view's window token.
     */
    public static void hideKeyboard(Activity ctx) {
        if (ctx == null || ctx.getWindow() == null || ctx.getWindow().getDecorView() == null)
            return;

        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ctx.getWindow().getDecorView().getWindowToken(), 0);
    }

    // HANDLERS
    public void onClickHandler(View v) {
        // Each view wired to this handler must carry a tag; tags other than "1", "2" and "3" are
        // ignored.
        final String tag = v.getTag().toString();
        switch (tag) {
            case "1":
                startBooksActivity();
                break;

            case "2":
                final LinearLayout homeButtonHolder = findViewById(R.id.home_button_holder);
                // Uses the same height-plus-margin shift as the sign-in prompt, so both routes
                // open the login panel the same way.
                int shiftDistance = getResources().getDimensionPixelSize(R.dimen.buttons_bottom_margin) +
                        getResources().getDimensionPixelSize(R.dimen.buttons_height);
                homeButtonHolder.animate().translationY(shiftDistance).setDuration(250).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        addLogin();
                    }
                }).start();
                break;

            case "3":
                final RelativeLayout privacyPolicyHolder = findViewById(R.id.privacy_policy_web_view_holder);
                final WebView webView = findViewById(R.id.privacy_policy_web_view);
                final ProgressBar privacyPolicyProgressBar = findViewById(R.id.privacy_policy_progress_bar);

                // The privacy page is set up each time tag "3" is clicked, so the web client and
                // settings are replaced on each opening.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // After the page finishes, the view fades in after a 500 ms delay, then
                        // the spinner is hidden and the test counter is lowered. The isIdleNow
                        // check keeps the counter from going below zero when a page finishes more
                        // often than it started.
                        webView.animate().setDuration(10).alpha(1).setStartDelay(500).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                privacyPolicyProgressBar.setVisibility(View.GONE);
                                if (!espressoTestIdlingResource.isIdleNow()) {
                                    espressoTestIdlingResource.decrement();
                                }
                            }
                        });
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                        privacyPolicyProgressBar.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.VISIBLE);
                        // Each page start raises the counter once, including redirects, and each
                        // finished page lowers it once.
                        espressoTestIdlingResource.increment();
                    }
                });
                // The holder starts fully transparent and fades to opaque over 200 ms while the
                // page loads behind it.
                privacyPolicyHolder.setVisibility(View.VISIBLE);
                privacyPolicyHolder.setAlpha(0);
                privacyPolicyHolder.animate().alpha(1).setDuration(200).start();
                webView.loadUrl(Constants.kPrivacyPolicyUrl);

                final ActionBar actionBar = getSupportActionBar();
                // Adds the custom-view flag to the existing display options, keeping the ones
                // already set.
                actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
                ImageView customNav = new ImageView(actionBar.getThemedContext());
                customNav.setScaleType(ImageView.ScaleType.CENTER);
                customNav.setImageResource(R.drawable.close);
                ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                // The 40px right margin keeps the close icon away from the action bar's right
                // edge.
                layoutParams.rightMargin = 40;
                customNav.setLayoutParams(layoutParams);
                actionBar.setCustomView(customNav);

                // The tag lets UI tests find the close button.
                customNav.setTag("PrivacyPolicyCloseButton");
                customNav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing hides the custom close icon and fades the holder out, making it
                        // GONE only when the fade ends so it stops taking touches.
                        actionBar.setDisplayShowCustomEnabled(false);
                        actionBar.setDisplayShowHomeEnabled(true);
                        privacyPolicyHolder.animate().alpha(0).setDuration(200).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                privacyPolicyHolder.setVisibility(View.GONE);
                            }
                        }).start();
                    }
                });
                break;
        }
    }

    /**
     * Sends a "Login" screen-view hit, then shows the login panel over a fading blur and turns on
     * the action bar's up arrow, which onOptionsItemSelected handles.
     */
    public void addLogin() {
        EpubReaderApplication epubReaderApplication = (EpubReaderApplication) getApplication();
        Tracker mTracker = epubReaderApplication.getDefaultTracker();
        mTracker.setScreenName("Login");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Keeping this reference also marks that the panel has been opened, which onResume and
        // onBackPressed check.
        loginView = findViewById(R.id.loginView);
        loginView.setVisibility(View.VISIBLE);
        loginView.setAlpha(1.0f);
        loginView.animationIn();
        ImageView backgroundBlurView = findViewById(R.id.backgroundBlurView);
        backgroundBlurView.setVisibility(View.VISIBLE);
        backgroundBlurView.animate().alpha(1).setDuration(250).start();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.sign_in));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is only turned on by addLogin, which sets loginView first, so this branch
        // has a panel to close.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            loginView.animationOut();
            findViewById(R.id.backgroundBlurView).animate().alpha(0).setDuration(250).start();
            findViewById(R.id.home_button_holder).animate().translationY(0).setDuration(250).start();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowCustomEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setTitle(getString(R.string.app_name));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Describes a completed view action on a fixed name and URL; onStart and onStop build it each
     * time so start and end report the same action.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Epub Reader")
                .setUrl(Uri.parse("http://epubreader.example"))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is connected before indexing starts.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Indexing is ended before the client disconnects, mirroring the order in onStart.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @Override
    public void onBackPressed() {
        // While the login panel is visible, back closes it and hides the keyboard instead of
        // leaving the screen; otherwise the default back behaviour runs.
        if (loginView != null && loginView.getVisibility() == View.VISIBLE) {
            HomeActivity.hideKeyboard(this);
            loginView.animationOut();
            findViewById(R.id.backgroundBlurView).animate().alpha(0).setDuration(250).start();
            findViewById(R.id.home_button_holder).animate().translationY(0).setDuration(250).start();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowCustomEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setTitle(getString(R.string.app_name));
            }
            return;
        }

        super.onBackPressed();
    }
}
