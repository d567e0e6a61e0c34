// Stand-in for the Flutter embedding's DartExecutor (io.flutter, not served): runs the app's Dart side, here flutter_module.PfModule.
package io.flutter.embedding.engine.dart;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import flutter_module.PfModule;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Links the host's channels to the Dart side's. This object is the host's end; the Dart side gets
 * the other end when its entrypoint runs. Calls are delivered on the main looper, as the real
 * engine delivers platform messages; a call on a channel that the other end does not handle is
 * answered notImplemented.
 */
public class DartExecutor implements BinaryMessenger {

    private static final MethodChannel.Result NO_REPLY = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void notImplemented() {
        }
    };

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, MethodChannel.MethodCallHandler> hostHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private boolean executing;

    private final BinaryMessenger dartEnd = new BinaryMessenger() {
        @Override
        public void send(String channel, MethodCall call, MethodChannel.Result reply) {
            deliver(hostHandlers, channel, call, reply);
        }

        @Override
        public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
            register(dartHandlers, channel, handler);
        }
    };

    public DartExecutor(Context context) {
        this.context = context;
    }

    /** Starts the Dart side once; later calls are ignored, as on a running engine. */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (!executing) {
            executing = true;
            PfModule.main(context, dartEnd);
        }
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        deliver(dartHandlers, channel, call, reply);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        register(hostHandlers, channel, handler);
    }

    private void deliver(Map<String, MethodChannel.MethodCallHandler> handlers, String channel, MethodCall call,
                         MethodChannel.Result reply) {
        MethodChannel.Result result = reply != null ? reply : NO_REPLY;
        mainHandler.post(() -> {
            MethodChannel.MethodCallHandler handler = handlers.get(channel);
            if (handler != null) {
                handler.onMethodCall(call, result);
            } else {
                result.notImplemented();
            }
        });
    }

    private static void register(Map<String, MethodChannel.MethodCallHandler> handlers, String channel,
                                 MethodChannel.MethodCallHandler handler) {
        if (handler != null) {
            handlers.put(channel, handler);
        } else {
            handlers.remove(channel);
        }
    }

    /** The Dart function an engine starts with; the stand-in knows only the default, main(). */
    public static class DartEntrypoint {

        private DartEntrypoint() {
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
