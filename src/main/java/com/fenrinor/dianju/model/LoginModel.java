/*
 * Serializable holder of six public mutable String fields with no methods or validation.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class LoginModel implements Serializable{
    public String nickName;
    public String loginType;
    public String openid;
    public String phone;
    public String password;
    public String avatar;
}
