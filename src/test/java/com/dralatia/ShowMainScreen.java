/*
 * Launches MainActivity, waits until its song list fills, then prints the action bar title, each
 * entry of the drawer's first group, every song row and the player queue size. It then draws the
 * whole window into a bitmap and writes it out as a PNG. NATIVE graphics mode lets that draw put
 * real pixels into the bitmap.
 */
package com.dralatia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the app in Robolectric against the stand-ins, prints the first
 * screen and writes the window to target/main-screen.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMainScreen extends AppTest {

  @Test
  public void show() throws Exception {
    MainActivity activity = launch();
    ListView songs = activity.findViewById(R.id.mainLayout).findViewById(android.R.id.list);
    // The list's adapter is set only once data arrives, so this wait covers both a missing and an
    // empty adapter.
    waitFor("the first screen", () -> songs.getAdapter() != null && songs.getAdapter().getCount() > 0);

    System.out.println("Action bar: " + activity.getActionBar().getTitle());
    ExpandableListAdapter menu = ((ExpandableListView) activity.findViewById(R.id.left_menu)).getExpandableListAdapter();
    for (int i = 0; i < menu.getChildrenCount(0); i++) {
      System.out.println("Drawer: " + ((com.dralatia.model.menudrawer.DrawerMenuItem) menu.getChild(0, i)).label);
    }
    ListAdapter rows = songs.getAdapter();
    for (int i = 0; i < rows.getCount(); i++) {
      System.out.println("Song: " + rows.getItem(i));
    }
    System.out.println("Queue: " + service.getQueue().size() + " tracks");

    View window = activity.getWindow().getDecorView();
    // The bitmap takes the decor view's laid-out size; a width or height of zero would make
    // createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    // The path is relative to the working directory, and FileOutputStream fails if the target
    // folder does not exist.
    try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Window written to target/main-screen.png");
  }
}
