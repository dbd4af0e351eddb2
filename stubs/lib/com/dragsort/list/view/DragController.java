// Stand-in for the drag-sort library's controller (com.dragsort.list.view): tells a drag (vertical move on a row)
// from a swipe (sideways move) and hands them to the list; holds the settings and the floating row's colour.
package com.dragsort.list.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

public class DragController implements View.OnTouchListener {

  private final DragSortListView list;
  private final int slop;
  private boolean dragEnabled, sortEnabled, removeEnabled;
  int color;
  /** 1: a drag starts when the finger moves on a row. */
  int dragStartMode;
  /** 0: a row is removed by a swipe. */
  int removeMode;
  private int downX, downY, position = AdapterView.INVALID_POSITION;
  /** 0 none, 1 drag, 2 swipe */
  private int gesture;

  public DragController(DragSortListView list) {
    this.list = list;
    slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
  }

  public void enableDrag() {
    dragEnabled = true;
  }

  public void setSortEnabled(boolean enabled) {
    sortEnabled = enabled;
  }

  public void applyDragStartMode() {
    dragStartMode = 1;
  }

  public void setSwipeEnabled(boolean enabled) {
    removeEnabled = enabled;
  }

  /** floating row colour */
  public void setBackgroundColor(int color) {
    this.color = color;
  }

  public void applyRemoveMode() {
    removeMode = 0;
  }

  @Override
  public boolean onTouch(View v, MotionEvent ev) {
    int x = (int) ev.getX(), y = (int) ev.getY();
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = x;
        downY = y;
        position = list.pointToPosition(x, y);
        gesture = 0;
        return false;
      case MotionEvent.ACTION_MOVE:
        int dx = x - downX, dy = y - downY;
        if (gesture == 0 && position != AdapterView.INVALID_POSITION) {
          if (Math.abs(dy) > slop && Math.abs(dy) >= Math.abs(dx)) {
            if (dragEnabled && sortEnabled && list.startDrag(position, downY)) gesture = 1;
          } else if (Math.abs(dx) > slop && removeEnabled) {
            gesture = 2;
          }
          if (gesture != 0) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            list.onTouchEvent(cancel);
            cancel.recycle();
          }
        }
        if (gesture == 1) list.dragTo(y);
        else if (gesture == 2) list.swipe(position, dx);
        return gesture != 0;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
        if (gesture == 1) {
          if (up) list.drop(y); else list.stopDrag();
        } else if (gesture == 2) {
          list.endSwipe(position, up ? x - downX : 0);
        }
        boolean handled = gesture != 0;
        gesture = 0;
        return handled;
      default:
        return gesture != 0;
    }
  }
}
