/*
 * Serializable aggregate of a PlayInfoModel list, one VideoMetaModel and two String fields, all
 * public and mutable.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;
import java.util.List;

public class VideoInfo implements Serializable {
    public List<PlayInfoModel> PlayInfoList;
    public VideoMetaModel VideoMeta;
    public String PlayAuth;
    public String RequestId;
}
