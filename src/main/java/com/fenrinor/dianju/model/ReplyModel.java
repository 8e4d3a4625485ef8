/*
 * Serializable element of the reply lists in CommentModel and MsgModel; four String fields.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class ReplyModel implements Serializable {
    public String nickname;
    public String create_at;
    public String avatar;
    public String content;
}
