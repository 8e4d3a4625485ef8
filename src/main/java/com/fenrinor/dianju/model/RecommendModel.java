/*
 * Serializable element type of ArtDetailsModel.refs, holding five public String fields and no
 * behaviour.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class RecommendModel implements Serializable {
    public String news_id;
    public String title;
    public String type;
    public String v_aliyun_vid;
    public String video_src;
}
