// Stand-in for Flutter's renderer (the Flutter engine is not rebuilt here): an empty type so
// app.render.RendererHost compiles.
package io.flutter.embedding.engine.renderer;

public class FlutterRenderer {
}
