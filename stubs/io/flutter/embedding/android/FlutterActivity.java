/*
 * Stand-in for the Flutter embedding's host activity, which no registry here serves. On create it
 * makes an engine and hands it to configureFlutterEngine(engine), where the app registers its
 * channels.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only makes a bare engine, unlike Flutter's activity, which also runs Dart code and shows
        // its view.
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    /** Receives the new engine; the app registers its channels on it. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The engine made on create, through whose messenger Dart's side reaches the app. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
