/*
 * Serializable record that pairs a media location string with a kind code, which starts as the
 * unknown kind.
 */
package com.dallalix.platform2mc.ui.UploadInfo;

import java.io.Serializable;

public class MultiMediaFile implements Serializable {
    public String uri;
    public int type;

    public static int TYPE_UNKNOWN = -1;
    public static int TYPE_IMAGE = 0;
    public static int TYPE_VIDEO = 1;

    public MultiMediaFile() {
        type = TYPE_UNKNOWN;
    }
}
