/*
 * Runs the library screen. It shows two pages, audiobooks and magazines, with tabs, plus a custom
 * action bar with refresh and log-out buttons, and it manages the storage-permission prompts.
 * onCreate reads the saved user id and email, builds the action bar and fills the adapter's
 * fragment list, reusing restored fragments where they exist. It then restores the last selected
 * page and registers a connectivity receiver. Lifecycle callbacks, permission results and
 * refreshes reach the pages through fragmentList index 0 (audiobooks) and index 1 (magazines).
 * Login state is the userId/userEmail pair, and -1 or an empty email means no user.
 */
package com.wellarix.epubreader;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.WorkManager;

import com.wellarix.epubreader.business.ServiceManager;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.helper.SharedPreferenceHelper;
import com.wellarix.epubreader.model.Article;
import com.wellarix.epubreader.model.Book;
import com.wellarix.epubreader.receiver.InternetCheckReceiver;
import com.wellarix.epubreader.ui.AudiobookFragment;
import com.wellarix.epubreader.ui.MagazineFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LibraryActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions in askPermission and matched again in
     * onRequestPermissionsResult, so the two uses must stay equal.
     */
    public final int REQUEST_EXTERNAL_STORAGE = 1;
    public SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Together with userId this defines login state; both are read from the "Preferences" file in
     * onCreate and cleared in memory on log-out.
     */
    public String userEmail;
    public int userId;
    /**
     * Starts true, so a first "connected" broadcast changes nothing; the receiver reloads only
     * when the state actually flips.
     */
    public boolean isConnected = true;
    InternetCheckReceiver internetCheckReceiver;
    ViewPager2 viewPager;
    PagerAdapter adapter;
    public Tracker mTracker;
    /**
     * Both permissions are requested together, and onRequestPermissionsResult only acts when
     * exactly two results come back.
     */
    public String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Static, so every instance shares it; it is true between onStart and onStop, and showError
     * only shows dialogs while it is set.
     */
    static boolean isActive;
    private DatabaseHandler db;
    /**
     * Set by openArticle before its background lookup and cleared on the UI thread after the
     * reader starts, so repeated taps during the lookup open one reader.
     */
    boolean isOpeningArticle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        db = DatabaseHandler.getInstance(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        EpubReaderApplication application = (EpubReaderApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // Phones are locked to portrait; only layouts flagged as tablet keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SharedPreferences pref = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        userId = pref.getInt("userId", -1);
        userEmail = pref.getString("email", "");
        mTracker.setScreenName("My Library");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Returning here skips everything below, including the pager, the tabs and the
            // receiver registration.
            if (inflater == null) return;
            View customNavView = inflater.inflate(R.layout.library_menu, null);
            // The Up arrow appears only when logged out; it then routes through
            // onSupportNavigateUp to onBackPressed, which finishes normally for a logged-out user.
            actionBar.setDisplayHomeAsUpEnabled(userId == -1 || userEmail.equals(""));
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customNavView);
            TextView titleText = customNavView.findViewById(R.id.nav_title_text);
            LinearLayout shadowLayout = customNavView.findViewById(R.id.shadow);
            shadowLayout.setVisibility(View.GONE);
            shadowLayout.setVisibility(View.VISIBLE);
            titleText.setText(R.string.my_auidobooks);
            Button logout = customNavView.findViewById(R.id.logout);
            Button refreshButton = customNavView.findViewById(R.id.refresh);
            // Refresh acts only on the page currently shown. Posting to the pull-to-refresh view
            // queues the spinner and the refresh on that view's UI message queue.
            refreshButton.setOnClickListener((View v) -> {
                // These casts depend on the insertion order in onCreate: audiobooks first,
                // magazines second.
                AudiobookFragment audiobookFragment = (AudiobookFragment) adapter.fragmentList.get(0);
                MagazineFragment magazineFragment = (MagazineFragment) adapter.fragmentList.get(1);
                if (viewPager.getCurrentItem() == 0 && audiobookFragment != null && audiobookFragment.pullToRefresh != null) {
                    audiobookFragment.pullToRefresh.post(() -> {
                        audiobookFragment.pullToRefresh.setRefreshing(true);
                        audiobookFragment.checkConnAndRefresh();
                    });
                }
                if (viewPager.getCurrentItem() == 1 && magazineFragment != null && magazineFragment.pullToRefresh != null) {
                    magazineFragment.pullToRefresh.post(() -> {
                        magazineFragment.pullToRefresh.setRefreshing(true);
                        magazineFragment.checkConnAndRefresh();
                    });
                }
            });
            // With no user id the log-out button is hidden; handleLogOut also checks both fields,
            // so it never opens the dialog for a logged-out user.
            if (userId == -1) {
                logout.setVisibility(View.GONE);
            }
            logout.setOnClickListener(v -> handleLogOut());
            // The inflated custom view sits inside a Toolbar. Zeroing the Toolbar's padding and
            // content insets lets the view span the full width.
            Toolbar parent = (Toolbar) customNavView.getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }
        viewPager = findViewById(R.id.vpPager);
        // Swiping is off, so pages change only through the tabs or setCurrentItem.
        viewPager.setUserInputEnabled(false);
        adapter = new PagerAdapter(getSupportFragmentManager(), getLifecycle());
        // After a recreation the fragment manager has already restored the pages, under the
        // adapter's tags "f0" and "f1"; those are the ones shown, so the list holds them.
        Fragment audiobooks = getSupportFragmentManager().findFragmentByTag("f0");
        Fragment magazines = getSupportFragmentManager().findFragmentByTag("f1");
        // The order of these two calls fixes the indices that every other method casts: 0 is
        // AudiobookFragment and 1 is MagazineFragment.
        adapter.addFragment(audiobooks != null ? audiobooks : new AudiobookFragment());
        adapter.addFragment(magazines != null ? magazines : new MagazineFragment());
        viewPager.setAdapter(adapter);
        // Every page change is stored as the library filter, so the next onCreate reopens the same
        // tab.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                getSharedPref().setLibraryFilter(position);
            }
        });
        // Only a positive saved value moves the pager. For example, 1 opens Magazines, while 0
        // leaves the default first page.
        int lastFilter = getSharedPref().libraryFilter();
        if (lastFilter > 0)
            viewPager.setCurrentItem(lastFilter);

        TabLayout tabLayout = findViewById(R.id.tab_layout);

        // The title is chosen by position: 0 gets "Audiobooks" and any other position gets
        // "Magazines".
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            if (position == 0)
                tab.setText("Audiobooks");
            else
                tab.setText("Magazines");
        }).attach();

        internetCheckReceiver = new InternetCheckReceiver() {
            @Override
            protected void onNetworkConnected() {
                if (!isConnected) {
                    isConnected = true;
                    reloadData();
                }
            }

            @Override
            protected void onNetworkDisConnected() {
                if (isConnected) {
                    isConnected = false;
                    reloadData();
                }
            }

        };
        // Registered once here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(internetCheckReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Cancels scheduled sync work by tag, then by unique name, then all of this app's
        // WorkManager work, so no background job stays queued once the library opens.
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        workManager.cancelAllWorkByTag("TAG_SYNC_DATA");
        workManager.cancelUniqueWork("SYNC_DATA_WORK_NAME");
        workManager.cancelAllWork();

        Log.d("FT", "last_refresh " + getSharedPref().lastRefresh());
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Back handling decides the result: a logged-in user sends the task to the background, and
        // a logged-out user goes back normally.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // A logged-in user keeps the activity alive by moving the task back. Otherwise the default
        // back behaviour finishes the activity, which log-out relies on after it clears the user.
        if (isLoggedIn())
            moveTaskToBack(true);
        else
            super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
        // An automatic refresh needs four things: the preferences allow it, the last known state
        // is connected, a user is logged in, and the audiobook page exists.
        if (getSharedPref().canRefresh() && isConnected) {
            AudiobookFragment audiobookFragment = (AudiobookFragment) adapter.fragmentList.get(0);
            if (isLoggedIn() && audiobookFragment != null) {
                // refresh the audiobook data if needed
                audiobookFragment.refreshContent(true);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(internetCheckReceiver);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only after onStop, so returning from another screen reloads the magazine
        // list.
        reloadData();
    }

    /**
     * The permission outcome goes only to the fragment of the visible page; the other page is not
     * told.
     */
    void handlePostPermission(boolean isGranted) {
        AudiobookFragment audiobookFragment = (AudiobookFragment) adapter.fragmentList.get(0);
        MagazineFragment magazineFragment = (MagazineFragment) adapter.fragmentList.get(1);
        if (viewPager.getCurrentItem() == 0) {
            if (audiobookFragment != null) {
                audiobookFragment.continueDownloadAfterPermission(isGranted);
            }
        } else if (viewPager.getCurrentItem() == 1) {
            if (magazineFragment != null) {
                magazineFragment.continueDownloadAfterPermission(isGranted);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume hides the audiobook page's spinner before the permission state is checked.
        AudiobookFragment audiobookFragment = (AudiobookFragment) adapter.fragmentList.get(0);
        if (audiobookFragment != null)
            audiobookFragment.toggleSpinnerVisibility(false);
        LinearLayout grantAccess = findViewById(R.id.grantAccess);
        LinearLayout allowAccess = findViewById(R.id.allowAccess);
        // Runtime permission checks start at Android M; on older versions this block does nothing
        // and the prompts keep their layout visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if we have storage permissions
            int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            // With both permissions granted, downloads continue and both prompts are hidden. Mixed
            // results, with one granted and one denied, match neither branch and leave the prompts
            // unchanged.
            if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                handlePostPermission(true);
                grantAccess.setVisibility(View.GONE);
                allowAccess.setVisibility(View.GONE);
            }
            if (writePermission == PackageManager.PERMISSION_DENIED && readPermission == PackageManager.PERMISSION_DENIED) {
                if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) || (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                    // The permission can still be requested: show the prompt asking for access
                    if (sharedPreferenceHelper.isPermissionAskedFirstTime()) {
                        handlePostPermission(false);
                        grantAccess.setVisibility(View.GONE);
                        allowAccess.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }


    /**
     * Only the magazine page is reloaded. The emptiness check covers an unfilled list; once
     * filled, index 1 is expected to exist.
     */
    void reloadData() {
        if (!adapter.fragmentList.isEmpty()) {
            MagazineFragment magazineFragment = (MagazineFragment) adapter.fragmentList.get(1);
            if (magazineFragment != null)
                magazineFragment.updateList();
        }
    }

    public void handleLogOut() {
        // The confirmation appears only when both the id and the email mark a logged-in user.
        if (userId != -1 && !userEmail.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LibraryActivity.this);
            builder.setMessage(getString(R.string.log_out))
                    .setTitle(getString(R.string.attention))
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.cancel),
                            (dialog, id) -> {
                            })
                    .setPositiveButton(getString(R.string.yes),
                            (dialog, id) -> {
                                // Clears the in-memory user first so that the onBackPressed call
                                // at the end sees a logged-out state and finishes instead of
                                // moving the task back.
                                userId = -1;
                                userEmail = "";
                                ServiceManager serviceManager = new ServiceManager(LibraryActivity.this);
                                // The stored user book ids are replaced by the ids of the free
                                // books. For example, free books 3 and 12 give {"3", "12"};
                                // Locale.US keeps the digits ASCII on any device locale.
                                List<Book> books = db.getFreeBooks();
                                Set<String> bookIds = new HashSet<>();
                                for (int i = 0; i < books.size(); i++) {
                                    Book book = books.get(i);
                                    bookIds.add(String.format(Locale.US, "%d", book.bookId));
                                }
                                sharedPreferenceHelper.setUserBookIds(bookIds);
                                // Stored credentials are reset through ServiceManager to an empty
                                // email and password and user id -1, the same logged-out values
                                // this class checks.
                                serviceManager.userEmail("");
                                serviceManager.userPassword("");
                                serviceManager.userId(-1);
                                onBackPressed();
                            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Returns the cached handler, fetching a new one only when the static instance has been
     * cleared.
     */
    public DatabaseHandler getDb() {
        if (DatabaseHandler.getInstance() == null) {
            db = DatabaseHandler.getInstance(this);
        }
        return db;
    }

    public boolean isLoggedIn() {
        return userId != -1 && !userEmail.equals("");
    }

    public SharedPreferenceHelper getSharedPref() {
        return sharedPreferenceHelper;
    }

    /**
     * Performs a blocking DNS lookup, so it must run off the UI thread, as openArticle does. An
     * unresolvable host returns false.
     */
    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName("www.google.com");
            return !ipAddr.equals("");
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * A dialog is shown only while the activity is started and not finishing, so no dialog is
     * attached to a window that is going away.
     */
    public void showError(String title, String msg) {
        if (!isFinishing() && isActive) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg).setTitle(title).setCancelable(true).setPositiveButton(getString(R.string.okay), (dialog, id) -> {
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Records that the system dialog was answered, which lets onResume show the allow prompt
        // later. Both prompts are hidden first, and at most one is shown again below.
        sharedPreferenceHelper.setPermissionAskedFirstTime(true);
        LinearLayout grantAccess = findViewById(R.id.grantAccess);
        LinearLayout allowAccess = findViewById(R.id.allowAccess);
        grantAccess.setVisibility(View.GONE);
        allowAccess.setVisibility(View.GONE);
        AudiobookFragment audiobookFragment = (AudiobookFragment) adapter.fragmentList.get(0);

        // Both checks require exactly two results for this request code. An empty result array, as
        // on a cancelled request, matches neither, and the prompts stay hidden.
        if (grantResults.length == 2 && requestCode == REQUEST_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted
           handlePostPermission(true);
        }

        if (grantResults.length == 2 && requestCode == REQUEST_EXTERNAL_STORAGE && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {
            // If the system still allows asking, the allow prompt is shown. Otherwise the
            // grant-access prompt is shown. Either way, the visible page learns that access was
            // denied.
            if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) || (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                // The permission can still be requested: show the prompt asking for access
                allowAccess.setVisibility(View.VISIBLE);
            } else {
                grantAccess.setVisibility(View.VISIBLE);
            }
            handlePostPermission(false);
        }
    }

    /**
     * The View argument fits a click-handler signature and is unused. Only the positive button
     * leaves the app, opening the application details settings screen for this package; the dialog
     * cannot be dismissed by tapping outside it.
     */
    public void openSettings(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.grant_access_prompt_desc2))
                .setTitle(getString(R.string.grant_access_prompt_title))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.grant_access_goto_settings),
                        (dialog, id) -> {
                            Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.wellarix.epubreader"));
                            startActivity(myAppSettings);
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The system dialog is requested only when at least one of the two permissions is missing, and
     * only on Android M and later.
     */
    public void askPermission(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Below Android M it returns true, since no runtime check exists there. From M on, both
     * permissions must be granted.
     */
    public boolean hasPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            return writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Forwards to the audiobook page when it exists; otherwise nothing happens.
     */
    public void removeOnboarding() {
        AudiobookFragment audiobookFragment = (AudiobookFragment) adapter.fragmentList.get(0);
        if (audiobookFragment != null)
            audiobookFragment.removeOnboarding();
    }

    /**
     * An inactive subscription shows an error and stops before the guard flag is touched.
     * Otherwise a worker thread checks connectivity, and the result travels to the reader as the
     * "is_offline" extra.
     */
    public void openArticle(Article article) {
        if (!getSharedPref().isSubscriptionActive()) {
            showError(getString(R.string.attention), getString(R.string.offline_subscription_warning));
            return;
        }
        if (isOpeningArticle)
            return;
        isOpeningArticle = true;
        Thread t = new Thread(() -> {
            boolean isOffline = !isInternetAvailable();
            // The activity start and the flag reset run on the UI thread, after the blocking
            // lookup has finished.
            LibraryActivity.this.runOnUiThread(() -> {
                Intent intent = new Intent(LibraryActivity.this, ArticleReaderActivity.class);
                intent.putExtra("article_id", article.articleId);
                intent.putExtra("article_title", article.title);
                intent.putExtra("is_offline", isOffline);
                startActivity(intent);
                isOpeningArticle = false;
            });
        });
        t.start();
    }

    /**
     * Opens the magazine detail screen with the given id as the "magazine_id" extra.
     */
    public void openMagazine(int magId) {
        Intent intent = new Intent(LibraryActivity.this, MagazineDetailActivity.class);
        intent.putExtra("magazine_id", magId);
        startActivity(intent);
    }

    /**
     * Holds fixed fragment instances. createFragment returns the stored object instead of building
     * a new one, so the pages on screen are the same objects the activity reaches through
     * fragmentList, and the count is the list size, two after onCreate.
     */
    private class PagerAdapter extends FragmentStateAdapter {
        private final ArrayList<Fragment> fragmentList = new ArrayList<>();

        public PagerAdapter(@NonNull FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        public void addFragment(Fragment fragment) {
            fragmentList.add(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return fragmentList.size();
        }
    }
}
