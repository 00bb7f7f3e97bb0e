/*
 * Table-of-contents entry with title, nesting level, order and document id, plus top and bottom
 * offsets.
 */
package com.wellarix.epubreader.model;

public class MagazineTOCItem{

    /**
     * Offsets start at 0 and are not set by the constructor.
     */
    public int offsetTop = 0;
    public int offsetBottom = 0;
    public String title;
    public int level;
    public int order;
    public String documentId;

    public MagazineTOCItem(String title, int level, int order, String documentId) {
        this.title = title;
        this.level = level;
        this.order = order;
        this.documentId = documentId;
    }
}
