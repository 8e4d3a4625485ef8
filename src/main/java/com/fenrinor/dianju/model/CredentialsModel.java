/*
 * Serializable holder of four public String fields with capitalised names; no behaviour.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class CredentialsModel implements Serializable {
    public String SecurityToken;
    public String Expiration;
    public String AccessKeySecret;
    public String AccessKeyId;
}
