/* Stand-in for the Flutter engine: only the members that the plugins and their host call. */
package io.flutter.plugin.common;

/** Creation arguments pass through as the objects the sender gave. */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
