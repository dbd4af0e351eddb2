// Stand-in for the drag-sort library's drop listener (com.b.a.a, obfuscated k).
package com.b.a.a;

public interface k {

  void a(int from, int to);
}
