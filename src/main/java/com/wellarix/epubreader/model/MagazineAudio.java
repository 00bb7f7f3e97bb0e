/*
 * One named audio track of an article: key name, source string and display title.
 */
package com.wellarix.epubreader.model;

public class MagazineAudio {
    public String name;
    public String source;
    public String title;

    public MagazineAudio(String name, String source, String title) {
        this.name = name;
        this.source = source;
        this.title = title;
    }
}
