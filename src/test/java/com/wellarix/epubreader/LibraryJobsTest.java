/*
 * Robolectric tests drive the library's audiobooks tab through listing, downloading, cancelling,
 * deleting, updating, refreshing, logging out, storage permissions and onboarding guides. Each
 * test enters through the home screen using HomeJobsTest's helpers. open() replays the intent the
 * home screen started into a new ActivityController. It fills the shared fields home, controller,
 * library and books, which the row helpers then read. Rows are reached by adapter position after
 * scrolling the list. Book state is checked in DatabaseHandler and in the files under the app's
 * external files directory. The backend inherited from AppTest is reconfigured per test through
 * setBookField, setOrderStatus and failDownloads.
 */
package com.wellarix.epubreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
import com.wellarix.epubreader.business.DownloadState;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.model.Book;
import com.wellarix.epubreader.ui.AudiobookFragment;
import com.wellarix.epubreader.ui.LibraryOnboardingView;
import com.wellarix.epubreader.ui.ListAdaptor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Jobs 7 to 15: the library's audiobooks tab, run from the home screen against the stand-in server. */
public class LibraryJobsTest extends AppTest {
    /**
     * Both storage permissions together; they are granted through the shadow application and used
     * as the permission array in simulated permission results.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    HomeActivity home;
    ActivityController<LibraryActivity> controller;
    LibraryActivity library;
    /**
     * Set by open() to the last AudiobookFragment found; if there is none it stays null, and every
     * row helper throws.
     */
    AudiobookFragment books;

    /** A guest starts the app, waits for the free books and opens the library with the home screen's tag "1" button. */
    void openAsGuest() {
        home = HomeJobsTest.startHome();
        openFromHome();
    }

    void openFromHome() {
        home.getWindow().getDecorView().findViewWithTag("1").performClick();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is replayed into a fresh controller.
        open(shadowOf(home).getNextStartedActivity());
    }

    /** The sample user signs in through the home screen's overlay, which opens the library. */
    void openAsUser() {
        home = HomeJobsTest.startHome();
        open(HomeJobsTest.signIn(home));
    }

    void open(Intent intent) {
        controller = Robolectric.buildActivity(LibraryActivity.class, intent).setup();
        library = controller.get();
        // The 100 ms lets the pager attach its fragments and the list bind before the fragment is
        // looked up.
        HomeJobsTest.idle(100);
        for (Fragment f : library.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudiobookFragment) {
                books = (AudiobookFragment) f;
            }
        }
    }

    void grantStorage() {
        shadowOf(app).grantPermissions(STORAGE);
    }

    RecyclerView list() {
        return books.getView().findViewById(R.id.list_view);
    }

    /** What the rows show, top down: a book's title, or "-" for the section header. */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Iterates the adapter's backing list rather than the attached child views, so off-screen
        // rows are reached by scrolling to each one. For example, ["-", "Bonjour !", "À la gare"]
        // is a header followed by two books not yet downloaded.
        for (int i = 0; i < books.adapter.books.size(); i++) {
            ListAdaptor.ViewHolder holder = holder(i);
            rows.add(holder.sectionHolder.getVisibility() == View.VISIBLE ? "-" : holder.titleField.getText().toString());
        }
        return rows;
    }

    /** The row of a book. */
    ListAdaptor.ViewHolder row(String title) {
        // The first row with that title is used; a title not in the list gives index -1, which has
        // no holder.
        return holder(rows().indexOf(title));
    }

    /** The row at a position, scrolled into view. */
    ListAdaptor.ViewHolder holder(int position) {
        // Scrolling only requests a layout; the 50 ms idle lets it run so the holder exists. The
        // result is null if the position is still not laid out.
        list().scrollToPosition(position);
        HomeJobsTest.idle(50);
        return (ListAdaptor.ViewHolder) list().findViewHolderForAdapterPosition(position);
    }

    Book stored(int bookId) {
        List<Book> found = DatabaseHandler.getInstance().getBookWithId(String.valueOf(bookId));
        // Returns null when the book is not stored; refreshButtonRemovesRefundedBook relies on
        // this.
        return found.isEmpty() ? null : found.get(0);
    }

    File bookDir(int bookId) {
        // For book 111 this is lessonbooks/111 under the app's external files directory.
        return new File(app.getExternalFilesDir(null), "lessonbooks/" + bookId);
    }

    boolean unpacked(int bookId) {
        // A book counts as unpacked only when both audio.xml and book.epub exist as regular files.
        return new File(bookDir(bookId), "audio.xml").isFile() && new File(bookDir(bookId), "book.epub").isFile();
    }

    /** Runs the main looper a task at a time (the row redraws in between) until the condition holds. */
    static void step(BooleanSupplier done, Runnable afterEachTask) {
        // A 20-second wall-clock limit, checked before each task, so a condition that never holds
        // fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // runOneTask runs only the next queued task, unlike idle. This lets afterEachTask
            // sample short-lived states between tasks, such as the unzipping label.
            shadowOf(Looper.getMainLooper()).runOneTask();
            afterEachTask.run();
            try {
                // The short sleep gives the background download threads time to post their next
                // update.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Taps a book's download button and waits until it is unpacked. */
    void download(String title, int bookId) {
        row(title).downloadView.performClick();
        // Waits for the stored record rather than the view, since the download completes
        // asynchronously.
        waitUntil(() -> stored(bookId).downloaded == 1);
        HomeJobsTest.idle(50);
    }

    void refreshByButton() {
        library.getSupportActionBar().getCustomView().findViewById(R.id.refresh).performClick();
        // Idling lets the click's posted work start, and waiting for the spinner to stop marks the
        // refresh as finished.
        HomeJobsTest.idle(0);
        waitUntil(() -> !books.pullToRefresh.isRefreshing());
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Job 7

    @Test
    public void guestSeesFreeBooksAndTabIsRemembered() {
        grantStorage();
        openAsGuest();
        assertEquals(Arrays.asList("-", "Bonjour !", "À la gare"), rows());
        // The first book's size label must read "0 MB".
        assertEquals("0 MB", row("Bonjour !").sizeLabel.getText().toString());
        // The register view is shown only to guests; userSeesBooksOfLastAnswer expects it hidden
        // for a signed-in user.
        assertEquals(View.VISIBLE, books.getView().findViewById(R.id.register_view).getVisibility());

        ((TabLayout) library.findViewById(R.id.tab_layout)).getTabAt(1).select();
        HomeJobsTest.idle(100);
        openFromHome();
        assertEquals(1, ((ViewPager2) library.findViewById(R.id.vpPager)).getCurrentItem());
    }

    @Test
    public void userSeesBooksOfLastAnswer() {
        grantStorage();
        openAsUser();
        // A signed-in user also sees book 101, "Au café", from the sign-in answer.
        assertEquals(Arrays.asList("-", "Bonjour !", "À la gare", "Au café"), rows());
        assertEquals(View.GONE, books.getView().findViewById(R.id.register_view).getVisibility());
    }

    // Job 8

    @Test
    public void downloadShowsProgressAndUnpacks() {
        grantStorage();
        openAsGuest();
        // Collects every status text row 1 shows while its loading view is visible. Position 1
        // holds "Bonjour !" until the download finishes and moves it.
        Set<String> shown = new HashSet<>();
        row("Bonjour !").downloadView.performClick();
        step(() -> stored(111).downloaded == 1, () -> {
            ListAdaptor.ViewHolder row = (ListAdaptor.ViewHolder) list().findViewHolderForAdapterPosition(1);
            if (row != null && row.loadingView.getVisibility() == View.VISIBLE) {
                shown.add(row.statusText.getText().toString());
            }
        });
        // Passing shown as the message lists the texts actually seen if the unzipping label never
        // appeared.
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.unzipping)));
        assertTrue(unpacked(111));
        // The archive 111.zip must be gone once it is unpacked.
        assertFalse(new File(bookDir(111), "111.zip").exists());
        // A downloaded book moves above the section header.
        assertEquals(Arrays.asList("Bonjour !", "-", "À la gare"), rows());
    }

    @Test
    public void tapDuringDownloadCancelsIt() {
        grantStorage();
        openAsGuest();
        ListAdaptor.ViewHolder row = row("Bonjour !");
        row.downloadView.performClick();
        // This is the adapter's own Book object, so its downloadState changes are seen directly
        // without reading the database.
        Book book = books.adapter.books.get(1);
        // Steps until DOWNLOADING, so the second tap falls during the transfer and not before it
        // starts.
        step(() -> book.downloadState == DownloadState.DOWNLOADING, () -> { });
        row.downloadView.performClick();
        waitUntil(() -> book.downloadState == DownloadState.CANCELLED);
        // The 500 ms lets the cancel finish, so any partial files are settled before they are
        // checked.
        HomeJobsTest.idle(500);
        assertFalse(unpacked(111));
        assertEquals(0, stored(111).downloaded);
        // A cancelled book offers resume instead of a fresh download.
        assertEquals(View.VISIBLE, row("Bonjour !").resumeHolder.getVisibility());
    }

    @Test
    public void failedDownloadShowsError() {
        grantStorage();
        openAsGuest();
        // Downloads fail only from here on, so the listing has already loaded normally.
        server.failDownloads(true);
        row("Bonjour !").downloadView.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && HomeJobsTest.message(ShadowDialog.getLatestDialog()).equals(app.getString(R.string.download_failed)));
        assertEquals(0, stored(111).downloaded);
    }

    @Test
    public void failedDownloadErrorShowsOnce() {
        grantStorage();
        openAsGuest();
        server.failDownloads(true);
        row("Bonjour !").downloadView.performClick();
        waitUntil(() -> dialog() != null && HomeJobsTest.message(dialog()).equals(app.getString(R.string.download_failed)));
        dialog().dismiss();
        // Binding the row again must not show the failure dialog a second time.
        books.adapter.notifyItemChanged(rows().indexOf("Bonjour !"));   // the row bound again, as scrolling does
        HomeJobsTest.idle(50);
        // The latest dialog is still the dismissed one only if no new dialog appeared; a new
        // dialog would be showing.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void downloadSentWithoutContentLengthUnpacks() throws Exception {
        grantStorage();
        home = HomeJobsTest.startHome();
        // the archive sent chunked, without a content length
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler fetches the archive from AppTest's server at the same path and sends it with
        // length 0. In com.sun.net.httpserver that means chunked encoding, so no Content-Length
        // header is sent.
        chunked.createContext("/", exchange -> {
            byte[] archive = new URL(server.url() + exchange.getRequestURI()).openStream().readAllBytes();
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(archive);
            exchange.close();
        });
        chunked.start();
        // The book's stored download URL points to the chunked server before the library opens, so
        // the list reads the changed URL.
        Book book = stored(111);
        book.downloadUrl = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/books/111/111.zip";
        DatabaseHandler.getInstance().update(book);
        openFromHome();
        // lowest starts at 0 and keeps the smallest progress seen; any negative progress value
        // makes it drop below 0 and fails the final check.
        int[] lowest = {0};
        row("Bonjour !").downloadView.performClick();
        // The loop also ends on any dialog, so a failed download ends quickly and the unpacked
        // assertion reports it.
        step(() -> stored(111).downloaded == 1 || ShadowDialog.getLatestDialog() != null,
                () -> lowest[0] = Math.min(lowest[0], books.adapter.books.get(1).progress));
        chunked.stop(0);
        assertTrue(unpacked(111));
        assertEquals(0, lowest[0]);
    }

    // Job 9

    @Test
    public void openDownloadedBookStartsReader() {
        grantStorage();
        openAsGuest();
        download("Bonjour !", 111);
        // Tapping the cover of a downloaded book opens the reader and passes the id and title as
        // string extras.
        row("Bonjour !").imageView.performClick();
        Intent reader = shadowOf(library).getNextStartedActivity();
        assertEquals(EpubReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("111", reader.getStringExtra("book_id"));
        assertEquals("Bonjour !", reader.getStringExtra("book_title"));
    }

    // Job 10

    @Test
    public void swipeDeleteRemovesLocalCopy() {
        grantStorage();
        openAsGuest();
        download("Bonjour !", 111);
        // The delete button is clicked directly, without a swipe gesture.
        row("Bonjour !").deleteBtn.performClick();
        assertFalse(bookDir(111).exists());
        assertEquals(0, stored(111).downloaded);
        assertEquals(Arrays.asList("-", "Bonjour !", "À la gare"), rows());
    }

    // Job 11

    @Test
    public void updateBadgeDownloadsTextThenFullUpdate() {
        grantStorage();
        openAsGuest();
        download("Bonjour !", 111);

        // Changing the no-audio stamp marks a text-only update, which the refresh turns into the
        // row's update label.
        server.setBookField(111, "updated_at_android_no_audio", "1800000000");
        refreshByButton();
        assertEquals(app.getString(R.string.update), row("Bonjour !").actionLabel.getText().toString());
        row("Bonjour !").imageView.performClick();
        assertEquals(app.getString(R.string.text_update_text), HomeJobsTest.message(dialog()));
        // Confirming downloads the new text; the stored textUpdatedAt then equals the server's new
        // value.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "1800000000".equals(stored(111).textUpdatedAt));
        assertTrue(unpacked(111));

        // Changing the main stamp offers a full update, with a different prompt text.
        server.setBookField(111, "updated_at_android", "1900000000");
        refreshByButton();
        assertEquals(app.getString(R.string.update), row("Bonjour !").actionLabel.getText().toString());
        row("Bonjour !").imageView.performClick();
        assertEquals(app.getString(R.string.update_text), HomeJobsTest.message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "1900000000".equals(stored(111).updatedAt));
        HomeJobsTest.idle(100);
        assertTrue(unpacked(111));
        // After the full update the download button is hidden again, as for any up-to-date book.
        assertEquals(View.INVISIBLE, row("Bonjour !").downloadView.getVisibility());
    }

    // Job 12

    @Test
    public void refreshButtonRemovesRefundedBook() {
        grantStorage();
        openAsUser();
        download("Au café", 101);
        // Marking the user's order for 101 as refunded makes the next refresh delete both the
        // record and the files.
        server.setOrderStatus("reader@example.com", 101, "refunded");
        refreshByButton();
        assertNull(stored(101));
        assertFalse(bookDir(101).exists());
        assertEquals(Arrays.asList("-", "Bonjour !", "À la gare"), rows());
    }

    @Test
    public void pullToRefreshShowsNewTitles() throws Exception {
        grantStorage();
        openAsGuest();
        server.setBookField(112, "title", "Au revoir");
        // A pull ends in the spinner's view animation calling the layout's listener; Robolectric draws no
        // frames to end that animation, so the listener the fragment gave the layout is called as it would be.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The field is private, so reflection is needed to reach the listener the fragment set.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(books.pullToRefresh)).onRefresh();
        waitUntil(() -> !books.pullToRefresh.isRefreshing());
        // The renamed book 112 now sorts ahead of "Bonjour !".
        assertEquals(Arrays.asList("-", "Au revoir", "Bonjour !"), rows());
    }

    @Test
    public void refreshEndingWhileTheListIsHeldShowsNewTitles() {
        grantStorage();
        openAsGuest();
        server.setBookField(112, "title", "Au revoir");
        long now = SystemClock.uptimeMillis();
        // A down at y 300 and a move to y 100 start a drag that is held while the refresh runs, so
        // the new rows arrive during the gesture.
        list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
        assertEquals(RecyclerView.SCROLL_STATE_DRAGGING, list().getScrollState());
        refreshByButton();
        // Releasing ends the drag; the new titles must be shown after the release.
        list().dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 50, 100, 0));
        assertEquals(Arrays.asList("-", "Au revoir", "Bonjour !"), rows());
    }

    // A rotation on a tablet or a restored process: the bar's refresh reaches the tab shown.
    @Test
    public void refreshAfterRecreationReachesTheShownTab() {
        grantStorage();
        openAsGuest();
        // recreate builds new fragments, so books is looked up again; the old reference would
        // point to the detached fragment.
        library = controller.recreate().get();
        for (Fragment f : library.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudiobookFragment) {
                books = (AudiobookFragment) f;
            }
        }
        server.setBookField(112, "title", "Au revoir");
        refreshByButton();
        assertEquals(Arrays.asList("-", "Au revoir", "Bonjour !"), rows());
    }

    @Test
    public void startRefreshesOnlyAfter24Hours() throws Exception {
        grantStorage();
        openAsUser();
        server.setBookField(112, "title", "Au revoir");
        // A restart shortly after the first refresh must not refresh again; the 300 ms sleep gives
        // any refresh time to show up.
        controller.pause().stop().restart().start().resume();
        Thread.sleep(300);
        assertFalse(rows().contains("Au revoir"));

        // lastRefresh is stored in the default preferences, not the "Preferences" file. Setting it
        // 25 × 3600 × 1000 = 90,000,000 ms back makes the next start refresh.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("lastRefresh", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> rows().contains("Au revoir"));
    }

    // Job 13

    @Test
    public void logOutClearsUserAndLeavesFreeBooks() {
        grantStorage();
        openAsUser();
        library.getSupportActionBar().getCustomView().findViewById(R.id.logout).performClick();
        assertEquals(app.getString(R.string.log_out), HomeJobsTest.message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HomeJobsTest.idle(0);
        // Logging out closes the library, clears the user keys and resets userBookIds to the free
        // books 111 and 112.
        assertTrue(library.isFinishing());
        assertEquals(-1, HomeJobsTest.prefs().getInt("userId", -1));
        assertEquals("", HomeJobsTest.prefs().getString("email", ""));
        assertEquals("", HomeJobsTest.prefs().getString("password", ""));
        assertEquals(new HashSet<>(Arrays.asList("111", "112")), HomeJobsTest.prefs().getStringSet("userBookIds", null));

        // The home activity is still alive, so the library can be reopened from it as a guest.
        openFromHome();
        assertEquals(Arrays.asList("-", "Bonjour !", "À la gare"), rows());
    }

    // Job 14

    @Test
    public void deniedStorageForGoodLeadsToSettings() {
        // Storage is not granted here, so the download tap asks for permission with request code
        // 1.
        openAsGuest();
        row("Bonjour !").downloadView.performClick();
        assertEquals(1, shadowOf(library).getLastRequestedPermission().requestCode);
        // Both permissions denied, with no rationale to show, leads to the grant-access panel
        // instead of the allow-access one.
        library.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        View grantAccess = library.findViewById(R.id.grantAccess);
        assertEquals(View.VISIBLE, grantAccess.getVisibility());
        assertEquals(View.GONE, library.findViewById(R.id.allowAccess).getVisibility());

        grantAccess.findViewById(R.id.grant_access_button).performClick();
        // Confirming the dialog opens the app's details settings for this package.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HomeJobsTest.idle(0);
        Intent settings = shadowOf(library).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.wellarix.epubreader", settings.getDataString());
    }

    @Test
    public void explanationNextAsksForStorage() {
        // With permissionAsked set, the download tap first shows an explanation dialog, and asks
        // for permission only after it is confirmed.
        HomeJobsTest.prefs().edit().putBoolean("permissionAsked", true).commit();
        openAsGuest();
        row("Bonjour !").downloadView.performClick();
        assertEquals(app.getString(R.string.grant_access_prompt_desc), HomeJobsTest.message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HomeJobsTest.idle(0);
        assertEquals(1, shadowOf(library).getLastRequestedPermission().requestCode);
    }

    @Test
    public void allowAccessAsksAgainAndResumesDownload() {
        openAsGuest();
        row("Bonjour !").downloadView.performClick();
        // With a rationale to show, the denial leads to the allow-access panel instead of the
        // settings route.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        library.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        View allowAccess = library.findViewById(R.id.allowAccess);
        assertEquals(View.VISIBLE, allowAccess.getVisibility());

        ((ViewGroup) allowAccess).getChildAt(1).performClick();
        assertEquals(1, shadowOf(library).getLastRequestedPermission().requestCode);
        grantStorage();
        // Granting both hides the panel and resumes the pending download of book 111.
        library.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, allowAccess.getVisibility());
        waitUntil(() -> unpacked(111) && stored(111).downloaded == 1);
    }

    // Job 15

    @Test
    public void onboardingGuidesShowAndHide() {
        grantStorage();
        openAsGuest();
        // The 1100 ms lets the first guide appear.
        HomeJobsTest.idle(1100);
        LibraryOnboardingView guide = onboarding();
        assertEquals(app.getString(R.string.guide1), ((TextView) guide.findViewById(R.id.ob_text)).getText().toString());
        // Tapping the guide removes it from the decor view.
        guide.performClick();
        assertNull(onboarding());

        download("Bonjour !", 111);
        // After the first download, the second guide appears.
        guide = onboarding();
        assertEquals(app.getString(R.string.guide2), ((TextView) guide.findViewById(R.id.ob_text)).getText().toString());
    }

    /**
     * Only direct children of the decor view are searched, and the first guide found is returned,
     * or null if there is none.
     */
    LibraryOnboardingView onboarding() {
        ViewGroup decor = (ViewGroup) library.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof LibraryOnboardingView) {
                return (LibraryOnboardingView) decor.getChildAt(i);
            }
        }
        return null;
    }
}
