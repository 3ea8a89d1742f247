/* Stand-in for the Flutter engine: only the members that the plugins and their host call. */
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
