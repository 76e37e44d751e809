// Stand-in for Matisse (com.zhihu.matisse:matisse), which no registry serves; written for this app's calls.
package com.zhihu.matisse.engine;

/** Thumbnail loader of the real library's gallery grid; the system picker draws its own. */
public interface ImageEngine {
}
