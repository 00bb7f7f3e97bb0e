/*
 * Robolectric tests of the library's Magazines tab, the magazine detail screen and article
 * downloads, driven through the real activities. The helpers start HomeActivity either as a guest
 * or with a stored user, follow the intent it starts into LibraryActivity and select the Magazines
 * tab. After each tap, settle() advances the main looper so posted UI work runs, and waitUntil
 * polls for results that arrive from background work. The assertions expect a fixed catalogue: two
 * magazines ("Le Petit Journal" with articles 301 and 302, and "Voyages") and three articles, of
 * which "A weekend in Nice" and "Paris in spring" are the free ones.
 */
package com.wellarix.epubreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
import com.wellarix.epubreader.business.MagazineDownloader;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.model.Article;
import com.wellarix.epubreader.ui.MagazineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

public class MagazineJobsTest extends AppTest {

    /** Home as a guest: the free catalogue (with the free articles) arrives, the library button, the Magazines tab. */
    static LibraryActivity guestMagazinesTab() {
        // setup() runs the create, start and resume steps. Waiting for exactly two free articles
        // makes sure the guest catalogue has been stored before the view tagged "1" is tapped, so
        // the library opens on real data.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> DatabaseHandler.getInstance().getFreeArticles().size() == 2);
        home.getWindow().getDecorView().findViewWithTag("1").performClick();
        return magazinesTab(shadowOf(home).getNextStartedActivity());
    }

    /** A returning user (as sign-in stored them): Home goes straight to the library; then the Magazines tab. */
    static LibraryActivity userMagazinesTab() {
        // commit() writes synchronously, so the stored user is already in "Preferences" when
        // HomeActivity's setup reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).edit()
                .putString("email", "reader@example.com").putString("password", "secret").putInt("userId", 7).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Nothing is fetched on this path: the tab's list stays empty until refresh() is called
        // (the first test asserts "" before refreshing).
        return magazinesTab(shadowOf(home).getNextStartedActivity());
    }

    static LibraryActivity magazinesTab(Intent library) {
        // Tab index 1 is the Magazines tab. settle() lets the tab switch and its fragment
        // transaction run before callers look for the MagazineFragment.
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, library).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        settle();
        return activity;
    }

    /** The refresh button of the library's bar, answered by the server. */
    static void refresh(LibraryActivity activity) {
        // The first settle() lets the click's posted work start the request. The wait then lasts
        // until the pull-to-refresh spinner stops, and the last settle() lays out the rows the
        // response produced.
        activity.findViewById(R.id.refresh).performClick();
        settle();
        waitUntil(() -> !magazineFragment(activity).pullToRefresh.isRefreshing());
        settle();
    }

    static void settle() {
        // Runs every main-looper task due within the next 100 ms of Robolectric's clock; the clock
        // moves only when the test moves it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static MagazineFragment magazineFragment(LibraryActivity activity) {
        // Returns the first attached MagazineFragment and fails the test if the tab has not
        // created one.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MagazineFragment) {
                return (MagazineFragment) f;
            }
        }
        throw new AssertionError("no Magazines tab");
    }

    static RecyclerView list(View root) {
        settle();
        return root.findViewById(R.id.list_view);
    }

    /** The rows' titles (magazine or article), the footer left out. */
    static String titles(RecyclerView list) {
        settle();
        StringBuilder titles = new StringBuilder();
        // getItemCount() includes the footer row; that row has neither title view, so the null
        // check below leaves it out of the result.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView title = row.findViewById(R.id.magazine_title);
            if (title == null) {
                title = row.findViewById(R.id.article_title);
            }
            if (title != null) {
                // The separator goes before every title except the first, so two rows give "Le
                // Petit Journal, Voyages" and no rows give "".
                titles.append(titles.length() == 0 ? "" : ", ").append(title.getText());
            }
        }
        return titles.toString();
    }

    static View row(RecyclerView list, int position) {
        // Scrolling first makes the RecyclerView bind a holder for this position; for an unbound
        // row findViewHolderForAdapterPosition returns null and the next line would throw.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(View row, int id) {
        row.findViewById(id).performClick();
        settle();
    }

    /** Picks the popup menu entry with this title, as a tap on it. */
    static void choose(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            // The first entry in menu order whose trimmed title ends with the text wins. endsWith
            // is case-sensitive, so "Read" does not match "Unread".
            if (item.getTitle().toString().trim().endsWith(title)) {
                // Calls the popup's listener directly, as the platform would for a tap on that
                // entry.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                settle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    static Article stored(String articleId) {
        // get(0) throws when no stored article has this id.
        return DatabaseHandler.getInstance().getArticle(articleId).get(0);
    }

    static void grantStorage() {
        // With both permissions granted, a download starts at once. The two explanation tests do
        // not grant them and get the explanation dialog instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The folder a downloaded article's files go to. */
    static File assets(String articleId) {
        // For article 301 this is <external files dir>/lessonbooks/301/assets.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "lessonbooks/" + articleId + "/assets");
    }

    static void goOffline() {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network alone changes nothing on screen. The CONNECTIVITY_ACTION
        // broadcast makes receivers check again, and settle() delivers it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was shown or the latest one has been dismissed, so waitUntil can
        // poll this until a message appears.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    // Job 16: magazine cards or the article list, refresh, offline shows downloaded items only.
    @Test
    public void magazinesTabRefreshesListsAndShowsOnlyDownloadedItemsOffline() {
        LibraryActivity activity = userMagazinesTab();
        View tab = magazineFragment(activity).requireView();
        RecyclerView list = list(tab);
        assertEquals("", titles(list));

        refresh(activity);
        assertEquals("Le Petit Journal, Voyages", titles(list));
        // articleLen on a magazine card is its article count: two for "Le Petit Journal" (301 and
        // 302).
        assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.articleLen)).getText().toString());
        click(tab, R.id.list_filter_article);
        assertEquals("A weekend in Nice, Cheeses, Paris in spring", titles(list));

        // the state a finished download leaves (job 18 runs the download itself)
        Article cheeses = stored("302");
        // Only the stored flag changes, which is all the offline filter reads; no files are
        // written.
        cheeses.downloaded = 1;
        DatabaseHandler.getInstance().updateArticle(cheeses);
        goOffline();
        assertEquals("Cheeses", titles(list));
        click(tab, R.id.list_filter_magazine);
        assertEquals("Le Petit Journal", titles(list));
        // Offline, the card counts only downloaded articles: 302 alone gives "1".
        assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.articleLen)).getText().toString());
    }

    // Guests see the isFree articles only: after a log-out the paid article stays stored but is not listed.
    @Test
    public void guestsSeeFreeArticlesOnly() {
        LibraryActivity user = userMagazinesTab();
        refresh(user);
        user.findViewById(R.id.logout).performClick();
        // The positive button of the log-out confirmation finishes the library.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(user.isFinishing());
        // Logging out keeps all three stored articles; only what is listed changes.
        assertEquals(3, DatabaseHandler.getInstance().getArticles().size());

        // The intent carries no user data, so this library runs as a guest and hides the paid
        // article "Cheeses".
        LibraryActivity guest = magazinesTab(new Intent(user, LibraryActivity.class));
        View tab = magazineFragment(guest).requireView();
        click(tab, R.id.list_filter_article);
        assertEquals("A weekend in Nice, Paris in spring", titles(list(tab)));
    }

    // The filter: Read / Unread articles; a magazine counts as read only when all its articles are.
    @Test
    public void readFilterCountsAMagazineReadWhenAllItsArticlesAre() {
        LibraryActivity activity = userMagazinesTab();
        refresh(activity);
        View tab = magazineFragment(activity).requireView();
        RecyclerView list = list(tab);
        click(tab, R.id.list_filter_article);
        // In the article list sorted by title, index 2 is "Paris in spring".
        click(row(list, 2), R.id.toggle_read);   // Paris in spring (301), by its swipe action
        assertEquals(1, stored("301").read);

        click(tab, R.id.filter_menu_button);
        choose("Read");
        assertEquals("Read", ((TextView) tab.findViewById(R.id.filter_button)).getText().toString());
        assertEquals("Paris in spring", titles(list));
        click(tab, R.id.list_filter_magazine);
        assertEquals("", titles(list));           // Cheeses (302) of the same magazine is unread
        click(tab, R.id.filter_menu_button);
        choose("Unread");
        // Each magazine has at least one unread article, so both count as unread.
        assertEquals("Le Petit Journal, Voyages", titles(list));
        click(tab, R.id.list_filter_article);
        assertEquals("A weekend in Nice, Cheeses", titles(list));

        // Under the Unread filter, index 1 is "Cheeses". Once it is read, both articles of "Le
        // Petit Journal" are read, so that magazine passes the Read filter.
        click(row(list, 1), R.id.toggle_read);   // Cheeses read too
        click(tab, R.id.filter_menu_button);
        choose("Read");
        click(tab, R.id.list_filter_magazine);
        assertEquals("Le Petit Journal", titles(list));
    }

    // Job 17: a magazine's own screen: its articles, filter, the banner, "download all".
    @Test
    public void magazineDetailListsFiltersAndDownloadsAll() {
        grantStorage();
        LibraryActivity activity = userMagazinesTab();
        refresh(activity);
        click(row(list(magazineFragment(activity).requireView()), 0), R.id.magazine_item_holder);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The detail screen gets the magazine through the "magazine_id" extra: 1 for "Le Petit
        // Journal".
        assertEquals(1, open.getIntExtra("magazine_id", 0));
        MagazineDetailActivity detail = Robolectric.buildActivity(MagazineDetailActivity.class, open).setup().get();
        View screen = detail.getWindow().getDecorView();
        RecyclerView list = list(screen);
        assertEquals("Cheeses, Paris in spring", titles(list));
        assertEquals("Le Petit Journal", ((TextView) screen.findViewById(R.id.nav_title_text)).getText().toString());

        View banner = detail.findViewById(R.id.magazine_notification);
        assertEquals(View.VISIBLE, banner.getVisibility());
        click(banner, R.id.close_btn);
        assertEquals(View.GONE, banner.getVisibility());
        // Closing the banner stores that it was shown, so it can stay hidden next time.
        assertTrue(detail.getSharedPref().hasShownOfflineNotification());

        // Row 1 is "Paris in spring"; marking it read leaves "Cheeses" as the one unread article.
        click(row(list, 1), R.id.toggle_read);
        click(screen, R.id.filter_menu_button);
        choose("Unread");
        assertEquals("Cheeses", titles(list));
        click(screen, R.id.filter_menu_button);
        choose("All Articles");

        // The footer follows the two article rows at position 2, and its label counts the articles
        // not yet downloaded: 2.
        View footer = row(list, 2);
        assertEquals("Download all (2)", ((TextView) footer.findViewById(R.id.download_all_label)).getText().toString());
        click(footer, R.id.download_all_container);
        // Both flags are polled because the files arrive in the background.
        waitUntil(() -> stored("301").downloaded == 1 && stored("302").downloaded == 1);
        assertTrue(new File(assets("302"), "img/photo.png").isFile());
        assertTrue(new File(assets("301"), "audio/modern.mp3").isFile());
        settle();
        // With no article left to download, the footer's download container is hidden.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.download_all_container).getVisibility());
    }

    // Job 18: download (API, then CSS/JS, audio, images), update, remove, mark read / unread, by swipe and menu.
    @Test
    public void articleActionsDownloadUpdateRemoveAndMark() {
        grantStorage();
        LibraryActivity activity = guestMagazinesTab();
        View tab = magazineFragment(activity).requireView();
        RecyclerView list = list(tab);
        click(tab, R.id.list_filter_article);
        // The guest article list holds only the two free articles, so row 1 is "Paris in spring"
        // (301).
        click(row(list, 1), R.id.download_update);   // Paris in spring (301), swipe action
        waitUntil(() -> stored("301").downloaded == 1);
        for (String file : new String[]{"ft-magazines-app.css", "splide-sea-green.min.css", "splide.min.js",
                "splide-init.js", "audio/normal.mp3", "audio/enunciated.mp3", "audio/modern.mp3",
                "img/header.png", "img/thumb.png", "img/photo.png"}) {
            // The file name is the failure message, so a failing run names the missing or empty
            // asset.
            assertTrue(file, new File(assets("301"), file).length() > 0);
        }
        settle();
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.delete).getVisibility());

        // the server's copy is newer than the downloaded one: the refresh shows the update badge
        Article older = stored("301");
        // The stored timestamp is replaced by an older one, so after the refresh the server's copy
        // counts as newer and canUpdate() turns true.
        older.currentUpdatedAt = "1700000000";
        DatabaseHandler.getInstance().updateArticle(older);
        refresh(activity);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.update_badge).getVisibility());
        click(row(list, 1), R.id.right_menu);
        choose("Update");
        // The update has finished once canUpdate() turns false again.
        waitUntil(() -> !stored("301").canUpdate());
        settle();
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.update_badge).getVisibility());

        click(row(list, 1), R.id.right_menu);
        choose("Marked as read");
        assertEquals(1, stored("301").read);
        // The toggle's label follows the read flag, so after "Marked as read" it offers "Mark as
        // unread".
        assertEquals("Mark as unread", ((TextView) row(list, 1).findViewById(R.id.toggle_read)).getText().toString());
        click(row(list, 1), R.id.toggle_read);
        assertEquals(0, stored("301").read);

        click(row(list, 1), R.id.delete);
        // Deleting clears the flag at once, without a wait, unlike downloading.
        assertEquals(0, stored("301").downloaded);
        click(row(list, 1), R.id.right_menu);
        choose("Download");
        waitUntil(() -> stored("301").downloaded == 1);
        click(row(list, 1), R.id.right_menu);
        choose("Remove local copy");
        assertEquals(0, stored("301").downloaded);
    }

    // Job 18 without storage access, once asked before: the explanation's Next asks the system.
    @Test
    public void explanationNextAsksForStorage() {
        // With permissionAsked set and no grant, a download shows the explanation dialog instead
        // of starting.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).edit().putBoolean("permissionAsked", true).commit();
        LibraryActivity activity = guestMagazinesTab();
        View tab = magazineFragment(activity).requireView();
        click(tab, R.id.list_filter_article);
        click(row(list(tab), 1), R.id.download_update);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The positive button asks the system for storage access with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void magazineDetailExplanationNextAsksForStorage() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).edit().putBoolean("permissionAsked", true).commit();
        LibraryActivity activity = guestMagazinesTab();
        click(row(list(magazineFragment(activity).requireView()), 0), R.id.magazine_item_holder);
        MagazineDetailActivity detail = Robolectric.buildActivity(MagazineDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Row 0 of the detail list is "Cheeses", an article of magazine 1.
        click(row(list(detail.getWindow().getDecorView()), 0), R.id.download_update);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, shadowOf(detail).getLastRequestedPermission().requestCode);
    }

    // A relative header is left out; a thumbnail sent chunked and without a content type is kept.
    @Test
    public void articleDownloadSkipsRelativeHeaderAndKeepsUntypedChunkedThumbnail() throws Exception {
        grantStorage();
        guestMagazinesTab();
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            // A length of 0 makes HttpServer send the body chunked, and no Content-Type header is
            // set. The body is the 3 bytes "png".
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("png".getBytes());
            exchange.close();
        });
        plain.start();
        Article article = stored("301");
        article.header = "header.png";
        article.thumbnail = "http://127.0.0.1:" + plain.getAddress().getPort() + "/thumb.png";
        // Slot 0 records completion and slot 1 records an error; an array lets the anonymous
        // listener write to a local variable.
        boolean[] ended = new boolean[2];
        MagazineDownloader.getInstance().setListener(new MagazineDownloader.MagazineDownloaderListener() {
            public void onComplete() { ended[0] = true; }
            public void onError() { ended[1] = true; }
        });
        // Calls the downloader directly, without the UI, so only this article's header and
        // thumbnail values are in play.
        MagazineDownloader.getInstance().downloadFiles(assets("301").getPath(), article);
        waitUntil(() -> ended[0] || ended[1]);
        plain.stop(0);
        assertTrue(ended[0]);
        assertEquals(1, stored("301").downloaded);
        // 3 bytes is exactly the body the local server sent.
        assertEquals(3, new File(assets("301"), "img/thumb.png").length());
    }

    // A failed article request: download_failed, and the downloader is free for the next download.
    @Test
    public void failedDownloadReportsAndFreesTheDownloader() {
        grantStorage();
        LibraryActivity activity = guestMagazinesTab();
        View tab = magazineFragment(activity).requireView();
        RecyclerView list = list(tab);
        click(tab, R.id.list_filter_article);
        // With the test server stopped, the article request fails.
        server.stop();
        click(row(list, 1), R.id.download_update);
        waitUntil(() -> latestDialogMessage() != null);
        assertEquals(activity.getString(R.string.download_failed), latestDialogMessage());
        // A null article means the downloader has let go of the failed job and can take the next
        // download.
        assertNull(MagazineDownloader.getInstance().article);
        assertEquals(0, stored("301").downloaded);
        // No asset files are left behind by the failed download.
        assertFalse(new File(assets("301"), "img/photo.png").exists());
    }
}
