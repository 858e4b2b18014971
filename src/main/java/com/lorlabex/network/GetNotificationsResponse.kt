/*
 * Holds only an optional notification list and, unlike other responses here, no status flag.
 */
package com.lorlabex.network

data class GetNotificationsResponse(
    val notifications: List<ApiNotification>? = null
)
