// Stand-in for the drag-sort library's drag-scroll profile (com.b.a.a, obfuscated g).
package com.b.a.a;

public interface g {

  /** The scroll speed (px per ms) for a depth into the edge zone from 0 to 1. */
  float a(float fraction);
}
