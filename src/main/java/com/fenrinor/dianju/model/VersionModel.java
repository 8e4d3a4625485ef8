/*
 * Serializable holder of four String fields; version_no is a String, so comparing versions needs
 * parsing.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class VersionModel implements Serializable {
    public String version_id;
    public String aliyun_path;
    public String type;
    public String version_no;
}
