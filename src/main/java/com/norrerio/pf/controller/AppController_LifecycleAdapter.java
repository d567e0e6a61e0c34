/*
 * Connects the process lifecycle to AppController. The lifecycle runtime calls callMethods for
 * each event, and only ON_START is forwarded, to onMoveToForeground.
 */
package com.norrerio.pf.controller;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppController_LifecycleAdapter implements GeneratedAdapter {

    final AppController owner;

    AppController_LifecycleAdapter(AppController owner) {
        this.owner = owner;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // AppController declares no ON_ANY handler, so the any-event pass has nothing to call.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // When a MethodCallsLogger is given, approveCall keeps the same method from running
            // twice in one dispatch. this.owner is the AppController; the LifecycleOwner parameter
            // with the same name is not passed on.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1))
                this.owner.onMoveToForeground();
        }
    }
}
