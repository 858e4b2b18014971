/*
 * Holds one leaderboard row as Gson parses it, with earnings kept as text.
 */
package com.lorlabex.network

import com.google.gson.annotations.SerializedName

data class ApiLeaderboardUser(
    val id: String,
    val name: String?,
    @SerializedName("agent_code") val agentCode: String?,
    val badge: String?,
    val earnings: String
)
