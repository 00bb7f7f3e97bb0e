/*
 * Builds a product record from one JSON object, with every key optional and each field starting at
 * an empty or default value. Byte sizes are turned into whole-megabyte labels, numeric ids sent as
 * strings are parsed to ints, and the `download_url` array is flattened into one delimited string.
 * A JSONException stops parsing quietly, leaving the remaining fields at their defaults.
 */
package com.wellarix.epubreader.model;

import com.wellarix.epubreader.Constants;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductVO {
    public int productId = 0;
    /**
     * Both update stamps start at `Constants.defaultBookUpdateTime` so they have a value even when
     * the JSON omits them.
     */
    public String updateAt = Constants.defaultBookUpdateTime;
    public String bookTitle = "";
    public String transcriptFileSize = "";
    public String id = "";
    public String shortDescription = "";
    public String fileSize = "";
    public String orderNumber = "";
    public String transcriptUpdateAt= Constants.defaultBookUpdateTime ;
    public int orderId= 0 ;
    public String audioDuration = "";
    public String downloadUrl = "";
    public String status = "none";
    public String name;
    public String cover = "";
    public String transcriptFileUrl = "";
    public int isFree = 0 ;



    public ProductVO(JSONObject object) {
        try {
            if(object.has("product_id"))
                this.productId = Integer.parseInt(object.getString("product_id"));
            if(object.has("updated_at_android"))
                this.updateAt = object.getString("updated_at_android");
            if(object.has("title"))
                this.bookTitle = object.getString("title");
            // JSON null is skipped explicitly, since `getInt` on a null value would fail and end
            // parsing early.
            if(object.has("file_size_no_audio") && !object.isNull("file_size_no_audio")) {
                // Integer division truncates: 5500000 bytes / 1048576 gives 5, shown as "5 MB";
                // anything under 1 MB shows "0 MB".
                int textSizeInMB = object.getInt("file_size_no_audio") / (1024*1024);
                // `Locale.US` keeps the digits ASCII whatever the device locale is.
                this.transcriptFileSize = String.format(Locale.US,"%d MB", textSizeInMB);
            }
            if(object.has("file_size") && !object.isNull("file_size")) {
                int sizeInMB = object.getInt("file_size") / (1024*1024);
                this.fileSize = String.format(Locale.US,"%d MB", sizeInMB);
            }
            if(object.has("id"))
                this.id = object.getString("id");
            if(object.has("isFree") && object.getBoolean("isFree"))
                this.isFree = 1;
            if(object.has("short_description"))
                this.shortDescription = object.getString("short_description");
            if(object.has("order_number"))
                this.orderNumber = object.getString("order_number");
            if(object.has("updated_at_android_no_audio"))
                this.transcriptUpdateAt = object.getString("updated_at_android_no_audio");
            if(object.has("order_id"))
                this.orderId = Integer.parseInt(object.getString("order_id"));
            if(object.has("audio_duration"))
                this.audioDuration = object.getString("audio_duration");
            if(object.has("download_url")) {
                JSONArray downloadUrlJSONArray = object.getJSONArray("download_url");
                // Joins the array entries with "|:|" between them, so ["a","b"] becomes "a|:|b".
                // An empty array leaves `downloadUrl` as "".
                for (int i = 0; i < downloadUrlJSONArray.length(); i++) {
                    if (i == 0)
                        this.downloadUrl = this.downloadUrl.concat(downloadUrlJSONArray.getString(i));
                    else
                        this.downloadUrl = this.downloadUrl.concat("|:|").concat(downloadUrlJSONArray.getString(i));
                }
            }
            if(object.has("status"))
                this.status = object.getString("status");
            if(object.has("cover"))
                this.cover = object.getString("cover");
            if(object.has("files_without_audio_url"))
                this.transcriptFileUrl = object.getString("files_without_audio_url");
        } catch (JSONException e) {
        }

    }



    /**
     * Requires `id` to hold a decimal integer string; the default "" cannot be parsed.
     */
    public int getIdAsInt() {
        return Integer.parseInt(this.id);
    }


}
