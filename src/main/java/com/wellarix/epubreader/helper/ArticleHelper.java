/*
 * Collects image URLs from an article's HTML. jsoup parses article.content, each img element is
 * visited, and URLs from three attributes are appended in the order found. extractUrls handles the
 * srcset case by pulling each URL out of the comma-separated candidate list.
 */
package com.wellarix.epubreader.helper;

import com.wellarix.epubreader.model.Article;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArticleHelper {
    public static List<String> getArticleImages(Article article) {
        List<String> images = new ArrayList<>();
        // jsoup builds a full document even from a fragment, so select finds img tags anywhere in
        // the content.
        Document doc = Jsoup.parse(article.content);
        Elements elements = doc.select("img");

        for (Element element : elements) {
            String img = element.attr("src");

            // attr returns an empty string when the attribute is absent, so the contains check
            // also skips missing attributes. The same URL found in several attributes is added
            // each time.
            if (img.contains("http")) {
                images.add(img);
            }

            String lazy = element.attr("data-splide-lazy");
            if (lazy.contains("http")) {
                images.add(lazy);
            }

            String srcset = element.attr("srcSet");
            if (srcset.contains("http")) {

                List<String> urls = extractUrls(srcset);

                for (String u : urls) {
                    if (u.contains("http")) {
                        images.add(u);
                    }
                }
            }
        }

        return images;
    }

    private static List<String> extractUrls(String input) {
         List<String> result = new ArrayList<>();

        // The character class excludes spaces and commas, so each match ends at the width or
        // density descriptor that follows the URL.
        String regex = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+\\-=\\\\\\.&]*)";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        while(m.find()) {
            result.add(input.substring(m.start(0),m.end(0)));
        }
        return result;
    }
}
