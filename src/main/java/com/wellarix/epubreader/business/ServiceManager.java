/*
 * Syncs the user's audiobooks and magazine articles from a remote service into the local database,
 * and keeps the login credentials in shared preferences. refreshBooks and doSingIn check isBusy
 * and then call getOrders, which posts either a free flag or a Base64 "email:password" token
 * through the Volley queue. The response handler stores the audio config and the credentials, then
 * passes each product to addBook and each article to addMagazine, and removeArticles deletes
 * stored articles the response did not list. userBooks and userMagazines are rebuilt for each
 * request and collect the ids seen. Every exit path of the handlers clears isBusy, and results go
 * to a single ServiceManagerListener.
 */
package com.wellarix.epubreader.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.wellarix.epubreader.Constants;
import com.wellarix.epubreader.EpubReaderApplication;
import com.wellarix.epubreader.R;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.model.Article;
import com.wellarix.epubreader.model.Book;
import com.wellarix.epubreader.model.MagazineParser;
import com.wellarix.epubreader.model.ProductVO;
import com.wellarix.epubreader.utils.EpubFileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceManager {
    /**
     * Set from the start of a request until its response or error handler returns; refreshBooks,
     * doSingIn and getMagazines return at once while it is true, so only one request is in flight
     * at a time.
     */
    public boolean isBusy = false;
    /**
     * True when a token was sent; only then are the credentials saved and onLogin called after a
     * successful response.
     */
    boolean signIn;

    /**
     * When true, error messages and onNoResult are not sent to the listener; an empty audiobook
     * list then falls through to the magazine step instead of returning early.
     */
    private boolean isSilentRefresh = false;
    private Context context;
    /**
     * Ids listed by the latest response; removeArticles treats userMagazines as the set of
     * articles to keep.
     */
    private Set<String> userBooks, userMagazines;
    private ServiceManagerListener listener;
    public ServiceManager(Context context) {
        this.context = context;
        this.listener = null;
    }

    /**
     * Writes to the default shared preferences, not to the "Preferences" file that the credential
     * accessors use; with no context nothing is stored.
     */
    public void lastRefresh(long millis) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPrefs.putLong("lastRefresh", millis);
        sharedPrefs.apply();
    }

    /**
     * The no-argument form reads and the one-argument form writes the "Preferences" file; without
     * a context reads return "" and writes do nothing, and an empty email or password makes the
     * request anonymous.
     */
    public String userEmail() {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPrefs = context.getSharedPreferences("Preferences", context.MODE_PRIVATE);
        return sharedPrefs.getString("email", "");
    }

    public void userEmail(String email) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("Preferences",context.MODE_PRIVATE).edit();
        sharedPrefs.putString("email", email);
        sharedPrefs.apply();
    }

    public String userPassword() {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPrefs = context.getSharedPreferences("Preferences",context.MODE_PRIVATE);
        return sharedPrefs.getString("password", "");
    }

    public void userPassword(String password) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("Preferences",context.MODE_PRIVATE).edit();
        sharedPrefs.putString("password", password);
        sharedPrefs.apply();
    }

    /**
     * Returns -1 when no id has been stored yet or there is no context.
     */
    public int userId() {
        if (context == null) {
            return -1;
        }
        SharedPreferences sharedPrefs = context.getSharedPreferences("Preferences",context.MODE_PRIVATE);
        return sharedPrefs.getInt("userId", -1);
    }

    public void userId(int userId) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("Preferences",context.MODE_PRIVATE).edit();
        sharedPrefs.putInt("userId", userId);
        sharedPrefs.apply();
    }

    /**
     * Receives strings of the form "kind:value" built by getOrders from the response config.
     */
    public void setAudioTypes(Set<String> audioTypes) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("Preferences",context.MODE_PRIVATE).edit();
        sharedPrefs.putStringSet("audioTypes", audioTypes);
        sharedPrefs.apply();
    }

    public void setServiceManagerListener(ServiceManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Re-queries with the stored credentials; the flag decides whether failures and empty results
     * reach the listener for this request.
     */
    public void refreshBooks(boolean silentRefresh) {
        if (isBusy || context == null) {
            return;
        }

        isBusy = true;
        isSilentRefresh = silentRefresh;
        try {
            // getBytes with a charset name declares the checked UnsupportedEncodingException, so
            // it has to be caught here.
            getOrders(userEmail(), userPassword());
        } catch (UnsupportedEncodingException ignored) {
        }
    }

    /**
     * Uses the credentials passed in rather than the stored ones; they are saved only after the
     * server answers with errorCode 0. isSilentRefresh is not changed here.
     */
    public void doSingIn(String email, String password) {
        if (isBusy) {
            return;
        }

        isBusy = true;
        try {
            getOrders(email, password);
        } catch (UnsupportedEncodingException ignored) {
        }
    }

    private Map<String, String> getParams(){
        Map<String, String> params = new HashMap<>();

        if (userEmail().equals("") || userPassword().equals("")) {
            params.put("free", "1");
        } else {
            String creds = String.format("%s:%s", userEmail(), userPassword());
            String auth = Base64.encodeToString(creds.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            signIn = true;
            params.put("token", auth);
        }
        return params;
    }


    public void getOrders(String userEmail, String userPassword) throws UnsupportedEncodingException {

        // Reset first, so a flag left over from an earlier request cannot trigger saving
        // credentials or onLogin.
        signIn = false;


        // New sets for each request, so ids from an earlier response never count as listed.
        userBooks = new HashSet<>();
        userMagazines = new HashSet<>();

        Map<String, String> params = new HashMap<>();

        if (userEmail.equals("") || userPassword.equals("")) {
            signIn = false;
            params.put("free", "1");
        } else {
            String creds = String.format("%s:%s", userEmail, userPassword);
            String auth = Base64.encodeToString(creds.getBytes("UTF-8"), Base64.DEFAULT);
            signIn = true;
            params.put("token", auth);
        }

        String url = Constants.kBaseUrl + "/service/service.php";

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, url, params,
                response -> {
                    try {
                        // A non-zero errorCode is reported as wrong credentials, and nothing in
                        // the database is touched.
                        if (response.getInt("errorCode") != 0) {
                            if (!isSilentRefresh && listener!=null){
                                listener.onLoginError(context.getResources().getString(R.string.sign_in_wrong_credentials));}
                            isBusy = false;
                            isSilentRefresh = false;
                            return;
                        }
                        // All three keys must be present; a missing one makes getString throw,
                        // which leads to the generic error path. For example, "slower" = "x" is
                        // stored as "slow:x".
                        if (response.has("config")){
                            JSONObject config = response.getJSONObject("config");
                            if (config.has("audioTypes")){
                                JSONObject audioTypes = config.getJSONObject("audioTypes");
                                String normal = audioTypes.getString("normal");
                                String slower = audioTypes.getString("slower");
                                String street = audioTypes.getString("street");
                                Set<String>set = new HashSet<>();
                                set.add(String.format(Locale.US,"normal:%s",normal));
                                set.add(String.format(Locale.US,"slow:%s",slower));
                                set.add(String.format(Locale.US,"street:%s",street));
                                setAudioTypes(set);
                            }
                        }
                        // Credentials are persisted only at this point, after the server has
                        // accepted them.
                        if (signIn) {
                            userEmail(userEmail);
                            userPassword(userPassword);
                        }

                        // Stores the server's user id when one is sent; otherwise the old value
                        // stays.
                        if (response.has("userId")) {
                            userId(response.getInt("userId"));
                        }
                        // "audiobooks" is required; if it is absent getJSONArray throws and the
                        // generic error is reported.
                        JSONArray products = response.getJSONArray("audiobooks");
                        int count = products.length();
                        // On a visible refresh an empty list ends processing with onNoResult, so
                        // magazines are neither synced nor pruned and onLoaded is not called; a
                        // silent refresh continues.
                        if (count == 0 && !isSilentRefresh) {
                            if (listener != null) {
                                listener.onNoResult();
                            }
                            isBusy = false;
                            isSilentRefresh = false;
                            return;
                        }
                        // Each product is either stored or updated, or, if it has a non-access
                        // status, removed with its files.
                        for (int k = 0; k < count; k++) {
                            JSONObject product = products.getJSONObject(k);
                            ProductVO item = new ProductVO(product);
                            addBook(item);
                        }

                        // The "magazine_containers" object is also required once "magazines"
                        // exists. Pruning and the lastRefresh timestamp happen only in this
                        // branch, after every article has been added to userMagazines.
                        if (response.has("magazines")) {
                            JSONArray magazines = response.getJSONArray("magazines");
                            JSONObject magazine_containers = response.getJSONObject("magazine_containers");
                            count = magazines.length();
                            for (int k = 0; k < count; k++) {
                                JSONObject magazine = magazines.getJSONObject(k);
                                MagazineParser item = new MagazineParser(magazine, magazine_containers);
                                //set data to local database
                                addMagazine(item);
                            }
                            removeArticles();
                            long current = System.currentTimeMillis();
                            lastRefresh(current);
                        }


                        // notify the delegate
                        if (listener != null) {
                            // onLoaded is called before onLogin, so the listener has the data by
                            // the time login completes.
                            listener.onLoaded(userBooks, userMagazines);
                        }
                        // notify the result
                        if (signIn && listener != null) {
                            listener.onLogin();
                        }

                    } catch (JSONException e) {
                        // A malformed response clears the busy state and, unless the refresh is
                        // silent, reports a generic error.
                        e.printStackTrace();
                        isBusy = false;
                        if (!isSilentRefresh && listener != null) {
                            listener.onLoginError("An unknown error occurred. Please try again later.");
                        }
                        isSilentRefresh = false;
                        return;
                    }
                    // The success path clears both flags so that the next refresh can start.
                    isBusy = false;
                    isSilentRefresh = false;
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure or timeout ends the request the same way as malformed
                        // JSON.
                        error.printStackTrace();
                        isBusy = false;
                        if (!isSilentRefresh && listener != null) {
                            listener.onLoginError("An unknown error occurred. Please try again later.");
                        }
                        isSilentRefresh = false;
                    }
                });
        // With a 50000 ms timeout, one retry and a backoff multiplier of 1.0, the retry also waits
        // 50 s, so a silent server can hold isBusy for about 100 s.
        int socketTimeout = 50000;// 50 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,1,1.0f);
        jsonObjReq.setRetryPolicy(policy);

        // Adding request to request queue
        EpubReaderApplication.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");

    }

    /**
     * Only the statuses "mobile-access" and "completed" grant access; any other status, for
     * example a refund, goes to refundBook. Books are looked up by id and by productId written as
     * a decimal string, for example 17 becomes "17".
     */
    void addBook(ProductVO vo) {
        if (!vo.status.equals("mobile-access") && !vo.status.equals("completed")) {
            refundBook(vo);
            return;
        }

        // now add this book
        List<Book> currentBook = DatabaseHandler.getInstance().getBooks(vo.id, String.format(Locale.US, "%d", vo.productId));
        if (currentBook.isEmpty()) {
            // For a new book, the stored and current update times get the same server values
            // (updateAt twice and transcriptUpdateAt twice).
            Book book = new Book(vo.orderNumber,
                    vo.productId,
                    vo.getIdAsInt(),
                    vo.bookTitle,
                    vo.shortDescription,
                    vo.audioDuration,
                    vo.downloadUrl,
                    vo.isFree,
                    vo.updateAt,
                    vo.transcriptFileUrl,
                    vo.transcriptUpdateAt,
                    vo.fileSize,
                    vo.transcriptFileSize,
                    vo.updateAt,
                    vo.transcriptUpdateAt,
                    vo.cover);
            // addBook's return value is only logged; the id is added to userBooks whatever the
            // result.
            Log.d("French", "add book status " + DatabaseHandler.getInstance().addBook(book));
            userBooks.add(vo.id);
        } else {
            Book book = currentBook.get(0);
            // An existing book keeps its stored updatedAt, which is filled with the default only
            // when it is null, while currentUpdatedAt takes the server value, so the two can
            // differ after a refresh.
            if (book.updatedAt == null) {
                book.updatedAt = Constants.defaultBookUpdateTime;
            }
            book.currentUpdatedAt = vo.updateAt;
            book.currentUpdatedAtText = vo.transcriptUpdateAt;
            book.cover = vo.cover;
            book.downloadUrl = vo.downloadUrl;
            book.description = vo.shortDescription;
            book.title = vo.bookTitle;
            // The image field is cleared on each update; the cover URL is taken from the server.
            book.image = "";
            book.audioDuration = vo.audioDuration;
            book.textDownloadUrl = vo.transcriptFileUrl;
            book.textFileSize = vo.transcriptFileSize;
            book.fileSize = vo.fileSize;

            DatabaseHandler.getInstance().update(book);

            userBooks.add(vo.id);
        }
    }

    /**
     * The lookup also matches orderNumber, so only the row for this order is removed. For bookId
     * 42 the directory is the external files dir plus kFilePath plus "42/"; it is deleted
     * recursively before the database row.
     */
    void refundBook(ProductVO vo) {
        List<Book> currentBook = DatabaseHandler.getInstance().getBooks(vo.id, String.format(Locale.US, "%d", vo.productId), vo.orderNumber);
        if (!currentBook.isEmpty()) {
            Book book = currentBook.get(0);

            String path = context.getExternalFilesDir(null).toString() + Constants.kFilePath + String.format(Locale.US, "%d/", book.bookId);

            File file = new File(path);

            if (file.exists() && file.isDirectory()) {

                EpubFileUtils.deleteRecursive(file);
            }
            DatabaseHandler.getInstance().deleteBook(book);
        }
    }


    /**
     * Rebuilds only userMagazines, so onLoaded receives the userBooks from the last getOrders.
     * isSilentRefresh is ignored here, and errors always reach the listener.
     */
    @SuppressWarnings("unused")
    public void getMagazines() {

        if (isBusy) {
            return;
        }
        isBusy = true;
        userMagazines = new HashSet<>();
        // Uses the stored credentials through getParams, which also sets signIn when a token is
        // sent.
        Map<String, String> params = getParams();
        String url = Constants.kBaseUrl + "/service/service.php?type=magazine";

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, url, params,
                response -> {
                    try {
                        // Same errorCode rule as getOrders: any non-zero value is reported as
                        // wrong credentials.
                        if (response.getInt("errorCode") != 0) {
                            if (listener!=null){
                                listener.onLoginError(context.getResources().getString(R.string.sign_in_wrong_credentials));
                            }
                            isBusy = false;
                            return;
                        }

                        // When "magazines" is missing, nothing is pruned and lastRefresh is not
                        // updated, but onLoaded still runs.
                        if (response.has("magazines")) {
                            JSONArray magazines = response.getJSONArray("magazines");
                            JSONObject magazine_containers = response.getJSONObject("magazine_containers");
                            final int count = magazines.length();


                            for (int k = 0; k < count; k++) {
                                JSONObject magazine = magazines.getJSONObject(k);
                                MagazineParser item = new MagazineParser(magazine, magazine_containers);
                                //set data to local database
                                addMagazine(item);

                            }
                            // now delete old magazine.
                            removeArticles();

                            long current = System.currentTimeMillis();
                            lastRefresh(current);
                        }


                        // notify the delegate
                        if (listener != null) {
                            listener.onLoaded(userBooks, userMagazines);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        isBusy = false;
                        if (listener != null) {
                            listener.onLoginError("An unknown error occurred. Please try again later.");
                        }
                        return;
                    }
                    isBusy = false;
                },
                error -> {
                    error.printStackTrace();
                    isBusy = false;
                    if (listener != null) {
                        listener.onLoginError("An unknown error occurred. Please try again later.");
                    }
                });
        // Same timeout and single-retry policy as getOrders.
        int socketTimeout = 50000;// 50 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjReq.setRetryPolicy(policy);

        // Adding request to request queue
        EpubReaderApplication.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * Articles are matched by articleId alone; for a new article, updatedAt fills both the stored
     * and the current update time, and two numeric fields start at 0.
     */
    void addMagazine(MagazineParser parser) {
        List<Article> currentArticle = DatabaseHandler.getInstance().getArticle(parser.articleId);
        if (currentArticle.isEmpty()) {
            Article article = new Article(parser.articleId,
                    parser.alternativeTitle,
                    parser.audio,
                    parser.audioDuration,
                    parser.author,
                    parser.content,
                    0,
                    parser.free,
                    parser.header,
                    parser.magazine,
                    parser.magazineDescription,
                    parser.magazineName,
                    parser.magazineOrder,
                    parser.magazineThumb,
                    parser.publishedAt,
                    0,
                    parser.description,
                    parser.thumbnail,
                    parser.title,
                    parser.updatedAt,
                    parser.updatedAt,
                    parser.url);

            Log.d("French", "add article status " + DatabaseHandler.getInstance().addArticle(article));
            userMagazines.add(article.articleId);
        } else {
            // An existing row is updated field by field, which keeps local columns such as
            // downloaded.
            Article article = currentArticle.get(0);
            article.thumbnail = parser.thumbnail;
            article.url = parser.url;
            article.title = parser.title;
            article.subtitle = parser.description;
            article.alternativeTitle = parser.alternativeTitle;
            article.author = parser.author;
            article.audioDuration = parser.audioDuration;
            article.magazine = parser.magazine;
            article.magazineOrder = parser.magazineOrder;
            article.magazineName = parser.magazineName;
            article.magazineDescription = parser.magazineDescription;
            article.magazineThumb = parser.magazineThumb;
            article.articleId = parser.articleId;
            article.header = parser.header;
            article.publishedAt = parser.publishedAt;
            article.updatedAt = parser.updatedAt;
            // currentUpdatedAt moves forward only for articles that are not downloaded; a
            // downloaded one keeps its old value while updatedAt advances.
            if (article.downloaded == 0) {
                article.currentUpdatedAt = parser.updatedAt;
            }
            DatabaseHandler.getInstance().updateArticle(article);

            // Added even when unchanged, so removeArticles keeps it.
            userMagazines.add(article.articleId);
        }
    }

    /**
     * Deletes every stored article whose id is missing from userMagazines; if the response listed
     * no magazines, all stored articles are removed. Must run only after the whole magazine list
     * has been passed to addMagazine.
     */
    void removeArticles() {
        List<Article> cArticles = DatabaseHandler.getInstance().getArticles();
        for (int k = 0; k < cArticles.size(); k++) {
            Article article = cArticles.get(k);
            if (!userMagazines.contains(article.articleId)) {
                DatabaseHandler.getInstance().deleteArticle(article);
            }
        }
    }

    /**
     * Callbacks run from the Volley response handlers; onLoginError also carries generic network
     * and parse failures, not only wrong credentials.
     */
    public interface ServiceManagerListener {
        void onLoaded(Set<String> userBooks, Set<String> userMagazines);

        void onLoginError(String error);

        void onNoResult();

        void onLogin();
    }
}
