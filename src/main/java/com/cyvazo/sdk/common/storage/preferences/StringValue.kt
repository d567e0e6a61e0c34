/*
 * Wraps a single string as a stored preferences Value.
 */
package com.cyvazo.sdk.common.storage.preferences

@JvmInline
internal value class StringValue(val value: String) : Value
