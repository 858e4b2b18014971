/*
 * Wraps a status flag and an optional, nullable list of leaderboard users.
 */
package com.lorlabex.network

data class GetLeaderboardResponse(
    val status: Boolean,
    val leaderboard: List<ApiLeaderboardUser>? = null
)
