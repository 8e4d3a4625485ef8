/*
 * Holds one comment as public mutable String fields plus a nested list of ReplyModel entries;
 * Serializable, with no behaviour of its own.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;
import java.util.List;

public class CommentModel implements Serializable {
    public String content;
    public String mobile;
    public String nickname;
    public String comment_id;
    public String user_id;
    public String agree;
    public String create_at;
    public String avatar;
    public String news_id;
    public List<ReplyModel> reply;
}
