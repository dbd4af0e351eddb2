// Stand-in for the drag-sort library's remove listener (com.dragsort.list.view).
package com.dragsort.list.view;

public interface RemoveListener {

  void remove(int position);
}
