/*
 * Appends form-encoded query pairs to a base URL and parses the result as a URL. For example, a
 * base with a=1 and b=2 gives base?a=1&b=2, and an empty list adds no '?'.
 */
package com.cyvazo.sdk.commmon.http

import com.cyvazo.android.common.http.model.Query

import java.net.URL
import java.net.URLEncoder

internal fun buildUrl(baseUrl: String, queries: List<Query>): URL = buildString {
    append(baseUrl)
    if (queries.isNotEmpty()) append('?')
    queries.forEachIndexed { index, query ->
        append(URLEncoder.encode(query.name))
        append('=')
        append(URLEncoder.encode(query.value))
        if (index != queries.lastIndex) append('&')
    }
}.let { URL(it) }
