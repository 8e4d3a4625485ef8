// Stand-in for com.amap.api.col.gesture.j, obfuscated internals of the AMap map view: the served
// 3dmap jar does not hold it, and it belongs to a map renderer that is not rebuilt here. It only
// gives j$13 and j$14 the members they call; nothing here draws or finds POIs.
package com.amap.api.col.gesture;

import android.os.Handler;
import android.view.MotionEvent;

import com.amap.api.maps.model.Poi;

class j {
    Object B;
    Handler i;

    static void access$9900(j outer) {
    }

    static Poi access$7400(j outer, int x, int y) {
        return null;
    }

    static void access$7600(j outer, MotionEvent event) {
    }
}
