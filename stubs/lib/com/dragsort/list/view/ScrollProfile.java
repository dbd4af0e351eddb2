// Stand-in for the drag-sort library's drag-scroll profile (com.dragsort.list.view).
package com.dragsort.list.view;

public interface ScrollProfile {

  /** The scroll speed (px per ms) for a depth into the edge zone from 0 to 1. */
  float getSpeed(float fraction);
}
