/*
 * Groups articles under one magazine with its title, description, thumbnail, read flag and sort
 * order.
 */
package com.wellarix.epubreader.model;

import java.util.ArrayList;
import java.util.List;

public class Magazine {
    public int id;
    public String title;
    public String description;
    public String thumb;
    public int read;
    public int order;
    public List<Article> articles;

    public Magazine(int id, String title, String description, String thumb, int read, int order) {
        // The list starts empty and mutable, so articles can be appended right after construction.
        this.articles = new ArrayList<>();
        this.id = id;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
        this.read = read;
        this.order = order;
    }
}
