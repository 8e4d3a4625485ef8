/*
 * Forwards only the code and XML constructors, so it plays and measures exactly as VideoView does.
 */
package com.fenrinor.dianju.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
