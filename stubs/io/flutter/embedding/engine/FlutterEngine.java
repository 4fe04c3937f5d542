/*
 * Stand-in for the Flutter engine, which no registry here serves: getDartExecutor() gives its Dart
 * executor, whose getBinaryMessenger() gives the messenger between Dart and the app.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    /**
     * No native engine starts; this holds only the executor.
     */
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
