// Stand-in for the drag-sort ListView library (com.b.a.a, obfuscated d): a ListView whose rows are dragged to a new
// place (drop listener) or swiped away sideways (remove listener); also answers to the com.dragsort.list.view names.
package com.b.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.dragsort.list.view.DragController;
import com.dragsort.list.view.DropListener;
import com.dragsort.list.view.RemoveListener;
import com.dragsort.list.view.ScrollProfile;

public class d extends ListView {

  private final Paint paint = new Paint();
  private a_2 floatManager;
  private boolean dragEnabled;
  private g scrollProfile;
  private k dropListener;
  private p removeListener;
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
        int dy = (int) Math.min(scrollProfile.a(Math.min(1f, depth / zone)) * 16, getHeight());
        scrollListBy(touchY < zone ? -dy : dy);
      }
      postDelayed(this, 16);
    }
  };

  public d(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setAlpha(200);
  }

  public void setFloatViewManager(a_2 manager) {
    floatManager = manager;
  }

  public void setDragController(DragController controller) {
    setFloatViewManager(controller);
  }

  public void initDragSort() {
    dragEnabled = true;
  }

  public void enableDragging() {
    initDragSort();
  }

  public void setDragScrollProfile(g profile) {
    scrollProfile = profile;
  }

  public void setScrollProfile(final ScrollProfile profile) {
    setDragScrollProfile((g) profile::getSpeed);
  }

  public void setDropListener(k listener) {
    dropListener = listener;
  }

  public void setDropListener(DropListener listener) {
    setDropListener((k) listener::drop);
  }

  public void setRemoveListener(p listener) {
    removeListener = listener;
  }

  public void setRemoveListener(RemoveListener listener) {
    setRemoveListener((p) listener::remove);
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
    if (floatManager != null) c.drawColor(floatManager.color);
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
    if (dropListener != null) dropListener.a(from, to);
  }

  void swipe(int position, float dx) {
    View row = row(position);
    if (row != null) row.setTranslationX(dx);
  }

  /** A swipe past a third of the width removes the row. */
  void endSwipe(int position, float dx) {
    View row = row(position);
    if (row != null) row.setTranslationX(0);
    if (Math.abs(dx) > getWidth() / 3f && removeListener != null) removeListener.a(position);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    if (floatRow != null) canvas.drawBitmap(floatRow, 0, touchY - floatOffset, paint);
  }
}
