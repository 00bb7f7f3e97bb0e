/*
 * Sidebar row that wraps an epublib `TOCReference` with an id, scroll positions and flags for
 * audio, skipping and story-mode titles.
 */
package com.wellarix.epubreader.model;

import nl.siegmann.epublib.domain.TOCReference;

public class SideBarItem {
    /**
     * Both scroll positions start at 0. `hasAudio` defaults to true, unlike the other flags.
     */
    public int scrollTop = 0;
    public int scrollTopOriginal = 0;
    public TOCReference tocReference;
    public int id;
    public boolean hasAudio = true;
    public boolean skip = false;
    public boolean story = false;
    public String normalTitle = "";
    public String storyTitle = "";

    public SideBarItem(TOCReference tocReference, int id) {
        this.tocReference = tocReference;
        this.id = id;
    }


}
