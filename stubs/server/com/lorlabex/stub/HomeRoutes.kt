// Part of the backend stand-in (see Backend.kt): in-memory data and endpoints, not the real server.
package com.lorlabex.stub

import com.lorlabex.network.ApiNotification
import com.lorlabex.network.MarkReadResponse

/** get_banners.php, get_notifications.php, mark_notification_read.php and mark_all_notifications_read.php. */
fun homeRoutes(): Map<String, (StubRequest) -> Any?> = mapOf(
    "get_banners.php" to ::getBanners,
    "get_notifications.php" to ::getNotifications,
    "mark_notification_read.php" to ::markNotificationRead,
    "mark_all_notifications_read.php" to ::markAllNotificationsRead
)

private val store get() = Backend.store

/** A bare array of the stored banners, in the stored order; the app sorts them. */
private fun getBanners(req: StubRequest): Any = store.banners.toList()

/** A bare array of the user's notifications, newest first. */
private fun getNotifications(req: StubRequest): Any {
    val userId = req.require("user_id").toInt()
    return store.notifications.filter { it.userId == userId }.asReversed().sortedByDescending { it.createdAt }.map {
        ApiNotification(it.id.toString(), it.title, it.message, it.type, it.isRead, it.createdAt, it.userId.toString(), "lorlabex_finance")
    }
}

private fun markNotificationRead(req: StubRequest): Any {
    val id = req.require("notification_id").toInt()
    val notification = store.notifications.firstOrNull { it.id == id } ?: return fail("Notification not found")
    notification.isRead = true
    return MarkReadResponse(true)
}

private fun markAllNotificationsRead(req: StubRequest): Any {
    val userId = req.require("user_id").toInt()
    store.notifications.filter { it.userId == userId }.forEach { it.isRead = true }
    return MarkReadResponse(true)
}
