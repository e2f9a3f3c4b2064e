package com.ixvivik.qihua.components.imageselector.entry;

/**
 * One picture of the phone, by its file path.
 */
public class Image {

    private String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
