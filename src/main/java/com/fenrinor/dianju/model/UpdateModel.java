/*
 * Serializable holder of ten public String fields that repeats a subset of ArtDetailsModel's
 * names, without its counters, brands or refs lists.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class UpdateModel implements Serializable {
    public String a_cover0;
    public String a_cover1;
    public String a_cover2;
    public String content;
    public String type;
    public String v_cover_url;
    public String title;
    public String create_at;
    public String v_aliyun_vid;
    public String news_id;
}
