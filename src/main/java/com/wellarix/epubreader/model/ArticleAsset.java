/*
 * Pairs an asset's type with its source string.
 */
package com.wellarix.epubreader.model;

public class ArticleAsset {
    public String type;
    public String src;

    public ArticleAsset(String type, String src) {
        this.type = type;
        this.src = src;
    }
}
