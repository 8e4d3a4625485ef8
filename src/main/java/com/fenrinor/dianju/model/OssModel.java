/*
 * Serializable holder pairing a nested CredentialsModel with three String fields; no behaviour.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class OssModel implements Serializable {
    public CredentialsModel Credentials;
    public String bucket;
    public String RequestId;
    public String endpoint;
}
