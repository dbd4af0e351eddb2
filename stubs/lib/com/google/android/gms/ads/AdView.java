// Stand-in for the Google Mobile Ads banner (com.google.android.gms.ads.AdView): a plain offline placeholder band.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private AdRequest request;

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setTextAlign(Paint.Align.CENTER);
  }

  /** No network: the placeholder is shown once a request is loaded. */
  public void loadAd(AdRequest request) {
    // Nothing is fetched. The Mobile Ads AdView requests an ad over the network, while this one
    // only draws a grey "Ad" band.
    this.request = request;
    invalidate();
  }

  public void resume() {
    invalidate();
  }

  public void pause() {
  }

  public void destroy() {
    request = null;
    invalidate();
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    setMeasuredDimension(MeasureSpec.getSize(widthSpec), (int) (50 * getResources().getDisplayMetrics().density));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (request == null) return;
    canvas.drawColor(Color.LTGRAY);
    paint.setColor(Color.DKGRAY);
    paint.setTextSize(getHeight() / 2f);
    canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.65f, paint);
  }
}
