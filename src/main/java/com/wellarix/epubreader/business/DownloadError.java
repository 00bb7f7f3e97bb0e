/*
 * Outcomes of a book download; NONE means it succeeded.
 */
package com.wellarix.epubreader.business;

public enum DownloadError {
    NONE,
    WRONG_DOWNLOAD_URL,
    DOWNLOAD_TARGET_UNAVAILABLE,
    NO_DISK_SPACE,
    CONNECTION_ERROR,
    NOT_FOUND,
    SERVER_ERROR,
}
