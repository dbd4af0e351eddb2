// Stand-in for the drag-sort ListView library (com.dragsort.list.view): a ListView whose rows are dragged to a new
// place (drop listener) or swiped away sideways (remove listener).
package com.dragsort.list.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

  private final Paint paint = new Paint();
  private DragController controller;
  private boolean dragEnabled;
  private ScrollProfile scrollProfile;
  private DropListener dropListener;
  private RemoveListener removeListener;
  private int from = INVALID_POSITION;
  private Bitmap floatRow;
  private int floatOffset, touchY;

  /** Scrolls while the dragged row is near the top or bottom edge, at the profile's speed (px per ms). */
  private final Runnable scroller = new Runnable() {
    @Override
    public void run() {
      if (floatRow == null) return;
      int zone = getHeight() / 6;
      float depth = touchY < zone ? zone - touchY : touchY > getHeight() - zone ? touchY - (getHeight() - zone) : 0;
      if (depth > 0 && zone > 0 && scrollProfile != null) {
        int dy = (int) Math.min(scrollProfile.getSpeed(Math.min(1f, depth / zone)) * 16, getHeight());
        scrollListBy(touchY < zone ? -dy : dy);
      }
      postDelayed(this, 16);
    }
  };

  public DragSortListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setAlpha(200);
  }

  public void setDragController(DragController controller) {
    this.controller = controller;
  }

  public void enableDragging() {
    dragEnabled = true;
  }

  public void setScrollProfile(ScrollProfile profile) {
    scrollProfile = profile;
  }

  public void setDropListener(DropListener listener) {
    dropListener = listener;
  }

  public void setRemoveListener(RemoveListener listener) {
    removeListener = listener;
  }

  private View row(int position) {
    return getChildAt(position - getFirstVisiblePosition());
  }

  /** Lifts the row at position as a floating copy drawn over the list in the controller's colour. */
  boolean startDrag(int position, int y) {
    View row = position == INVALID_POSITION ? null : row(position);
    if (!dragEnabled || row == null) return false;
    floatRow = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(floatRow);
    if (controller != null) c.drawColor(controller.color);
    row.draw(c);
    from = position;
    floatOffset = y - row.getTop();
    touchY = y;
    post(scroller);
    invalidate();
    return true;
  }

  void dragTo(int y) {
    touchY = y;
    invalidate();
  }

  void stopDrag() {
    floatRow = null;
    removeCallbacks(scroller);
    invalidate();
  }

  /** Drops the dragged row at the row under y (the first or last visible one above or below the rows). */
  void drop(int y) {
    int to = pointToPosition(getWidth() / 2, y);
    if (to == INVALID_POSITION) to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
    to = Math.max(0, Math.min(to, getCount() - 1));
    stopDrag();
    if (dropListener != null) dropListener.drop(from, to);
  }

  void swipe(int position, float dx) {
    View row = row(position);
    if (row != null) row.setTranslationX(dx);
  }

  /** A swipe past a third of the width removes the row. */
  void endSwipe(int position, float dx) {
    View row = row(position);
    if (row != null) row.setTranslationX(0);
    if (Math.abs(dx) > getWidth() / 3f && removeListener != null) removeListener.remove(position);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    if (floatRow != null) canvas.drawBitmap(floatRow, 0, touchY - floatOffset, paint);
  }
}
