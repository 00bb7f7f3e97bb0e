/*
 * Gathers every remote asset an article needs and downloads them one at a time with
 * MagazineFileDownloader, each finished file starting the next. The assets are the fixed
 * stylesheet and script paths, audio sources, cover, thumbnail and image URLs found in the article
 * HTML. The class is a process-wide singleton whose article, assetList and assetIndex hold the
 * state of a single run, so downloadFiles should not be called again before onComplete or onError
 * arrives. When the last asset completes, the article is marked downloaded and saved through
 * DatabaseHandler. A failed or cancelled asset ends the chain and reports onError.
 */
package com.wellarix.epubreader.business;

import android.util.Log;

import com.wellarix.epubreader.Constants;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.model.Article;
import com.wellarix.epubreader.model.ArticleAsset;
import com.wellarix.epubreader.model.MagazineAudio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MagazineDownloader {
    public Article article;
    List<ArticleAsset> assetList;
    /**
     * Paths appended to Constants.kBaseUrl and stored in the article folder root, not in audio or
     * img.
     */
    String[] staticUrls = {
            "/app/assets/css/ft-magazines-app.css",
            "/app/assets/css/splide-sea-green.min.css",
            "/app/assets/js/splide.min.js",
            "/app/assets/js/splide-init.js"
    };
    String dirName;
    /**
     * assetIndex is the position in assetList of the asset now downloading; totalAsset is the list
     * size fixed before the first download.
     */
    int assetIndex = 0;
    int totalAsset = 0;
    private static MagazineDownloader instance = null;
    private MagazineDownloaderListener listener;

    public void setListener(MagazineDownloaderListener listener) {
        this.listener = listener;
    }

    private MagazineDownloader() {
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized MagazineDownloader getInstance() {

        if (instance != null) {
            return instance;
        }
        instance = new MagazineDownloader();
        return instance;
    }


    /**
     * filePath is the article folder without a trailing slash; "/audio/" and "/img/" subfolders
     * are created beneath it.
     */
    public void downloadFiles(String filePath, Article article) {
        this.dirName = filePath;
        this.article = article;
        this.dirChecker(filePath + "/audio/");
        this.dirChecker(filePath + "/img/");
        // Resets the state left by an earlier run before the new list is built.
        this.assetIndex = 0;
        this.assetList = new ArrayList<>();

        // add css/ js
        for (String url : this.staticUrls) {
            ArticleAsset staticAsset = new ArticleAsset("html", Constants.kBaseUrl + url);
            this.assetList.add(staticAsset);
        }

        for (MagazineAudio audioData : article.getAudioFileList()) {
            // Only sources containing "http" are fetched; relative paths are left for the reader
            // to resolve.
            if (audioData.source.contains("http")) {
                ArticleAsset audioAsset = new ArticleAsset("audio", audioData.source);
                this.assetList.add(audioAsset);
            }
        }

        this.parseImages(article);
        this.totalAsset = this.assetList.size();
        // finish directly
        if (this.totalAsset == 0) {
            this.article = null;
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        this.downloadFile();
    }

    /**
     * Runs after each asset completes. assetIndex + 1 equal to totalAsset means the finished asset
     * was the last: with 6 assets, finishing index 5 gives 6 == 6.
     */
    void checkProgress() {
        // A null article means the run already ended, so late callbacks do nothing.
        if (article == null) {
            return;
        }
        if (assetIndex + 1 == this.totalAsset) {
            // complete
            article.downloaded = 1;
            // Records that the stored files match the article's current updatedAt.
            article.currentUpdatedAt = article.updatedAt;
            DatabaseHandler.getInstance().updateArticle(article);
            this.article = null;
            if (listener != null) {
                listener.onComplete();
            }
        } else {
            assetIndex++;
            this.downloadFile();
        }
    }

    public void downloadFile() {
        // A fresh downloader per asset, since an AsyncTask can execute only once.
        MagazineFileDownloader downloader = new MagazineFileDownloader();
        ArticleAsset asset = assetList.get(this.assetIndex);
        // Assets of type "html" go to the folder root; audio and images go to their subfolders.
        downloader.targetDir = this.dirName + "/";
        if (asset.type == "audio") {
            downloader.targetDir = this.dirName + "/audio/";
        } else if (asset.type == "img") {
            downloader.targetDir = this.dirName + "/img/";
        }
        // DOWNLOADING updates are ignored; only COMPLETED advances the chain, while CANCELLED or
        // FAILED clears the article and stops it.
        downloader.setListener((state, progress, error) -> {
            Log.d("File -> French Today", asset.src);
            if (state == DownloadState.COMPLETED) {
                this.checkProgress();
            }
            if (state == DownloadState.CANCELLED || state == DownloadState.FAILED) {
                this.article = null;
                if (listener != null) {
                    listener.onError();
                }
            }
        });
        downloader.execute(asset.src);
    }

    public void parseImages(Article article) {
        // Cover and thumbnail take the same "http" check as inline images: an empty, missing or
        // relative one is left as it is.
        if (article.header != null && article.header.contains("http")) {
            ArticleAsset coverAsset = new ArticleAsset("img", article.header);
            this.assetList.add(coverAsset);
        }
        if (article.thumbnail != null && article.thumbnail.contains("http")) {
            ArticleAsset thumbAsset = new ArticleAsset("img", article.thumbnail);
            this.assetList.add(thumbAsset);
        }
        // URLs are not deduplicated, so an image listed twice is fetched twice into the same file
        // name.
        Document doc = Jsoup.parse(article.content);
        Elements imgList = doc.select("img");
        for (Element imgElement : imgList) {
            String src = imgElement.attr("src");
            if (src.contains("http")) {
                ArticleAsset imgAsset = new ArticleAsset("img", src);
                this.assetList.add(imgAsset);
            }

            String datasrc = imgElement.attr("data-splide-lazy");
            if (datasrc.contains("http")) {
                ArticleAsset imgAsset = new ArticleAsset("img", datasrc);
                this.assetList.add(imgAsset);
            }

            // A srcset holds several URL and width pairs, so it is split into single URLs before
            // queueing.
            String srcSet = imgElement.attr("srcSet");
            if (srcSet.contains("http")) {
                List<String> urls = extractUrls(srcSet);
                for (String url : urls) {
                    if (url.contains("http")) {
                        ArticleAsset imgAsset = new ArticleAsset("img", url);
                        this.assetList.add(imgAsset);
                    }
                }
            }
        }
    }

    public static List<String> extractUrls(String input) {
        List<String> result = new ArrayList<String>();
        String regex = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+\\-=\\\\\\.&]*)";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        while (m.find()) {
            result.add(input.substring(m.start(0), m.end(0)));
        }

        return result;
    }


    /**
     * The path is used as given, with no base directory prepended.
     */
    private void dirChecker(String dir) {
        File f = new File(dir);

        if (!f.isDirectory()) {
            boolean dirMade = f.mkdirs();
            if (dirMade) {
                Log.d("French Today", "Created new dir");
            }
        }
    }

    public interface MagazineDownloaderListener {
        void onComplete();
        void onError();
    }
}
