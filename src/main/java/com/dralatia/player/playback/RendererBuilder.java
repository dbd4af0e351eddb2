/*
 * Implementations build the renderers and hand them back through the controller's setRenderers.
 */
package com.dralatia.player.playback;

public interface RendererBuilder {

    void buildRenderers(ExoPlayerController player);
}
