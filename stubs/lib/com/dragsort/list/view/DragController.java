// Stand-in for the drag-sort library's controller under its com.dragsort.list.view names: the com.b.a.a.a_2 controller.
package com.dragsort.list.view;

import com.b.a.a.a_2;
import com.b.a.a.d;

public class DragController extends a_2 {

  public DragController(d list) {
    super(list);
  }

  public void enableDrag() {
    c();
  }

  public void setSortEnabled(boolean enabled) {
    a(enabled);
  }

  public void applyDragStartMode() {
    a();
  }

  public void setSwipeEnabled(boolean enabled) {
    b(enabled);
  }

  public void setBackgroundColor(int color) {
    b(color);
  }

  public void applyRemoveMode() {
    b();
  }
}
