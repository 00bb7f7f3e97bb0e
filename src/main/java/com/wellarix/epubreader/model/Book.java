/*
 * Record for a downloadable book with separate audio and text-only packages. Each package has an
 * "updated" stamp and a "current" stamp, and the `canUpdate` methods compare these. The int
 * helpers parse the stamps as integers, falling back to `Constants.defaultBookUpdateTime` when a
 * stamp is null or empty. Download status, resumability and progress live in mutable fields
 * alongside the metadata.
 */
package com.wellarix.epubreader.model;

import com.wellarix.epubreader.Constants;
import com.wellarix.epubreader.business.DownloadState;

import org.json.JSONObject;

public class Book {
    public String orderId;
    public String title;
    public String size;
    public String image;
    public String cover;
    public String description;
    public String audioDuration;
    public String downloadUrl;
    public int id;
    public int bookId;
    public int downloaded;
    public int free;
    public int bundleId;

    public String updatedAt;
    public String textUpdatedAt;
    public String fileSize;
    public String textDownloadUrl;
    public String textFileSize;
    public String currentUpdatedAt;
    public String currentUpdatedAtText;
    /**
     * Starts at NONE, with `progress` at 0 and `canResume` false, for every new instance,
     * including one made by the long constructor.
     */
    public DownloadState downloadState = DownloadState.NONE;
    public JSONObject jsonData;
    public boolean canResume = false;
    public int progress = 0;


    /**
     * Text-package counterpart of `canUpdate`: true only when `currentUpdatedAtText` and
     * `textUpdatedAt` are both present and not equal.
     */
    public Boolean canUpdateText() {
        if (this.currentUpdatedAtText != null && this.textUpdatedAt != null) {
            return !this.currentUpdatedAtText.equals(this.textUpdatedAt);
        }

        return false;
    }

    public Boolean canUpdate() {
        if (this.currentUpdatedAt != null && this.updatedAt != null) {
            return !this.currentUpdatedAt.equals(this.updatedAt);
        }
        return false;
    }

    /**
     * Null or empty stamps fall back to parsing `Constants.defaultBookUpdateTime`, so callers
     * always get an int. A non-empty stamp must be a decimal integer string for `Integer.parseInt`
     * to succeed.
     */
    public int updatedAtIntValue() {
        if(this.updatedAt == null || this.updatedAt.equals(""))
            return Integer.parseInt(Constants.defaultBookUpdateTime);
        return Integer.parseInt(this.updatedAt);
    }

    public int textUpdatedAtIntValue() {
        if(this.textUpdatedAt == null || this.textUpdatedAt.equals(""))
            return Integer.parseInt(Constants.defaultBookUpdateTime);
        return Integer.parseInt(this.textUpdatedAt);
    }

    public int currentUpdatedAtIntValue() {
        if(this.currentUpdatedAt == null || this.currentUpdatedAt.equals(""))
            return Integer.parseInt(Constants.defaultBookUpdateTime);
        return Integer.parseInt(this.currentUpdatedAt);
    }

    public int currentTextUpdatedAtIntValue() {
        if(this.currentUpdatedAtText == null || this.currentUpdatedAtText.equals(""))
            return Integer.parseInt(Constants.defaultBookUpdateTime);
        return Integer.parseInt(this.currentUpdatedAtText);
    }


    /**
     * Assigns only the listed values. `size`, `image`, `id`, `downloaded`, `jsonData` and the
     * download state fields keep their defaults.
     */
    public Book(String orderId, int bundleId, int bookId, String title, String description, String audioDuration, String downloadUrl, int free,
                String updatedAt,
                String textDownloadUrl,
                String textUpdatedAt,
                String fileSize,
                String textFileSize,
                String currentUpdatedAt,
                String currentUpdatedAtText,
                String cover
    ) {

        this.orderId = orderId;
        this.title = title;
        this.description = description;
        this.audioDuration = audioDuration;
        this.downloadUrl = downloadUrl;
        this.bookId = bookId;
        this.free = free;
        this.bundleId = bundleId;

        this.updatedAt = updatedAt;
        this.textUpdatedAt = textUpdatedAt;
        this.fileSize = fileSize;
        this.textDownloadUrl = textDownloadUrl;
        this.textFileSize = textFileSize;
        this.currentUpdatedAt = currentUpdatedAt;
        this.currentUpdatedAtText = currentUpdatedAtText;
        this.cover = cover;
    }

    public Book() {
    }
}
