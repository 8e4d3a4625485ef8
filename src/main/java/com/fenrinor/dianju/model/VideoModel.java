/*
 * Serializable holder of nine public String fields; its visit counters are Strings, unlike the
 * ints in ArtModel.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class VideoModel implements Serializable {
    public String news_id;
    public String num_visit_set;
    public String num_visit_real;
    public String save;
    public String video_src;
    public String title;
    public String create_at;
    public String v_aliyun_vid;
    public String v_cover_url;
}
