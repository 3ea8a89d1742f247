/* Stand-in for the Flutter engine: only the members that the plugins and their host call. */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
