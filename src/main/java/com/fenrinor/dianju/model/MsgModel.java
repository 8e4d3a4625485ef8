/*
 * Public-field data holder with nested BrandModel and ReplyModel lists; unlike its sibling models
 * it is not Serializable, so it cannot be a Serializable Bundle extra.
 */
package com.fenrinor.dianju.model;

import java.util.List;

public class MsgModel {
    public List<BrandModel> brands;
    public String type;
    public String news_id;
    public String a_cover2;
    public List<ReplyModel> reply;
    public String a_cover0;
    public String a_cover1;
    public String user_avatar;
    public String comment_id;
    public String content;
    public String video_src;
    public String reply_content;
    public String title;
    public String create_at;
    public String v_aliyun_vid;
    public String nickname;
}
