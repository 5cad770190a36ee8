/*
 * A Scroller whose two startScroll calls replace any requested duration with the stored one, so
 * every scroll it starts lasts 200 milliseconds.
 */
package com.application.filemanager.custom.appbackup;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/*Scroller that always scrolls with a fixed duration*/
public class FixedDurationScroller extends Scroller {
  /**
   * Set once in the constructor; no method changes it.
   */
  private int mDuration;

  public FixedDurationScroller(Context context, Interpolator interpolator) {
    super(context, interpolator);
    this.mDuration = 200;
  }

  public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    super.startScroll(startX, startY, dx, dy, this.mDuration);
  }

  public void startScroll(int startX, int startY, int dx, int dy) {
    super.startScroll(startX, startY, dx, dy, this.mDuration);
  }

}
