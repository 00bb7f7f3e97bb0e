package com.wellarix.epubreader.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellarix.epubreader.Constants;
import com.wellarix.epubreader.LibraryActivity;
import com.wellarix.epubreader.R;
import com.wellarix.epubreader.business.ArticleApi;
import com.wellarix.epubreader.business.MagazineDownloader;
import com.wellarix.epubreader.business.ServiceManager;
import com.wellarix.epubreader.model.Article;
import com.wellarix.epubreader.model.Magazine;
import com.google.android.gms.analytics.HitBuilders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class MagazineFragment extends Fragment {
    LibraryActivity activity;

    TextView filterBtnLabel;
    ImageView articleBtn;
    ImageView magazineBtn;

    RecyclerView listView;
    public SwipeRefreshLayout pullToRefresh;

    MagazineAdaptor magazineAdapter;
    ArticleAdaptor articleAdapter;
    List<Magazine> magazines;
    List<Article> articles;

    ArticleApi api;
    int articleToDownload = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (LibraryActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_magazine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        listView = v.findViewById(R.id.list_view);
        // Change animations are off, so notifyItemChanged during downloads redraws a row without a
        // cross-fade flicker.
        Objects.requireNonNull((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);

        LinearLayout filterMenuBtn;

        magazineBtn  = v.findViewById(R.id.list_filter_magazine);
        articleBtn = v.findViewById(R.id.list_filter_article);
        filterBtnLabel = v.findViewById(R.id.filter_button);
        pullToRefresh = v.findViewById(R.id.pullToRefresh);

        boolean isMagazine = activity.getSharedPref().isMagazineView();
        int filter = activity.getSharedPref().magazineFilter();

        // updateListFilter must run before updateListView. It creates the adapters, and
        // updateListView attaches them, so the reverse order would attach a null adapter on first
        // creation.
        updateListFilter(filter);

        updateListView(isMagazine);

        // Pull To Refresh
        pullToRefresh.setOnRefreshListener(() -> {
            if (!pullToRefresh.isRefreshing()) {
                pullToRefresh.setRefreshing(true);
            }

            checkConnAndRefresh();
        });

        articleBtn.setOnClickListener(view -> updateListView(false));
        magazineBtn.setOnClickListener(view -> updateListView(true));

        filterMenuBtn = v.findViewById(R.id.filter_menu_button);
        filterMenuBtn.setOnClickListener(view -> {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu);
            PopupMenu popup = new PopupMenu(wrapper, filterMenuBtn);

            // The preferences are read again here because the view mode and filter may have
            // changed since the view was created.
            boolean isMagazineView = activity.getSharedPref().isMagazineView();
            int currentFilter = activity.getSharedPref().magazineFilter();

            // Menu item id i is stored directly as the filter value, so this order must match the
            // codes 0 all, 1 read, 2 unread.
            String[] filters = {"All Magazines", "Read", "Unread"};
            for (int i = 0; i < 3; i++) {
                // Unchecked entries are padded with spaces so their labels line up roughly with
                // the checked one.
                String checkMark = "     ";
                if (i == currentFilter) {
                    checkMark = "✓  ";
                }
                String label = filters[i];
                if (i == 0 && !isMagazineView) {
                    label = "All Articles";
                }

                popup.getMenu().add(1, i, 0, checkMark + label);
            }

            popup.show();

            popup.setOnMenuItemClickListener(menuItem -> {
                int id = menuItem.getItemId();

                activity.getSharedPref().setMagazineFilter(id);
                updateListFilter(id);

                return false;
            });
        });
    }

    // filter values
    // 0: all list
    // 1: read
    // 2: unread
    List<Magazine> getMagazines(int filter) {
        // Groups articles into magazines by magazine id, in first-seen order. When connected it
        // reads every article from the database. Offline it uses only the downloaded entries of
        // this.articles, which updateListFilter has already filtered.
        List<Magazine> magas = new ArrayList<>();
        List<Magazine> filteredMagas = new ArrayList<>();

        // Group articles by magazine
        List<Article> articles = activity.getDb().getArticles();
        if (!activity.isConnected) {
            articles = new ArrayList<>();
            for (Article a : this.articles) {
                if (a.downloaded == 1) {
                    articles.add(a);
                }
            }
        }

        for (int i = 0; i < articles.size(); i++) {
            boolean found = false;

            Article article = articles.get(i);
            for (int n = 0; n < magas.size(); n++) {
                Magazine ma = magas.get(n);
                if (ma.id == article.magazine) {
                    ma.articles.add(article);
                    // A magazine counts as read only if all its articles are read. The first
                    // article sets the initial value, and any unread one forces 0.
                    ma.read = article.read == 0 ? 0 : ma.read;
                    found = true;
                    break;
                }
            }

            if (!found) {
                // A magazine is created only from an article carrying a magazine name. If the
                // first article lacks one, a later named article of the same magazine creates it
                // instead.
                if (article.magazineName != null) {
                    Magazine mag = new Magazine(article.magazine, article.magazineName, article.magazineDescription, article.magazineThumb, article.read, article.magazineOrder);
                    mag.articles.add(article);

                    magas.add(mag);
                }
            }
        }

        // Apply filter
        if (filter > 0) {

            for (int i = 0; i < magas.size(); i++) {
                Magazine mag = magas.get(i);

                if (mag.read == 1 && filter == 1) {
                    filteredMagas.add(mag);
                }

                if (mag.read == 0 && filter == 2) {
                    filteredMagas.add(mag);
                }
            }

            magas = filteredMagas;
        }

        // Sorts ascending by order. Collections.sort is stable, so magazines with equal order keep
        // their grouping order.
        Collections.sort(magas, (m1, m2) -> {
            if (m1.order == m2.order) {
                return 0;
            }
            return m1.order > m2.order ? 1 : -1;
        });

        return magas;
    }

    /**
     * filterBtnLabel is null until onViewCreated has run, so calls made before then are ignored.
     */
    public void updateList() {
        // If fragment is not visible
        if (filterBtnLabel == null) return;

        int filter = activity.getSharedPref().magazineFilter();
        updateListFilter(filter);
    }

    /**
     * Rebuilds the article and magazine lists for a filter. Logged-out users only see free
     * articles. Filter 1 loads read articles, and any other non-zero value loads unread ones.
     */
    void updateListFilter(int filter) {
        if (filter == 0){
            // All articles
            if (activity.isLoggedIn()) {
                articles = activity.getDb().getArticles();
            } else {
                articles = activity.getDb().getFreeArticles();
            }

            boolean isMagazine = activity.getSharedPref().isMagazineView();
            String title = "All Articles";
            if (isMagazine) {
                title = "All Magazines";
            }

            filterBtnLabel.setText(title);

        } else {
            // filtered
            String title = "Unread";
            if (filter == 1) {
                title = "Read";
            }

            if (activity.isLoggedIn()) {
                articles = activity.getDb().getArticles(filter == 1 ? 1 : 0);
            } else {
                articles = activity.getDb().getFreeArticles(filter == 1 ? 1 : 0);
            }

            filterBtnLabel.setText(title);
        }

        // Locale.US lets English month names such as "March 05, 2021" parse whatever the device
        // locale is. Newest comes first. Null or unparseable dates compare as equal, so those
        // articles keep their relative position.
        final SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        Collections.sort(articles, (a1, a2) -> {
            try {
                if (a1.publishedAt == null || a2.publishedAt == null) {
                    return 0;
                }

                Date d1 = formatter.parse(a1.publishedAt);
                Date d2 = formatter.parse(a2.publishedAt);
                if (d1 == null || d2 == null) {
                    return 0;
                }

                if (d2.after(d1)) {
                    return 1;
                } else if (d1.after(d2)) {
                    return -1;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return 0;
        });

        // Offline, only articles with downloaded == 1 are listed.
        if (!activity.isConnected) {
            List<Article> arts = new ArrayList<>();
            for (Article a : articles) {
                if (a.downloaded == 1) {
                    arts.add(a);
                }
            }

            articles = arts;
        }

        // This must run after articles is assigned above, because getMagazines reads this.articles
        // when offline.
        magazines = getMagazines(filter);
        // Adapters are created once and afterwards only get their lists swapped. updateListView
        // attaches whichever one matches the view mode.
        if (magazineAdapter == null) {
            magazineAdapter = new MagazineAdaptor(this, magazines);
        } else {
            magazineAdapter.magazines = magazines;
            magazineAdapter.notifyDataSetChanged();
        }

        if (articleAdapter == null) {
            articleAdapter = new ArticleAdaptor(this, articles);
        } else {
            articleAdapter.articles = articles;
            articleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * First checks for any active network on the calling thread. The reachability check then runs
     * on a background thread, and the indicator is stopped if either check fails.
     */
    public void checkConnAndRefresh() {
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        boolean isConnected = (networkInfo != null);
        // If there is no network connection, stop the refresh indicator
        if (!isConnected) {
            final Handler handler = new Handler();
            handler.postDelayed(() -> pullToRefresh.setRefreshing(false), 100);
            return;
        }

        // If connected, check that the internet is actually reachable
        Thread thread = new Thread(()-> {
            boolean isInternetAvailable = activity.isInternetAvailable();

            // If the internet is not reachable, stop the refresh indicator
            if (!isInternetAvailable) {
                activity.runOnUiThread(() -> {
                    // The Handler is built inside runOnUiThread so it binds to the main looper.
                    // The no-argument constructor on this worker thread, which has no looper,
                    // would throw.
                    final Handler handler = new Handler();
                    handler.postDelayed(() -> pullToRefresh.setRefreshing(false), 100);
                });

                return;
            }

            // This runs on the worker thread. The onLoaded and onNoResult callbacks post back to
            // the UI thread.
            refreshContent();
        });

        thread.start();
    }

    private void refreshContent() {
        ServiceManager service = new ServiceManager(activity);
        service.setServiceManagerListener(new ServiceManager.ServiceManagerListener() {
            public void onLogin() {

            }

            public void onLoginError(String message) {
                pullToRefresh.setRefreshing(false);
                activity.showError(getString(R.string.error), message);
            }

            public void onLoaded(Set<String> userBooks, Set<String> userMagazines) {
                activity.runOnUiThread(() -> removeRefreshContent());
            }

            public void onNoResult() {
                activity.runOnUiThread(() -> removeRefreshContent());
            }
        });

        service.getMagazines();
    }

    public void removeRefreshContent() {
        pullToRefresh.setRefreshing(false);
        updateList();
    }

    /**
     * Persists the view mode and swaps the adapter. Only the "All" label differs between modes, so
     * Read and Unread titles are left unchanged.
     */
    void updateListView(boolean magazine) {
        activity.getSharedPref().setIsMagazineView(magazine);

        // reset
        magazineBtn.setBackground(null);
        articleBtn.setBackground(null);

        if (magazine) {
            listView.setAdapter(magazineAdapter);
            magazineBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.magazine_switch_bg));

        } else {
            listView.setAdapter(articleAdapter);
            articleBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.article_switch_bg));
        }

        int filter = activity.getSharedPref().magazineFilter();
        if (filter == 0) {
            // All articles
            String title = "All Articles";
            if (magazine) {
                title = "All Magazines";
            }

            filterBtnLabel.setText(title);
        }
    }

    /**
     * The position indexes magazines or articles according to the stored view mode. updateListView
     * keeps that mode in step with the attached adapter.
     */
    public void itemClickHandler(int position) {
        boolean isMagazine = activity.getSharedPref().isMagazineView();

        if (isMagazine) {
            activity.openMagazine(magazines.get(position).id);

        } else {
            Article a = articles.get(position);
            activity.openArticle(a);
        }
    }

    /**
     * The row view's tag holds its adapter position. Menu items are matched by their title text,
     * so these strings must stay distinct from each other.
     */
    public void addRightMenu(View view) {
        int position = (int) view.getTag();
        Article article = articleAdapter.articles.get(position);

        ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(wrapper, view);

        String downloadTitle = getString(article.downloaded == 1 ? R.string.remove_local_copy : R.string.download);

        popup.getMenu().add(downloadTitle);

        if (article.canUpdate()) {
            popup.getMenu().add(getString(R.string.update));
        }

        popup.getMenu().add(getString(article.read == 1 ? R.string.as_unread : R.string.as_read));

        popup.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getTitle().equals(getString(R.string.download)) ||
                    menuItem.getTitle().equals(getString(R.string.update))) {
                // Download and Update both refetch the article through the same path.
                downloadArticle(position);

                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("[mag] " + menuItem.getTitle() + ": " + article.alternativeTitle)
                        .build());
            }

            if (menuItem.getTitle().equals(getString(R.string.remove_local_copy))) {
                article.downloaded = 0;
                activity.getDb().updateArticle(article);
                articleAdapter.articles.get(position).downloaded = 0;

                // Update list view
                updateList();

                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("[mag] Remove local copy: " + article.alternativeTitle)
                        .build());
            }

            if (menuItem.getTitle().equals(getString(R.string.as_unread))) {
                markAs(article, 0);

                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("[mag] Mark as unread: " + article.alternativeTitle)
                        .build());
            }

            if (menuItem.getTitle().equals(getString(R.string.as_read))) {
                markAs(article, 1);

                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("[mag] Mark as read: " + article.alternativeTitle)
                        .build());
            }

            return false;
        });

        popup.show();
    }

    public void markAs(Article article, int read) {
        article.read = read;
        activity.getDb().updateArticle(article);
        updateList();
    }

    /**
     * Called once the storage permission result is known. A position deferred by downloadArticle
     * is retried once, then cleared.
     */
    public void continueDownloadAfterPermission(boolean canDownload) {
        if (articleAdapter == null) return;

        articleAdapter.canDownload = canDownload;
        if (canDownload && articleToDownload != -1) {
            downloadArticle(articleToDownload);
            articleToDownload = -1;
        }
    }

    /**
     * Without storage permission, the position is remembered for continueDownloadAfterPermission.
     * The first attempt requests permission with request code 1. Later attempts show an
     * explanation dialog first.
     */
    void downloadArticle(int position) {
        // Check for storage permission
        if (!activity.hasPermission()) {
            articleToDownload = position;
            if (activity.getSharedPref().isPermissionAsked()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getString(R.string.grant_access_prompt_desc))
                        .setTitle(getString(R.string.grant_access_prompt_title))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.next), (dialog, id) -> {
                    activity.getSharedPref().setPermissionAsked(true);

                    ActivityCompat.requestPermissions(activity, activity.PERMISSIONS_STORAGE, activity.REQUEST_EXTERNAL_STORAGE);
                });

                AlertDialog alert = builder.create();
                alert.show();
            } else {
                ActivityCompat.requestPermissions(activity, activity.PERMISSIONS_STORAGE, activity.REQUEST_EXTERNAL_STORAGE);
            }

            return;
        }

        if (!articleAdapter.canDownload) return;
        // Only one download runs at a time. A non-null article on the shared downloader marks one
        // in progress. It is set below and cleared on an API error.
        if (MagazineDownloader.getInstance().article != null) return;
            Article a = articles.get(position);

        // getExternalFilesDir returns null when shared storage is unavailable, and in that case
        // nothing is downloaded.
        if (getActivity().getExternalFilesDir(null) == null) {
            return;
        }

        // Target folder for the article's assets
        String url = getActivity().getExternalFilesDir(null).toString() + Constants.kFilePath + String.format(Locale.US, "%s/", a.articleId) + "/assets";
        MagazineDownloader.getInstance().article = a;
        // Redraws the row now that the downloader holds this article.
        articleAdapter.notifyItemChanged(position);

        // The downloader is a singleton, so its listener is replaced for each download. The
        // lifecycle callbacks below clear it so it stops referring to this fragment.
        MagazineDownloader.getInstance().setListener(new MagazineDownloader.MagazineDownloaderListener() {
            @Override
            public void onComplete() {
                // Records the server's current update time as the downloaded version.
                articleAdapter.articles.get(position).downloaded = 1;
                articleAdapter.articles.get(position).updatedAt = articleAdapter.articles.get(position).currentUpdatedAt;
                articleAdapter.notifyItemChanged(position);
            }

            @Override
            public void onError() {
                articleAdapter.notifyItemChanged(position);
                activity.showError(getString(R.string.error), getString(R.string.download_failed));
            }
        });

        api = new ArticleApi(getActivity());
        api.setMagazineApiListener(new ArticleApi.MagazineApiListener() {
            @Override
            public void onError(String message) {
                MagazineDownloader.getInstance().article = null;
                articleAdapter.notifyItemChanged(position);
                activity.showError(getString(R.string.error), getString(R.string.download_failed));
            }

            @Override
            public void articleLoaded(Article article) {
                // File download starts only after the article details have loaded.
                MagazineDownloader.getInstance().downloadFiles(url, article);
                articleAdapter.notifyItemChanged(position);
            }
        });

        api.getArticle(a.articleId, true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // activity is assigned here as well as in onCreate, so it is available from attach onward.
        activity = (LibraryActivity) getActivity();
    }

    @Override
    public void onDetach() {
        // The listeners are cleared in onDetach, onDestroyView and onDestroy. Repeating this is
        // harmless because each call only sets them to null.
        super.onDetach();
        if (api != null) {
            api.setMagazineApiListener(null);
        }

        MagazineDownloader.getInstance().setListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (api != null) {
            api.setMagazineApiListener(null);
        }

        MagazineDownloader.getInstance().setListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (api != null) {
            api.setMagazineApiListener(null);
        }

        MagazineDownloader.getInstance().setListener(null);
    }
}
