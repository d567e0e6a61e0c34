package com.cyvazo.sdk.common.storage.preferences

/** Where the preferences' JSON text is kept between runs. */
internal interface IPermanentCache {
    fun load(): String

    fun save(jsonString: String)
}
