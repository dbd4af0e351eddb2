// Stand-in for the TokenAutoComplete library's TokenCompleteTextView (com.tokenautocomplete): text ended by a split
// char becomes an object through defaultObject, shown as the picture of getViewForObject in place of its text.
package com.tokenautocomplete;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public abstract class TokenCompleteTextView extends MultiAutoCompleteTextView {

  /** A token's picture over its text; the token goes when its text is edited. */
  private static final class TokenSpan extends ImageSpan {
    final Object token;
    final String text;

    TokenSpan(BitmapDrawable d, Object token, String text) {
      super(d);
      this.token = token;
      this.text = text;
    }
  }

  private char[] splitChars = {','};
  private boolean editing;

  public TokenCompleteTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (editing) return;
        editing = true;
        for (TokenSpan t : spans(s)) {
          int a = s.getSpanStart(t), b = s.getSpanEnd(t);
          if (!s.subSequence(a, b).toString().equals(t.text)) {
            s.removeSpan(t);
            s.delete(a, b);
          }
        }
        int from = pendingStart(s), last = -1;
        for (int i = from; i < s.length(); i++) if (isSplit(s.charAt(i))) last = i;
        if (last >= 0) {
          String typed = s.subSequence(from, last + 1).toString();
          s.delete(from, last + 1);
          for (String piece : split(typed)) insertToken(s, defaultObject(piece));
        }
        editing = false;
      }
    });
  }

  protected abstract View getViewForObject(Object object);

  protected abstract Object defaultObject(String text);

  public void setSplitChar(char[] chars) {
    splitChars = chars.clone();
  }

  public void addTag(Object object) {
    editing = true;
    insertToken(getText(), object);
    editing = false;
  }

  /** The tokens, then the text still being typed turned into objects. */
  public List<Object> getTags() {
    Editable s = getText();
    List<Object> tags = new ArrayList<>();
    for (TokenSpan t : spans(s)) tags.add(t.token);
    for (String piece : split(s.subSequence(pendingStart(s), s.length()).toString())) tags.add(defaultObject(piece));
    return tags;
  }

  private boolean isSplit(char c) {
    for (char s : splitChars) if (s == c) return true;
    return false;
  }

  private List<String> split(String text) {
    List<String> pieces = new ArrayList<>();
    StringBuilder b = new StringBuilder();
    for (char c : (text + splitChars[0]).toCharArray()) {
      if (!isSplit(c)) b.append(c);
      else if (b.length() > 0) {
        pieces.add(b.toString());
        b.setLength(0);
      }
    }
    return pieces;
  }

  private TokenSpan[] spans(Spanned s) {
    TokenSpan[] spans = s.getSpans(0, s.length(), TokenSpan.class);
    Arrays.sort(spans, Comparator.comparingInt(s::getSpanStart));
    return spans;
  }

  private int pendingStart(Spanned s) {
    int end = 0;
    for (TokenSpan t : spans(s)) end = Math.max(end, s.getSpanEnd(t));
    return end;
  }

  /** Puts the token after the others, as its text plus a split char under the view's picture. */
  private void insertToken(Editable s, Object object) {
    View v = getViewForObject(object);
    v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    // The view is drawn into a bitmap once, so later changes to it never show; the library's spans
    // draw the view each time.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(bitmap));
    BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
    d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    String text = object + String.valueOf(splitChars[0]);
    int at = pendingStart(s);
    s.insert(at, text);
    s.setSpan(new TokenSpan(d, object, text), at, at + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }
}
