// Stand-in for Flutter's engine, which Maven Central does not serve: no Dart code runs; it only
// stands for one engine, to which plugins attach what they register.
package io.flutter.embedding.engine;

import android.content.Context;

public class FlutterEngine {
    public FlutterEngine(Context context) {
    }
}
