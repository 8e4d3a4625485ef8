/*
 * Runnable that looks up a POI at a touch event's coordinates, truncated to int, and either sends
 * it to the outer instance's handler or passes the event to j.access$7600.
 */
package com.amap.api.col.gesture;

import android.os.Message;
import android.view.MotionEvent;

import com.amap.api.maps.model.Poi;

final class j$14
implements Runnable {
  final j outer;
  final MotionEvent event;

  j$14(j outer, MotionEvent motionEvent) {
    this.outer = outer;
    this.event = motionEvent;
  }

  @Override
  public final void run() {
    try {
      Message message = Message.obtain();
      Poi poi = j.access$7400(this.outer, (int)this.event.getX(), (int)this.event.getY());
      // A POI found at the point is only sent while field B is non-null; otherwise the event goes
      // to j.access$7600.
      if (this.outer.B != null) {
        if (poi != null) {
          // Hand the POI found at the touch point to the handler.
          message.what = 20;
          message.obj = poi;
          this.outer.i.sendMessage(message);
          return;
        }
        j.access$7600(this.outer, this.event);
        return;
      }
      j.access$7600(this.outer, this.event);
      return;
    }
    catch (Throwable throwable) {
      throwable.printStackTrace();
      return;
    }
  }
}
