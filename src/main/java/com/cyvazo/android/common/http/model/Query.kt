package com.cyvazo.android.common.http.model

/** One query parameter of a URL, as given (buildUrl encodes it). */
class Query(val name: String, val value: String)
