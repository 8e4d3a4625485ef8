/*
 * Serializable element type of VideoInfo.PlayInfoList, holding five public String fields.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class PlayInfoModel implements Serializable {
    public String JobId;
    public String Heigh;
    public String Duration;
    public String PlayURL;
    public String Width;
}
