// Stand-in for the support library's DrawerLayout (android.support.v4.widget), not served in r7:
// main content plus start/end drawers that open over it and close off-screen.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class DrawerLayout extends ViewGroup {

  public interface DrawerListener {
    void onDrawerSlide(View drawerView, float slideOffset);
    void onDrawerOpened(View drawerView);
    void onDrawerClosed(View drawerView);
    void onDrawerStateChanged(int newState);
  }

  public static class LayoutParams extends ViewGroup.MarginLayoutParams {
    public int gravity = Gravity.NO_GRAVITY;
    boolean open;

    public LayoutParams(Context c, AttributeSet attrs) {
      super(c, attrs);
      TypedArray a = c.obtainStyledAttributes(attrs, new int[] {android.R.attr.layout_gravity});
      gravity = a.getInt(0, Gravity.NO_GRAVITY);
      a.recycle();
    }

    public LayoutParams(int width, int height) {
      super(width, height);
    }

    public LayoutParams(ViewGroup.LayoutParams source) {
      super(source);
      if (source instanceof LayoutParams) gravity = ((LayoutParams) source).gravity;
    }
  }

  private DrawerListener listener;
  private Drawable shadowLeft, shadowRight;

  public DrawerLayout(Context context) {
    this(context, null);
  }

  public DrawerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setDrawerShadow(int shadowRes, int gravity) {
    Drawable d = getResources().getDrawable(shadowRes, null);
    if (side(gravity) == Gravity.LEFT) shadowLeft = d; else shadowRight = d;
    invalidate();
  }

  public void setDrawerListener(DrawerListener l) {
    listener = l;
  }

  public void closeDrawer(View drawer) {
    setOpen(drawer, false);
  }

  public void closeDrawers() {
    for (int i = 0; i < getChildCount(); i++) if (isDrawer(getChildAt(i))) setOpen(getChildAt(i), false);
  }

  public void openDrawer(int gravity) {
    setOpen(find(gravity), true);
  }

  public void closeDrawer(int gravity) {
    setOpen(find(gravity), false);
  }

  public boolean isDrawerOpen(int gravity) {
    View d = find(gravity);
    return d != null && ((LayoutParams) d.getLayoutParams()).open;
  }

  private int side(int gravity) {
    return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
  }

  private boolean isDrawer(View child) {
    int s = side(((LayoutParams) child.getLayoutParams()).gravity);
    return s == Gravity.LEFT || s == Gravity.RIGHT;
  }

  private View find(int gravity) {
    int s = side(gravity);
    for (int i = 0; i < getChildCount(); i++) {
      View c = getChildAt(i);
      if (isDrawer(c) && side(((LayoutParams) c.getLayoutParams()).gravity) == s) return c;
    }
    return null;
  }

  /**
   * Opens or closes the drawer at once, with one slide call at 0 or 1 and state 0, unlike the
   * support library, which animates the drawer and also reports dragging and settling states on
   * the way.
   */
  private void setOpen(View drawer, boolean open) {
    // A gravity with no drawer or a view that is not a drawer is ignored silently here, while the
    // support library's openDrawer, closeDrawer(int) and closeDrawer(View) throw
    // IllegalArgumentException.
    if (drawer == null || !isDrawer(drawer)) return;
    LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
    if (lp.open == open) return;
    lp.open = open;
    drawer.setVisibility(open ? VISIBLE : INVISIBLE);
    requestLayout();
    invalidate();
    if (listener != null) {
      listener.onDrawerSlide(drawer, open ? 1f : 0f);
      if (open) listener.onDrawerOpened(drawer); else listener.onDrawerClosed(drawer);
      listener.onDrawerStateChanged(0);
    }
  }

  private View openDrawer() {
    for (int i = getChildCount() - 1; i >= 0; i--) {
      View c = getChildAt(i);
      if (isDrawer(c) && ((LayoutParams) c.getLayoutParams()).open) return c;
    }
    return null;
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
    setMeasuredDimension(w, h);
    int exactH = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
    for (int i = 0; i < getChildCount(); i++) {
      View c = getChildAt(i);
      if (c.getVisibility() == GONE) continue;
      int cw = isDrawer(c) ? getChildMeasureSpec(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0, c.getLayoutParams().width)
          : MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
      c.measure(cw, exactH);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int w = r - l, h = b - t;
    for (int i = 0; i < getChildCount(); i++) {
      View c = getChildAt(i);
      if (c.getVisibility() == GONE) continue;
      int cw = c.getMeasuredWidth();
      if (!isDrawer(c)) {
        c.layout(0, 0, w, h);
        continue;
      }
      LayoutParams lp = (LayoutParams) c.getLayoutParams();
      c.setVisibility(lp.open ? VISIBLE : INVISIBLE);
      int left = side(lp.gravity) == Gravity.LEFT ? (lp.open ? 0 : -cw) : (lp.open ? w - cw : w);
      c.layout(left, 0, left + cw, h);
    }
  }

  @Override
  protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    boolean more = super.drawChild(canvas, child, drawingTime);
    if (isDrawer(child) && ((LayoutParams) child.getLayoutParams()).open) {
      boolean left = side(((LayoutParams) child.getLayoutParams()).gravity) == Gravity.LEFT;
      Drawable s = left ? shadowLeft : shadowRight;
      if (s != null) {
        int sw = s.getIntrinsicWidth() > 0 ? s.getIntrinsicWidth() : (int) (8 * getResources().getDisplayMetrics().density);
        int x = left ? child.getRight() : child.getLeft() - sw;
        s.setBounds(x, child.getTop(), x + sw, child.getBottom());
        s.draw(canvas);
      }
    }
    return more;
  }

  /** A touch on the content while a drawer is open closes the drawers. */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    View d = openDrawer();
    if (d == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
    return ev.getX() < d.getLeft() || ev.getX() >= d.getRight();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (openDrawer() == null) return false;
    if (ev.getActionMasked() == MotionEvent.ACTION_UP) closeDrawers();
    return true;
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    return p instanceof LayoutParams;
  }

  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LayoutParams(getContext(), attrs);
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return new LayoutParams(p);
  }
}
