/*
 * Adds only the code and XML constructors, so it draws exactly as a plain ImageView does.
 */
package com.fenrinor.dianju.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The avatar on the mine tab. */
public class CircleImageView extends ImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
