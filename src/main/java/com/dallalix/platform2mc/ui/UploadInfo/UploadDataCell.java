/*
 * Serializable upload entry holding a description, media files and tags, all starting empty;
 * addUri appends one MultiMediaFile built from the given location and kind.
 */
package com.dallalix.platform2mc.ui.UploadInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadDataCell implements Serializable {
    public String mDescription;
    public ArrayList<MultiMediaFile> mMediaData;
    public ArrayList<String> mTags;
    public UploadDataCell() {
        mDescription = "";
        mMediaData = new ArrayList<MultiMediaFile>();
        mTags = new ArrayList<String>();
    }

    public void addUri(String uri, int type) {
        MultiMediaFile mmf = new MultiMediaFile();
        mmf.uri = uri;
        mmf.type = type;
        mMediaData.add(mmf);
    }
}
