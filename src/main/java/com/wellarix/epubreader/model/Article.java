/*
 * Plain data holder for one magazine article, filled through the long constructor or by setting
 * its public fields directly. It compares two update stamps to tell whether a newer version
 * exists. It turns the `audio` field, a JSON object string, into a list of `MagazineAudio`
 * entries. It also offers a helper that reduces an HTML string to its visible text.
 */
package com.wellarix.epubreader.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class Article {
    public int id;
    public String articleId;
    public String alternativeTitle;
    public String audio;
    public String audioDuration;
    public String author;
    public String content;
    public int downloaded;
    public int free;
    public String header;
    public int magazine;
    public String magazineDescription;
    public String magazineName;
    public int magazineOrder;
    public String magazineThumb;
    public String publishedAt;
    public int read;
    public String subtitle;
    public String thumbnail;
    public String title;
    public String updatedAt;
    public String currentUpdatedAt;
    public String url;

    /**
     * Returns true only when both `currentUpdatedAt` and `updatedAt` are set and differ. If either
     * is null it returns false, so a missing stamp never signals an update.
     */
    public Boolean canUpdate() {
        if (this.currentUpdatedAt != null && this.updatedAt != null) {
            return !this.currentUpdatedAt.equals(this.updatedAt);
        }
        return false;
    }

    public Article(String articleId, String alternativeTitle, String audio, String audioDuration, String author, String content,
                   int downloaded, int free, String header, int magazine, String magazineDescription, String magazineName,
                   int magazineOrder, String magazineThumb, String publishedAt, int read, String subtitle, String thumbnail,
                   String title, String updatedAt, String currentUpdatedAt, String url) {

        this.articleId = articleId;
        this.alternativeTitle = alternativeTitle;
        this.audio = audio;
        this.audioDuration = audioDuration;
        this.author = author;
        this.content = content;
        this.downloaded = downloaded;
        this.free = free;
        this.header = header;
        this.magazine = magazine;
        this.magazineDescription = magazineDescription;
        this.magazineName = magazineName;
        this.magazineOrder = magazineOrder;
        this.magazineThumb = magazineThumb;
        this.publishedAt = publishedAt;
        this.read = read;
        this.subtitle = subtitle;
        this.thumbnail = thumbnail;
        this.title = title;
        this.updatedAt = updatedAt;
        this.currentUpdatedAt = currentUpdatedAt;
        this.url = url;
    }

    public Article() {

    }

    /**
     * Builds a new list on each call by reading `audio` as a JSON object whose keys map to objects
     * with `audio` and `label` strings. Each key becomes the entry's name, `audio` its source and
     * `label` its title. On a JSONException the stack trace is printed and any entries added
     * before the failure are still returned.
     */
    public List<MagazineAudio> getAudioFileList() {
        List<MagazineAudio> audioFileList = new ArrayList<>();
        // A null value or the literal empty-array text "[]" yields an empty list without parsing.
        if (this.audio != null && !this.audio.equals("[]")) {
            try {
                JSONObject jsonObject = new JSONObject(this.audio);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject audioData = jsonObject.getJSONObject(key);
                    String audio = audioData.getString("audio");
                    String title = audioData.getString("label");
                    audioFileList.add(new MagazineAudio(key, audio, title));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return audioFileList;
    }

    /**
     * Uses no instance state. It returns null for null input; otherwise it returns Jsoup's text of
     * the parsed document, so "<p>Hi <b>there</b></p>" gives "Hi there".
     */
    public String htmlToText(String string) {
        if (string == null) {
            return null;
        }
        return Jsoup.parse(string).text();
    }
}
