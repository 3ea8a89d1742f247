/* Stand-in for the Flutter engine: only the members that the plugins and their host call. */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/** Delivers each call sent on a channel name to the handler set there, on the caller's thread. */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A channel with no handler answers not implemented, as the engine does. */
    void send(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
    }
}
