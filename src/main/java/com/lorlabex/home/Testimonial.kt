/*
 * Holds one testimonial's name, role, location and message as plain strings.
 */
package com.lorlabex.home

data class Testimonial(
    val name: String,
    val role: String,
    val location: String,
    val message: String
)
