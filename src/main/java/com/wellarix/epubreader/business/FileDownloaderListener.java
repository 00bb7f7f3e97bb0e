/*
 * Callback through which FileDownloader reports each state change with a percentage and error
 * code.
 */
package com.wellarix.epubreader.business;

import com.wellarix.epubreader.model.Book;

public interface FileDownloaderListener {
    void updateState(Book book, DownloadState state, int progress, DownloadError error);
}
