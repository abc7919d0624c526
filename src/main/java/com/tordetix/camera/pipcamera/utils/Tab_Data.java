/*
 * A Serializable holder for one sticker tab. The setters fill its folder name and pack path, and
 * its sticker list starts as an empty ArrayList, so a new tab can be filled through getStickerpath
 * without a set call.
 */
package com.tordetix.camera.pipcamera.utils;

import java.io.Serializable;
import java.util.ArrayList;

/** One sticker tab: its folder name, its pack folder ("0" for an asset folder) and its stickers. */
public class Tab_Data implements Serializable {
    private String foldername;
    private String tabpath;
    private ArrayList<String> stickerpath = new ArrayList<>();

    public void setFoldername(String foldername) {
        this.foldername = foldername;
    }

    public void setTabpath(String tabpath) {
        this.tabpath = tabpath;
    }

    /**
     * Returns the held list itself, so adding to it changes this tab.
     */
    public ArrayList<String> getStickerpath() {
        return stickerpath;
    }

    public void setStickerpath(ArrayList<String> stickerpath) {
        this.stickerpath = stickerpath;
    }
}
