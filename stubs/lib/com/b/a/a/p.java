// Stand-in for the drag-sort library's remove listener (com.b.a.a, obfuscated p).
package com.b.a.a;

public interface p {

  void a(int position);
}
