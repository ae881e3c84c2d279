package app.render;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import k.p0_2;
import k.r0_2;

/**
 * Something that attaches to and detaches from a FlutterRenderer.
 */
public interface RendererHost {
    public void attachTo(@p0_2 FlutterRenderer renderer);
    public void detach();

    public void resetRenderer();
    public @r0_2 FlutterRenderer getAttachedRenderer();

    public void onPauseRenderer();
}
