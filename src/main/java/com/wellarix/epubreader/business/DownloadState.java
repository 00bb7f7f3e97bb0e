/*
 * Stages a book download and its extraction pass through, from STARTING to EXTRACTED, FAILED or
 * CANCELLED.
 */
package com.wellarix.epubreader.business;

public enum DownloadState {
    STARTING,
    NONE,
    DOWNLOADING,
    EXTRACTING,
    COMPLETED,
    FAILED,
    EXTRACTED,
    RESUMING,
    CANCELLING,
    CANCELLED;

}
