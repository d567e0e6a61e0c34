package com.cyvazo.sdk.common.logger

import android.util.Log

/** The SDK's log: each line names the aspect it belongs to (a bit of a Long mask) and goes to the Android log under its tag. */
internal object Logger {
    fun w(aspect: Long, tag: String, message: () -> String) {
        Log.w(tag, message())
    }
}
