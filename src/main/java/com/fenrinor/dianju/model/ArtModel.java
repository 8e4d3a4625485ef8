/*
 * Holds one article list entry as public mutable fields with a nested BrandModel list;
 * Serializable, no behaviour.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;
import java.util.List;

public class ArtModel implements Serializable {
    public List<BrandModel> brands;
    public String video_src;
    public String a_author;
    /**
     * Visit counters are ints here but Strings in ArtDetailsModel, so copying between them needs
     * parsing.
     */
    public int num_visit_real;
    public String a_cover2;
    public String a_cover0;
    public String create_at;
    public String layout;
    public String num_shared;
    public String v_aliyun_vid;
    public String type;
    public String title;
    public int num_visit_set;
    public String a_cover1;
    public String news_id;
    public String v_cover_url;
    public String num_comm;
    public String num_save;
}
