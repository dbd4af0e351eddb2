// Stand-in for ExoPlayer's text renderer output (com.google.android.exoplayer.text.TextRenderer): no text is sent here.
package com.google.android.exoplayer.text;

/**
 * No methods here; ExoPlayer's TextRenderer declares one that receives subtitle text.
 */
public interface TextRenderer {
}
