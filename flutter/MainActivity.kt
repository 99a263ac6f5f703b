/*
 * Declares an Android activity that hosts the Flutter UI, adding nothing to FlutterActivity's
 * default behavior.
 */
package com.fennovo.radio

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {
}
