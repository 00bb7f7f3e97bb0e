/*
 * Callback through which one file download reports its state, percentage and error.
 */
package com.wellarix.epubreader.business;

public interface MagazineFileDownloaderListener {
    void updateState(DownloadState state, int progress, DownloadError error);
}
