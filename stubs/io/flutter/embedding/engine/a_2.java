/*
 * Stand-in for the Flutter engine, which no registry here serves: k() gives its Dart executor,
 * whose k() gives the messenger between Dart and the app.
 */
package io.flutter.embedding.engine;

public class a_2 {

    private final io.flutter.embedding.engine.dart.a_2 dartExecutor = new io.flutter.embedding.engine.dart.a_2();

    public io.flutter.embedding.engine.dart.a_2 k() {
        return dartExecutor;
    }
}
