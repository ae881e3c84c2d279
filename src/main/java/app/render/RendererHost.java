/*
 * Contract for an object that holds a FlutterRenderer: attaching and detaching it, resetting it,
 * exposing the attached one (which may be null), and pausing rendering.
 */
package app.render;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface RendererHost {
    public void attachTo(@NonNull FlutterRenderer renderer);
    public void detach();

    public void resetRenderer();
    public @Nullable FlutterRenderer getAttachedRenderer();

    public void onPauseRenderer();
}
