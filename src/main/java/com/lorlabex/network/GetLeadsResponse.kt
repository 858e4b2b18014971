/*
 * Holds a status flag, an optional list of leads and an optional count.
 */
package com.lorlabex.network

data class GetLeadsResponse(
    val status: Boolean,
    val leads: List<ApiLead>? = null,
    val count: Int? = null
)
