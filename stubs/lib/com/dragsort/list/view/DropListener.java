// Stand-in for the drag-sort library's drop listener (com.dragsort.list.view).
package com.dragsort.list.view;

public interface DropListener {

  void drop(int from, int to);
}
