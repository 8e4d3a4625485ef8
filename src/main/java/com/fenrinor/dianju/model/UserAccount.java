/*
 * Serializable holder of four public String fields; no behaviour.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class UserAccount implements Serializable {
    public String nickname;
    public String mobile;
    public String user_id;
    public String avatar;
}
