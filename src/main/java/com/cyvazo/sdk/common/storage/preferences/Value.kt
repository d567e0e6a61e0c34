package com.cyvazo.sdk.common.storage.preferences

/** A value kept in the preferences. */
internal interface Value
