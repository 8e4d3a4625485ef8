/*
 * Runnable that, when run, calls j.access$9900 on the captured j instance.
 */
package com.amap.api.col.gesture;

final class j$13
implements Runnable {
  final j outer;

  j$13(j outer) {
    this.outer = outer;
  }

  @Override
  public final void run() {
    j.access$9900(this.outer);
  }
}
