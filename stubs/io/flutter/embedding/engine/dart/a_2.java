/*
 * Stand-in for the Flutter engine's Dart executor, which no registry here serves: k() gives the
 * messenger between Dart and the app.
 */
package io.flutter.embedding.engine.dart;

import v1.c_2;

public class a_2 {

    private final c_2 messenger = new c_2();

    public c_2 k() {
        return messenger;
    }
}
