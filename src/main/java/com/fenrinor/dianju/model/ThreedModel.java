/*
 * Serializable holder of six String fields; expires_in is a String and needs parsing before
 * arithmetic.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class ThreedModel implements Serializable {
    public String refresh_token;
    public String unionid;
    public String openid;
    public String access_token;
    public String expires_in;
    public String scope;
}
