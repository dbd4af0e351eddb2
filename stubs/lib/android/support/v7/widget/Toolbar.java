// Stand-in for the appcompat Toolbar (android.support.v7.widget), not served: only handed to the drawer toggle.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

/**
 * This extends View here, while the appcompat Toolbar is a ViewGroup.
 */
public class Toolbar extends View {

  public Toolbar(Context context) {
    super(context);
  }

  /** A no-arg call whose result is unused: no effect here. */
  public void l() {
  }
}
