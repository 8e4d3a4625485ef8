/*
 * Holds one article detail record as public mutable fields, including nested BrandModel and
 * RecommendModel lists; it has no behaviour and is Serializable so it can be passed through a
 * Bundle or Intent.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;
import java.util.List;

public class ArtDetailsModel implements Serializable {
    public String news_id;
    public String title;
    public String content;
    public String type;
    public String a_cover0;
    public String num_shared;
    public String num_visit_real;
    public String a_cover1;
    public String a_cover2;
    public String num_visit_set;
    public String v_cover_url;
    public String a_abst;
    public String save;
    public List<BrandModel> brands;
    public String a_content;
    public String video_src;
    public String a_author;
    public String create_at;
    public String set_keywords;
    public String v_aliyun_vid;
    public List<RecommendModel> refs;
}
