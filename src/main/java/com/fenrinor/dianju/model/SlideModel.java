/*
 * Serializable holder of nine public String fields; status and delete_at stay raw Strings with no
 * parsing here.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class SlideModel implements Serializable {
    public String news_title;
    public String slideshow_id;
    public String title;
    public String file_path;
    public String create_at;
    public String delete_at;
    public String news_id;
    public String status;
    public String link;
}
