/*
 * Holds an upload reply: a success flag plus an optional url and message.
 */
package com.lorlabex.network

data class UploadResponse(
    val status: Boolean,
    val url: String? = null,
    val message: String? = null
)
