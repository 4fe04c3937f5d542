/*
 * Stand-in for the Flutter engine's Dart executor, which no registry here serves:
 * getBinaryMessenger() gives the messenger between Dart and the app.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {

    /**
     * Runs no Dart and only holds the messenger.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }
}
