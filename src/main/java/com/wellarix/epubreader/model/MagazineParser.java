/*
 * Reads one article's JSON object into public fields, treating each key as optional. A second JSON
 * object supplies magazine details looked up by the article's magazine number. Both date fields
 * start at `Constants.defaultBookUpdateTime`, and the other fields stay null or 0 when their keys
 * are absent.
 */
package com.wellarix.epubreader.model;

import com.wellarix.epubreader.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineParser {


    public String updatedAt = Constants.defaultBookUpdateTime;
    public String publishedAt = Constants.defaultBookUpdateTime;
    public String articleId;
    public String title;
    public String alternativeTitle;
    public String description;
    public String audioDuration;
    public String thumbnail;
    public String header;
    public int free;
    public int magazine;
    public String magazineDescription;
    public String magazineThumb;
    public int magazineOrder;
    public String magazineName;
    public String url;
    public String content;
    public String author;
    public String audio;

    public MagazineParser(JSONObject object, JSONObject magazineInfoJSONObject) {
        // A JSONException from any key ends parsing silently. Fields read before the failing key
        // keep their values and later ones keep their defaults.
        try {
            if (object.has("date_updated"))
                this.updatedAt = object.getString("date_updated");

            if (object.has("date_published"))
                this.publishedAt = object.getString("date_published");

            if (object.has("id"))
                this.articleId = object.getString("id");

            if (object.has("title"))
                this.title = object.getString("title");

            if (object.has("alternative_title")) {
                this.alternativeTitle = object.getString("alternative_title");
            }

            if (object.has("short_description"))
                this.description = object.getString("short_description");

            if (object.has("audio_duration"))
                this.audioDuration = object.getString("audio_duration");

            if (object.has("thumbnail"))
                this.thumbnail = object.getString("thumbnail");

            if (object.has("header"))
                this.header = object.getString("header");

            // `free` becomes 1 only when `isFree` exists and is true; otherwise it stays 0.
            if (object.has("isFree") && object.getBoolean("isFree"))
                this.free = 1;

            // Magazine details are looked up under "mag_" plus the number, so magazine 7 reads
            // "mag_7". `description`, `thumb` and `order` are required in that entry, and `order`
            // is a string parsed to an int.
            if (object.has("magazine")) {
                this.magazine = object.getInt("magazine");
                if (magazineInfoJSONObject.has("mag_" + this.magazine)) {
                    JSONObject magazineObject = magazineInfoJSONObject.getJSONObject("mag_" + this.magazine);
                    this.magazineDescription = magazineObject.getString("description");
                    this.magazineThumb = magazineObject.getString("thumb");
                    this.magazineOrder = Integer.parseInt(magazineObject.getString("order"));
                }
            }

            if (object.has("magazine_name"))
                this.magazineName = object.getString("magazine_name");

            if (object.has("url"))
                this.url = object.getString("url");

            if (object.has("content"))
                this.content = object.getString("content");

            if (object.has("author"))
                this.author = object.getString("author");

            if (object.has("audio")) {
                this.audio = object.getString("audio");
            }

        } catch (JSONException e) {
        }
    }
}
