// Stand-in for Matisse (com.zhihu.matisse:matisse), which no registry serves; written for this app's calls.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Empty, unlike Matisse's engine, which loads thumbnails with Glide.
 */
public class GlideEngine implements ImageEngine {
}
