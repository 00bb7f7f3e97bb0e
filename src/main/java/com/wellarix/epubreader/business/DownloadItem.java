package com.wellarix.epubreader.business;

/**
 * The state of the one book FileDownloadManager is downloading, handed to its listener on every
 * change.
 */
public class DownloadItem {
    public int bookId;
    private DownloadState state = DownloadState.NONE;
    private int progress = 0;
    private DownloadError error = DownloadError.NONE;

    public DownloadItem(int bookId) {
        this.bookId = bookId;
    }

    public int getBookId() {
        return bookId;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setError(DownloadError error) {
        this.error = error;
    }
}
