/*
 * Runs one book download at a time as a singleton: addRequest builds a DownloadRequest, and every
 * state report from the downloader or extractor goes through updateItem into a single DownloadItem
 * and on to one listener. A COMPLETED download moves straight to EXTRACTING, unpacks the archive
 * into the target directory, marks the Book downloaded in the database and, when the book's text
 * is newer than its full archive, queues a text-only download. request and downloadItem are shared
 * by all these paths and are cleared together when extraction fails or finishes.
 */
package com.wellarix.epubreader.business;

import android.os.AsyncTask;
import android.util.Log;

import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.model.Book;
import com.wellarix.epubreader.utils.EpubFileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileDownloadManager {

    public interface FileDownloadManagerListener {
        void onChange(DownloadItem item);
    }

    DownloadRequest request;
    private static FileDownloadManager instance;
    private FileDownloadManagerListener listener;
    DownloadItem downloadItem = null;

    private FileDownloadManager() {
    }

    public DownloadItem getDownloadItem() {
        return downloadItem;
    }

    public void setDownloadItem(DownloadItem downloadItem) {
        this.downloadItem = downloadItem;
    }

    public void setListener(FileDownloadManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Only the tracked item is updated and reported; reports for any other book id are logged and
     * otherwise ignored except for the CANCELLED and COMPLETED handling below.
     */
    public void updateItem(int bookId, DownloadState state, int progress, DownloadError error) {

        Log.d("FileDownloader", bookId+ "- " + state.name() + " - " + progress + " - " + error);

        if (downloadItem != null && downloadItem.bookId == bookId) {
            downloadItem.setProgress(progress);
            downloadItem.setError(error);
            downloadItem.setState(state);
            if (listener != null) {
                listener.onChange(downloadItem);
            }
        }

        if (state == DownloadState.CANCELLED) {
            request.cancel();
        }

        // The recursive EXTRACTING report matches neither branch here, so it only updates the item
        // before extraction starts.
        if (state == DownloadState.COMPLETED) {
            if (request != null) {
                updateItem(request.book.bookId, DownloadState.EXTRACTING, 0, DownloadError.NONE);
                extract(request.book, request.targetDir);
            }
        }

    }

    public void extract(Book book, String targetPath) {
        // The archive name is the last path segment of the URL, e.g. "a/b/book.zip" gives
        // "book.zip".
        String outputFile = FilenameUtils.getName(book.downloadUrl);

        File targetDir = new File(targetPath);

        // A text update replaces only the .epub files and reads the archive named after the text
        // URL.
        if( request.isTextUpdate ){
            EpubFileUtils.deleteFileWithExtension(targetDir, "epub");
            outputFile = FilenameUtils.getName(book.textDownloadUrl);
        }

        // targetPath is joined without a separator, so it must already end with one.
        String filePath = targetPath + outputFile;

        if( !request.isTextUpdate ){
            // A full download clears the directory except the .zip archive just downloaded.
            EpubFileUtils.deleteAllExceptExtension(targetDir, "zip");
        }

        // Perform Extraction of file

        FileExtract extract = new FileExtract(filePath, targetPath, book.bookId);

        extract.setFileExtractListener((state, progress, error) -> {

            switch (state) {
                case EXTRACTING:
                    updateItem(book.bookId, DownloadState.EXTRACTING, progress, error);
                    break;
                // Clearing request and downloadItem lets the next addRequest start fresh instead
                // of seeing an active request.
                case EXTRACT_FAILED:
                    updateItem(book.bookId, DownloadState.FAILED, progress, error);
                    request = null;
                    downloadItem = null;
                    break;
                case COMPLETE:
                    // The timestamp for the part just installed is recorded before the two values
                    // are compared.
                    if( request.isTextUpdate ){
                        book.textUpdatedAt = book.currentUpdatedAtText;
                    }else{
                        book.updatedAt = book.currentUpdatedAt;
                    }

                    int currentTextUpdatedAt = book.currentTextUpdatedAtIntValue();
                    int currentUpdatedAt = book.currentUpdatedAtIntValue();

                    EpubFileUtils.deleteFileWithExtension(targetDir, "zip");

                    book.downloaded = 1;
                    DatabaseHandler.getInstance().update(book);
                    extract.setFileExtractListener(null);

                    // After a full download, a newer text version triggers a text-only pass; e.g.
                    // values 20 and 10 start a second request with isTextUpdate true, and
                    // EXTRACTED is reported only when that pass completes.
                    if( !request.isTextUpdate && currentTextUpdatedAt > currentUpdatedAt ){
                        request = null;
                        downloadItem = null;
                        addRequest(book, targetPath, true);
                        break;
                    }

                    updateItem(book.bookId, DownloadState.EXTRACTED, progress, error);
                    request = null;
                    downloadItem = null;
                    break;
                default:
                    break;
            }
        });

        extract.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Returns true when a new request was handed to createRequest, even though createRequest
     * ignores it while another request is active. For the tracked book, a call while DOWNLOADING
     * or RESUMING acts as a cancel and returns false, and a call while CANCELLING is refused.
     */
    public boolean addRequest(Book book, String targetPath, boolean isTextUpdate) {

        Log.d("FileDownloader", "addRequest " + book.bookId);

        if (downloadItem != null && downloadItem.bookId == book.bookId) {

            if(downloadItem.getState() == DownloadState.CANCELLING){
                return false;
            }

            Log.d("FileDownloader", "downloadItem is not null " + downloadItem.getState().name());

            if (downloadItem.getState() == DownloadState.DOWNLOADING || downloadItem.getState() == DownloadState.RESUMING) {

                request.cancel();
                updateItem(book.bookId, DownloadState.CANCELLING, 0, DownloadError.NONE);
                return false;

            } else if (downloadItem.getState() == DownloadState.NONE) {

                createRequest(book, targetPath, isTextUpdate);
                return true;
            }
        }

        createRequest(book, targetPath, isTextUpdate);
        return true;
    }

    private boolean isRequestActive() {
        // COMPLETED, FAILED, EXTRACTED, NONE and CANCELLED count as finished, so a new request may
        // replace one in those states.
        List<DownloadState> states = Arrays.asList(DownloadState.STARTING, DownloadState.DOWNLOADING, DownloadState.EXTRACTING, DownloadState.RESUMING, DownloadState.CANCELLING);
        return states.contains(this.downloadItem.getState());
    }

    private void createRequest(Book book, String targetPath, boolean isTextUpdate) {
        // An active request blocks any new one; a finished one is cancelled and replaced.
        if (request != null) {
            if (isRequestActive()) {
                return;
            }
            request.cancel();
        }

        Log.d("FileDownloader", "createRequest " + book.bookId);

        // A new DownloadItem per request means no state, progress or error carries over from the
        // previous book.
        downloadItem = new DownloadItem(book.bookId);
        request = new DownloadRequest(book, targetPath, isTextUpdate);
        request.createDownloader();
        request.downloader.setListener((Book reportedBook, DownloadState state, int progress, DownloadError error) -> {
            updateItem(reportedBook.bookId, state, progress, error);
        });
        // STARTING is reported before execute so listeners see the item before any progress
        // arrives.
        updateItem(book.bookId, DownloadState.STARTING, 0, DownloadError.NONE);
        request.execute();
    }

    /**
     * Created lazily on first use; synchronized so concurrent first calls share one instance.
     */
    public static synchronized FileDownloadManager getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new FileDownloadManager();
        return instance;
    }
}
