// Stand-in for the drag-sort library's remove listener under its com.dragsort.list.view name.
package com.dragsort.list.view;

public interface RemoveListener {

  void remove(int position);
}
