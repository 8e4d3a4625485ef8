/*
 * Serializable holder of three String fields, the same names as UserAccount minus user_id.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class UserInfoModel implements Serializable {
    public String nickname;
    public String avatar;
    public String mobile;
}
