// Stand-in for the drag-sort library's drop listener under its com.dragsort.list.view name.
package com.dragsort.list.view;

public interface DropListener {

  void drop(int from, int to);
}
