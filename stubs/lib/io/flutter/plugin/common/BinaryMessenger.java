// Stand-in for the Flutter embedding's BinaryMessenger (io.flutter, not served): one end of the link between the host and the Dart side.
package io.flutter.plugin.common;

/**
 * One end of the channel link between the host (Java) and the Dart side of an engine. The stand-in
 * passes method calls as objects, with no byte encoding in between.
 */
public interface BinaryMessenger {

    /** Hands the call to the handler that the other end registered for the channel, on the main looper. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    /** Registers this end's handler for the channel; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
