/*
 * Fetches one article by id from the service with a POST, sending either a login token built from
 * the stored email and password or a free-access flag. The JSON reply is searched for the entry
 * with the same article id, whose fields are copied onto the locally stored Article and optionally
 * saved back. The result or an error message goes to the optional listener. isBusy allows one
 * request at a time and is cleared on every reply, error and parse-failure path.
 */
package com.wellarix.epubreader.business;

import android.content.Context;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.wellarix.epubreader.Constants;
import com.wellarix.epubreader.EpubReaderApplication;
import com.wellarix.epubreader.R;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.model.Article;
import com.wellarix.epubreader.model.MagazineParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleApi {
    private MagazineApiListener listener;
    private Context context;
    /**
     * Set when a request starts and cleared when it finishes; while set, getArticle returns
     * without any callback.
     */
    public boolean isBusy = false;

    public ArticleApi(Context context){
        this.context = context;
    }

    String userPassword() {
        // Missing preferences give an empty string, which getParams treats as signed out.
        return this.context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("password", "");
    }

    String userEmail() {
        return this.context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("email", "");
    }

    public void setMagazineApiListener(MagazineApiListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the request parameters: a login token, or the free flag
     */
    private Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Both values must be non-empty; if either is missing the request goes out as free access.
        if( !userEmail().equals("") && !userPassword().equals("") ){
            // email and password are set
            String loginString = userEmail() + ":" + userPassword();

            params.put("token",
                    Base64.encodeToString(loginString.getBytes(StandardCharsets.UTF_8), 0));
        } else {
            params.put("free", "1");
        }
        return params;
    }

    public void getArticle(String id, Boolean update) {

        // A second call while one is in flight is dropped silently, so the listener hears only
        // about the first.
        if(this.isBusy){
            return;
        }
        this.isBusy = true;

        Map<String, String> params = getParams();

        // The id travels in the query string as pid; the token or free flag goes in the POST body.
        String urlJsonObj = Constants.kBaseUrl + "/service/service.php?pid=" + id;

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                urlJsonObj, params, (JSONObject response) -> {
            try {

                MagazineParser parser;
                // Any non-zero errorCode is reported as wrong sign-in credentials.
                if (response.getInt("errorCode") != 0) {

                    if (this.listener != null) {
                        this.listener.onError(this.context.getResources().getString(R.string.sign_in_wrong_credentials));
                    }

                    this.isBusy = false;
                    return;
                }

                Article article = null;

                if (response.has("magazines")) {
                    JSONArray magazineArray = response.getJSONArray("magazines");
                    // A reply with "magazines" but no "magazine_containers" throws JSONException
                    // here, handled by the catch below.
                    JSONObject containers = response.getJSONObject("magazine_containers");
                    for (int j = 0, size = magazineArray.length(); j < size; j++) {

                        JSONObject obj = magazineArray.getJSONObject(j);
                        parser = new MagazineParser(obj, containers);

                        // The first entry with a matching article id wins; if none matches, or the
                        // article is not stored locally, articleLoaded receives null.
                        if(parser.articleId.equals(id)){
                            article = this.addMagazine(parser, update);
                            break;
                        }
                    }

                    if (this.listener != null) {
                        this.listener.articleLoaded(article);
                    }

                } else {

                    if (this.listener != null) {
                        this.listener.onError("An unknown error occurred. Please try again later.");
                    }
                }

                this.isBusy = false;
            } catch (JSONException e) {
                e.printStackTrace();
                this.isBusy = false;

                if (this.listener != null) {
                    this.listener.onError("An unknown error occurred. Please try again later.");
                }
            }
        }, error -> {

            error.printStackTrace();

            this.isBusy = false;

            if (this.listener != null) {
                this.listener.onError("An unknown error occurred. Please try again later.");
            }
        });

        // Each attempt may take up to 50 seconds, with Volley's default retry count and backoff.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        EpubReaderApplication.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * Returns null without saving when the article id has no stored row; otherwise overwrites the
     * stored article's fields with the parsed ones, mapping description to subtitle.
     */
    Article addMagazine(MagazineParser magazine, Boolean update) {

        Article article = null;

        List<Article> articles = DatabaseHandler.getInstance().getArticle(magazine.articleId);
        if (articles.isEmpty()) {
            return null;
        }

        article = articles.get(0);
        article.thumbnail = magazine.thumbnail;
        article.url = magazine.url;
        article.title = magazine.title;
        article.subtitle = magazine.description;
        article.alternativeTitle = magazine.alternativeTitle;
        article.author = magazine.author;
        article.audio = magazine.audio;
        article.content = magazine.content;
        article.audioDuration = magazine.audioDuration;
        article.magazine = magazine.magazine;
        article.magazineOrder = magazine.magazineOrder;
        article.magazineName = magazine.magazineName;
        article.magazineDescription = magazine.magazineDescription;
        article.magazineThumb = magazine.magazineThumb;

        article.articleId = magazine.articleId;
        article.header = magazine.header;
        article.publishedAt = magazine.publishedAt;
        article.updatedAt =  magazine.updatedAt;

        // When update is false, the merged values exist only in the returned object and the
        // database is left unchanged.
        if (update) {
            DatabaseHandler.getInstance().updateArticle(article);
        }

        return article;
    }

    public interface MagazineApiListener {
        /**
         * May be passed null when the article was not found.
         */
        void articleLoaded(Article article);

        void onError(String message);
    }

}
