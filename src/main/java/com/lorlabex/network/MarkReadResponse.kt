/*
 * Wraps a mark-as-read reply that carries nothing but its boolean status flag.
 */
package com.lorlabex.network

data class MarkReadResponse(
    val status: Boolean
)
