/*
 * Shows the user's audiobooks in a RecyclerView: books already on the device come first, then an
 * optional header row, then books that can be downloaded, with free titles ahead of the others in
 * each group. The rows are built from the local database and, for a logged-in user, filtered by
 * the stored user book ids. A pull-to-refresh checks connectivity, asks a ServiceManager for fresh
 * data and rebuilds the rows. Taps open the reader, offer an audio or text update, or queue a
 * download with the shared FileDownloadManager, whose progress callback updates matching rows in
 * place. Storage permission, one-time onboarding overlays and clearing listeners on teardown are
 * also handled here.
 */
package com.wellarix.epubreader.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellarix.epubreader.Constants;
import com.wellarix.epubreader.EpubReaderActivity;
import com.wellarix.epubreader.LibraryActivity;
import com.wellarix.epubreader.R;
import com.wellarix.epubreader.business.FileDownloadManager;
import com.wellarix.epubreader.business.ServiceManager;
import com.wellarix.epubreader.model.Book;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class AudiobookFragment extends Fragment {
    /**
     * Marker passed as the first constructor argument of the header row; itemClickHandler compares
     * a row's orderId with it so taps on the header are ignored.
     */
    public static String SECTION_HEADER = "SECTION_HEADER";
    ServiceManager manager;
    LibraryActivity activity;
    /**
     * Position of a tap held while storage permission is requested; -1 means nothing is pending,
     * and continueDownloadAfterPermission replays and resets it.
     */
    public int bookToDownload = -1;
    /**
     * Rows indexed by position in clicks and downloads: downloaded books, an optional header, then
     * available books.
     */
    List<Book> books;
    List<Book> downloadedBooks;
    List<Book> availableBooks;
    View mainView;
    RecyclerView listView;
    RelativeLayout spinner;
    public ListAdaptor adapter;
    public SwipeRefreshLayout pullToRefresh;
    /**
     * Overlay added to the window's root view for a guide; it is null when none is attached, which
     * removeOnboarding relies on.
     */
    LibraryOnboardingView onboardingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a LibraryActivity; any other host throws
        // ClassCastException.
        activity = (LibraryActivity) getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so setting the field here makes it ready for anything
        // called between the two.
        activity = (LibraryActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audiobook, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mainView = view;
        listView = mainView.findViewById(R.id.list_view);
        ((SimpleItemAnimator) Objects.requireNonNull(listView.getItemAnimator())).setSupportsChangeAnimations(false);
        spinner = mainView.findViewById(R.id.spinner);

        LinearLayout register_view = mainView.findViewById(R.id.register_view);
        // The registration prompt is hidden only for a logged-in user and stays visible otherwise.
        if (activity.isLoggedIn()) {
            register_view.setVisibility(View.GONE);
        }

        // updateBooks must run before the adapter is built because it creates the books list the
        // adapter receives; the download listener it registers reads adapter only when a callback
        // arrives.
        updateBooks();

        // The adapter receives the same list that clicks and downloads index, so their positions
        // match.
        adapter = new ListAdaptor(AudiobookFragment.this, books);
        pullToRefresh = mainView.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(() -> {
            // The refresh spinner is forced on before the network check, and every outcome of
            // checkConnAndRefresh and refreshContent turns it off again.
            if (pullToRefresh == null)
                return;

            if (!pullToRefresh.isRefreshing()) {
                pullToRefresh.setRefreshing(true);
            }
            checkConnAndRefresh();
        });
        listView.setAdapter(adapter);

        // change old folder to new folder
        if (activity.getExternalFilesDir(null) == null) {
            activity.showError(getString(R.string.attention), "The application cannot find the external storage required to store the application files.");
            return;
        }
        String oldPath = Objects.requireNonNull(activity.getExternalFilesDir(null)).toString() + "/wellarix/";
        File oldFolder = new File(oldPath);
        // Moves the files from the older "/wellarix/" folder into Constants.kFilePath. A failed
        // move is ignored. File.delete only removes an empty directory, so a folder that still has
        // contents stays and the move is tried again on the next view creation.
        if (oldFolder.exists()) {
            String newPath = Objects.requireNonNull(activity.getExternalFilesDir(null)).toString() + Constants.kFilePath;
            File newFolder = new File(newPath);
            try {
                // FileUtils.moveDirectory throws when the destination already exists, so the move
                // can only succeed while the new folder has not been created yet.
                FileUtils.moveDirectory(oldFolder, newFolder);
            } catch (IOException e) {
            } finally {
                oldFolder.delete();
            }
        }

        activity.isLoggedIn();
    }



    /**
     * Rebuilds books from the database, registers the download listener and schedules the first
     * guide; it does not give the new list to the adapter, which only sees it when onViewCreated
     * builds the adapter afterwards.
     */
    public void updateBooks() {
        if (activity.isLoggedIn()) {
            downloadedBooks = new ArrayList<>();
            availableBooks = new ArrayList<>();
            // Status "1" rows fill the downloaded group and status "0" rows fill the available
            // group; the second argument differs between the logged-in branch and the guest
            // branch.
            List<Book> db_downloaded_books = activity.getDb().getBooksWithStatus("1", false);
            List<Book> db_available_books = activity.getDb().getBooksWithStatus("0", false);
            Set<String> book_ids = activity.getSharedPref().getUserBookIds();

            // A null or empty id set keeps every row rather than none.
            if (book_ids == null || book_ids.size() == 0) {
                downloadedBooks.addAll(db_downloaded_books);
                availableBooks.addAll(db_available_books);
            }
            else {
                for (int i = 0; i < db_downloaded_books.size(); i++) {
                    // Ids are formatted with Locale.US so the digits stay ASCII: bookId 42 becomes
                    // "42" and is kept only if the stored set holds that exact string.
                    if (book_ids.contains(String.format(Locale.US, "%d", db_downloaded_books.get(i).bookId))) {
                        downloadedBooks.add(db_downloaded_books.get(i));
                    }
                }
                for (int i = 0; i < db_available_books.size(); i++) {
                    if (book_ids.contains(String.format(Locale.US, "%d", db_available_books.get(i).bookId))) {
                        availableBooks.add(db_available_books.get(i));
                    }
                }
            }
        }
        else {
            downloadedBooks = activity.getDb().getBooksWithStatus("1", true);
            availableBooks = activity.getDb().getBooksWithStatus("0", true);
        }

        // Collections.sort is stable, so sorting by title and then by the free flag puts free
        // books first, with titles in order inside each group. For example, paid "Alpha", free
        // "Delta" and free "Beta" end up as Beta, Delta, Alpha.
        Collections.sort(downloadedBooks, (o1, o2) -> o1.title.compareTo(o2.title));

        // Only free == 1 counts as free; every other value sorts with the paid books.
        Collections.sort(downloadedBooks, (o1, o2) -> {
            boolean book1 = o1.free == 1;
            boolean book2 = o2.free == 1;
            if (book1 == book2)
                return 0;
            return book1 ? -1 : 1;
        });

        Collections.sort(availableBooks, (o1, o2) -> o1.title.compareTo(o2.title));

        Collections.sort(availableBooks, (o1, o2) -> {
            boolean book1 = o1.free == 1;
            boolean book2 = o2.free == 1;
            if (book1 == book2)
                return 0;
            return book1 ? -1 : 1;
        });

        books = new ArrayList<>();
        books.addAll(downloadedBooks);

        // The header row is added only when something is available, so a list with only downloaded
        // books has no header. Two downloaded and three available books give six rows, with the
        // header at index 2.
        if (!availableBooks.isEmpty())
            books.add(new Book(SECTION_HEADER, 0, 0, getString(R.string.available_to_download), "", "", null, 0, "", "", "", "", "", "", "", ""));

        books.addAll(availableBooks);
        fileDownloadManagerUpdate();
        showOnboarding();
    }

    /**
     * The download manager is a singleton with one listener, so this replaces any listener set
     * before; the teardown methods clear it again.
     */
    void fileDownloadManagerUpdate() {
        FileDownloadManager.getInstance().setListener(fileDownloadRequest -> {
            if (fileDownloadRequest == null)
                return;

            // Scans adapter.books for the first row with the request's bookId, copies state and
            // progress onto that Book and refreshes only that position; an id that is not in the
            // list changes nothing.
            int itemCount = adapter.books.size();
            for (int i = 0; i < itemCount; i++) {
                Book book = adapter.books.get(i);
                if (book.bookId == fileDownloadRequest.getBookId()) {
                    book.downloadState = fileDownloadRequest.getState();
                    book.progress = fileDownloadRequest.getProgress();
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        });
    }

    /**
     * Shows the second guide only when the first guide was shown, the second was not, and
     * activity.userId is -1; the list scrolls to the top in every case.
     */
    public void finishDownload() {
        if (activity.getSharedPref().isGuide1() && !activity.getSharedPref().isGuide2() && activity.userId == -1) {
            if (books.size() > 0) {
                onboardingView = new LibraryOnboardingView(activity, null);
                ViewGroup view = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                view.addView(onboardingView);

                int[] imageLoc = new int[2];
                // getChildAt(0) is the first attached child view, whose screen coordinates place
                // the guide's pointer.
                listView.getChildAt(0).getLocationOnScreen(imageLoc);
                int imageX = imageLoc[0];
                int imageY = imageLoc[1];
                int imageWidth = (int) activity.getResources().getDimension(R.dimen.image_width);
                onboardingView.addOnboarding(imageX, imageY, imageWidth, activity.getString(R.string.guide2), LibraryOnboardingView.LabelPosition.LEFT);
                // Setting the flag here keeps the second guide from appearing again.
                activity.sharedPreferenceHelper.setGuide2(true);
            }
        }
        listView.scrollToPosition(0);
    }

    /**
     * A null spinner means the view has not been created yet, so the call does nothing.
     */
    public void toggleSpinnerVisibility(boolean isVisible) {
        if (spinner == null)
            return;

        if (isVisible)
            spinner.setVisibility(View.VISIBLE);
        else
            spinner.setVisibility(View.GONE);
    }

    /**
     * Called with the permission result. The adapter's canDownload flag mirrors that result. A
     * grant replays the tap saved in bookToDownload and then clears it, while a denial keeps the
     * saved position.
     */
    public void continueDownloadAfterPermission(boolean allowed) {
        if (adapter == null)
            return;

        adapter.canDownload = allowed;
        if (allowed && bookToDownload != -1) {
            itemClickHandler(bookToDownload);
            bookToDownload = -1;
        }
    }

    public void checkConnAndRefresh() {
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline, and the spinner is turned off 100 ms later
        // through a Handler bound to the calling thread.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isConnected = (networkInfo != null);
        if (!isConnected) {
            new Handler().postDelayed(() -> {
                pullToRefresh.setRefreshing(false);
            }, 100);
        }
        else {
            // When a network exists, activity.isInternetAvailable is checked on a new thread, and
            // refreshContent is started from that same thread; results come back through the
            // ServiceManager listener.
            new Thread(() -> {
                if (!activity.isInternetAvailable()) {
                    // The Handler is created inside runOnUiThread so it binds to the main looper,
                    // where the spinner has to be updated.
                    activity.runOnUiThread(() -> {
                        new Handler().postDelayed(() -> {
                            pullToRefresh.setRefreshing(false);
                        }, 100);
                    });
                }
                else {
                    refreshContent(false);
                }
            }).start();
        }
    }

    /**
     * Each call creates a new ServiceManager that replaces the field, so teardown clears only the
     * newest one's listener; clearDown is passed to refreshBooks unchanged.
     */
    public void refreshContent(boolean clearDown) {
        manager = new ServiceManager(activity);
        manager.setServiceManagerListener(new ServiceManager.ServiceManagerListener() {
            @Override
            public void onLogin() {

            }

            @Override
            public void onLoginError(String errorText) {
                // Unlike the other callbacks, this one does not switch to the UI thread, so it
                // runs on whatever thread ServiceManager reports from.
                pullToRefresh.setRefreshing(false);
                activity.showError(getString(R.string.error), errorText);
            }

            @Override
            public void onLoaded(Set<String> booksIds, Set<String> airbeeLists) {
                activity.runOnUiThread(() -> {
                    // The returned ids are stored before the rebuild so that removeRefreshContent
                    // filters against them; the second set is not used.
                    activity.getSharedPref().setUserBookIds(booksIds);
                    removeRefreshContent();
                });
            }

            @Override
            public void onNoResult() {
                activity.runOnUiThread(() -> {
                    // With no result, the stored ids are kept and the list is rebuilt from the
                    // database as it is.
                    removeRefreshContent();
                });
            }
        });
        manager.refreshBooks(clearDown);
    }

    /**
     * Filters and orders the rows the same way as updateBooks, then swaps them into the adapter
     * and stops the spinner; it neither registers the download listener nor schedules onboarding.
     */
    public void removeRefreshContent() {
        // These locals shadow the fields of the same name, so the fields keep the lists from the
        // last updateBooks call.
        List<Book> downloadedBooks;
        List<Book> availableBooks;
        if (activity.isLoggedIn()) {
            downloadedBooks = new ArrayList<>();
            availableBooks = new ArrayList<>();
            List<Book> db_downloaded_books = activity.getDb().getBooksWithStatus("1", false);
            List<Book> db_available_books = activity.getDb().getBooksWithStatus("0", false);
            Set<String> book_ids = activity.getSharedPref().getUserBookIds();

            if (book_ids == null || book_ids.size() == 0) {
                downloadedBooks.addAll(db_downloaded_books);
                availableBooks.addAll(db_available_books);
            }
            else {
                for (int i = 0; i < db_downloaded_books.size(); i++) {
                    if (book_ids.contains(String.format(Locale.US, "%d", db_downloaded_books.get(i).bookId))) {
                        downloadedBooks.add(db_downloaded_books.get(i));
                    }
                }
                for (int i = 0; i < db_available_books.size(); i++) {
                    if (book_ids.contains(String.format(Locale.US, "%d", db_available_books.get(i).bookId))) {
                        availableBooks.add(db_available_books.get(i));
                    }
                }
            }
        }
        else {
            downloadedBooks = activity.getDb().getBooksWithStatus("1", true);
            availableBooks = activity.getDb().getBooksWithStatus("0", true);
        }


        Collections.sort(downloadedBooks, new Comparator<Book>() {
            @Override
            public int compare(Book o1, Book o2) {
                return o1.title.compareTo(o2.title);
            }
        });

        Collections.sort(downloadedBooks, new Comparator<Book>() {
            @Override
            public int compare(Book o1, Book o2) {
                boolean book1 = o1.free == 1;
                boolean book2 = o2.free == 1;
                if (book1 == book2)
                    return 0;
                return book1 ? -1 : 1;
            }
        });

        Collections.sort(availableBooks, new Comparator<Book>() {
            @Override
            public int compare(Book o1, Book o2) {
                return o1.title.compareTo(o2.title);
            }
        });

        Collections.sort(availableBooks, new Comparator<Book>() {
            @Override
            public int compare(Book o1, Book o2) {
                boolean book1 = o1.free == 1;
                boolean book2 = o2.free == 1;
                if (book1 == book2)
                    return 0;
                return book1 ? -1 : 1;
            }
        });

        books = new ArrayList<>();
        books.addAll(downloadedBooks);
        if (!availableBooks.isEmpty())
            books.add(new Book(SECTION_HEADER, 0, 0, getString(R.string.available_to_download), "", "", null, 0, "", "", "", "", "", "", "", ""));
        books.addAll(availableBooks);

        // From here books and adapter.books are the same list, which keeps click positions aligned
        // with adapter rows.
        adapter.books = books;
        // Notifying while the RecyclerView is computing layout is rejected by RecyclerView. The
        // full refresh is therefore posted during layout or scrolling, since adapter.books has
        // already been swapped.
        if (!listView.isComputingLayout() && listView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            adapter.notifyDataSetChanged();
        } else {
            listView.post(() -> adapter.notifyDataSetChanged());
        }

        pullToRefresh.setRefreshing(false);
    }

    /**
     * After one second, once rows have been laid out, shows the first guide for a guest with more
     * than one row, pointing at the second attached child. The flag is set before the child check,
     * so if that child is missing the overlay is added without a target and the guide is not
     * offered again.
     */
    void showOnboarding() {
        new Handler().postDelayed(() -> {
            if (!activity.getSharedPref().isGuide1() && !activity.isLoggedIn() && books.size() > 1) {
                activity.getSharedPref().setGuide1(true);

                onboardingView = new LibraryOnboardingView(activity, null);
                ViewGroup view = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                view.addView(onboardingView);

                if (listView.getChildAt(1) != null) {
                    int[] imageLoc = new int[2];
                    listView.getChildAt(1).getLocationOnScreen(imageLoc);
                    int imageX = imageLoc[0];
                    int imageY = imageLoc[1];
                    int imageWidth = (int) getResources().getDimension(R.dimen.image_width);
                    onboardingView.addOnboarding(imageX, imageY, imageWidth, getString(R.string.guide1), LibraryOnboardingView.LabelPosition.LEFT);
                }
            }
        }, 1000);
    }

    /**
     * Shows the spinner and opens the reader with the book's id as a decimal string, plus its
     * title and cover, all taken from books at pos.
     */
    void startBookActivity(int pos) {
        spinner.setVisibility(View.VISIBLE);
        Intent intent = new Intent(activity, EpubReaderActivity.class);
        intent.putExtra("book_id", String.format(Locale.US, "%d", books.get(pos).bookId));
        intent.putExtra("book_title", books.get(pos).title);
        intent.putExtra("book_cover", books.get(pos).cover);
        startActivity(intent);
    }

    /**
     * Clearing the field after removal makes repeated calls do nothing.
     */
    public void removeOnboarding() {
        if (onboardingView != null) {
            ViewGroup view = (ViewGroup) activity.getWindow().getDecorView().getRootView();
            view.removeView(onboardingView);
            onboardingView = null;
        }
    }

    /**
     * Without storage permission the position is saved and permission is requested; the tap
     * resumes later through continueDownloadAfterPermission.
     */
    public void itemClickHandler(int pos) {
        if (!activity.hasPermission()) {
            bookToDownload = pos;
            // When permission was asked before, a dialog that cannot be dismissed explains the
            // request first; otherwise the system request appears directly.
            if (activity.getSharedPref().isPermissionAsked()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getString(R.string.grant_access_prompt_desc))
                        .setTitle(getString(R.string.grant_access_prompt_title))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.next), (dialog, which) -> {
                            activity.getSharedPref().setPermissionAsked(true);
                            ActivityCompat.requestPermissions(activity, activity.PERMISSIONS_STORAGE, activity.REQUEST_EXTERNAL_STORAGE);
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else {
                ActivityCompat.requestPermissions(activity, activity.PERMISSIONS_STORAGE, activity.REQUEST_EXTERNAL_STORAGE);
            }
            return;
        }

        Book book = books.get(pos);
        if (book.orderId.equals(SECTION_HEADER))
            return;

        // A downloaded book opens the reader unless an update is offered, and the audio update
        // check takes priority over the text update. Choosing Later still opens the reader. A book
        // that is not downloaded starts or resumes its download.
        if (book.downloaded == 1) {
            if (book.canUpdate()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getString(R.string.update_text))
                        .setTitle(getString(R.string.update_available))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.later), (dialog, which) -> {
                            startBookActivity(pos);
                            activity.mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("ui_action")
                                    .setAction("button_press")
                                    .setLabel("Update Book: " + "Later")
                                    .build());
                        })
                        .setPositiveButton(getString(R.string.download), (dialog, which) -> {
                            downloadBook(pos);
                            activity.mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("ui_action")
                                    .setAction("button_press")
                                    .setLabel("Update Book: " + "Download")
                                    .build());
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if (book.canUpdateText() && book.currentTextUpdatedAtIntValue() > book.currentUpdatedAtIntValue()) { // new version of text available
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getString(R.string.text_update_text))
                        .setTitle(getString(R.string.text_update_available))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.later), (dialog, which) -> {
                            startBookActivity(pos);
                            activity.mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("ui_action")
                                    .setAction("button_press")
                                    .setLabel("Transcript Update Book: " + "Later")
                                    .build());
                        })
                        .setPositiveButton(getString(R.string.download), (dialog, which) -> {
                            downloadTextUpdate(pos);
                            activity.mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("ui_action")
                                    .setAction("button_press")
                                    .setLabel("Transcript Update Book: " + "Download")
                                    .build());
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else {
                startBookActivity(pos);
            }
        } else {
            downloadBook(pos);
        }
    }

    /**
     * canResume is read from the adapter's row at the same position before queuing and picks the
     * analytics label; the event is sent only when the manager accepts the request.
     */
    void downloadBook(int pos) {
        Book book = books.get(pos);
        boolean isResume = adapter.books.get(pos).canResume;
        boolean isAdded = addDownload(book, false);
        if (isAdded) {
            if (isResume) {
                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("Resume Download: " + books.get(pos).title)
                        .build());
            }
            else {
                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("Download: " + books.get(pos).title)
                        .build());
            }
        }
    }

    public void downloadTextUpdate(int pos) {
        boolean isAdded = addDownload(books.get(pos), true);
        if (isAdded) {
            activity.mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("button_press")
                    .setLabel("Transcript Download: " + books.get(pos).title)
                    .build());
        }
    }

    /**
     * Downloads go to a per-book folder: bookId 42 gives the external files dir, then
     * Constants.kFilePath, then "42/". isText is true only for transcript updates.
     */
    boolean addDownload(Book book, boolean isText) {
        // requireNonNull throws NullPointerException when external storage is unavailable.
        String filePath = Objects.requireNonNull(activity.getExternalFilesDir(null)) + Constants.kFilePath + String.format(Locale.US, "%d/", book.bookId);
        return FileDownloadManager.getInstance().addRequest(book, filePath, isText);
    }


    /**
     * onDestroyView, onDetach and onDestroy each clear both listeners, so neither the download
     * singleton nor the service calls back into a fragment whose views are gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (manager != null) {
            manager.setServiceManagerListener(null);
        }
        FileDownloadManager.getInstance().setListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (manager != null) {
            manager.setServiceManagerListener(null);
        }
        FileDownloadManager.getInstance().setListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (manager != null) {
            manager.setServiceManagerListener(null);
        }
        FileDownloadManager.getInstance().setListener(null);
    }
}
