/*
 * Stand-in for the Flutter embedding's host activity, which no registry here serves. On create it
 * makes an engine and hands it to D(engine), where the app registers its channels.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.a_2;

public class i_2 extends Activity {

    private a_2 flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new a_2();
        D(flutterEngine);
    }

    /** Receives the new engine; the app registers its channels on it. */
    public void D(a_2 flutterEngine) {
    }

    /** The engine made on create, through whose messenger Dart's side reaches the app. */
    public a_2 getFlutterEngine() {
        return flutterEngine;
    }
}
