/*
 * Callback pair through which a renderer is told to pause or resume.
 */
package app.render;

public interface RendererCallbacks {
    public void onPause();
    public void onResume();
}
