/* Stand-in for the Flutter engine: only the members that the plugins and their host call. */
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
