/*
 * Serializable holder of five capitalised String fields, nested in VideoInfo as VideoMeta.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class VideoMetaModel implements Serializable {
    public String VideoId;
    public String Status;
    public String Title;
    public String Duration;
    public String CoverURL;
}
