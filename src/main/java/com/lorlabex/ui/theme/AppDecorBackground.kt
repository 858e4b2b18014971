/*
 * Paints a faint decorative backdrop over all the space it is given on one Compose Canvas:
 * diagonal hatching in two opposite corners, half-circle arcs at the other two corners, a ring, a
 * dot grid and two short rules. Every position is computed from the canvas width and height on
 * each draw, so the pattern rescales with the screen; it keeps no state, and later shapes paint
 * over earlier ones.
 */
package com.lorlabex.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

@Composable
fun AppDecorBackground() {
    // Opacity controls — crank up alpha for brighter lines
    val op7  = Color(0xFF2686DB).copy(alpha = 0.07f)   // background skew, middle arcs + ring
    val op45 = Color(0xFF1565C0).copy(alpha = 0.045f)  // outer arcs
    val op35 = Color(0xFF2686DB).copy(alpha = 0.035f)  // inner arcs, dot grid + rule lines

    Canvas(Modifier.fillMaxSize()) {
        val W = size.width
        val H = size.height
        // The hatch lines, arcs and ring share this 1.3dp width, while the two rule lines use the
        // thinner 0.8dp width.
        val sw = 1.3.dp.toPx()
        val fsw = 0.8.dp.toPx()
        val stroke = Stroke(sw, cap = StrokeCap.Round)
        val thinStroke = Stroke(fsw, cap = StrokeCap.Round)

        // ── 1. Background diagonal hatch (extremely faint) ──────────────────
        val skewStep = 34.dp.toPx()
        val skewCount = 13
        // ↙ from top
        repeat(skewCount) { i ->
            val inset = i * skewStep
            // Each line joins equal insets on the top and left edges, cutting the corner at 45
            // degrees; i=0 is a zero-length line at the origin, and i=12 spans 408dp along each
            // edge.
            drawLine(op7, Offset(inset, 0f), Offset(0f, inset), sw)
        }
        // ↗ from bottom
        repeat(skewCount) { i ->
            val inset = i * skewStep
            // Same pattern mirrored into the bottom-right corner.
            drawLine(op7, Offset(W - inset, H), Offset(W, H - inset), sw)
        }

        // ── 2. Top-right concentric arcs ─────────────────────────────────────
        // Each entry: diameter, top-left corner, color
        val arcSizes = listOf(
            Triple(170.dp.toPx(), Offset(W - 115.dp.toPx(), -85.dp.toPx()), op45),
            Triple(110.dp.toPx(), Offset(W - 80.dp.toPx(), -52.dp.toPx()), op7),
            Triple(60.dp.toPx(), Offset(W - 48.dp.toPx(), -22.dp.toPx()), op35)
        )
        for ((diameter, topLeft, color) in arcSizes) {
            // Angles run clockwise from three o'clock, so starting at 90 and sweeping 180 draws
            // the left half of each circle; the largest one's centre works out to (W-30dp, 0), on
            // the top edge.
            drawArc(color, 90f, 180f, false,
                topLeft = topLeft,
                size = Size(diameter, diameter),
                style = stroke)
        }

        // ── 3. Bottom-left concentric arcs ───────────────────────────────────
        val arcSizesBL = listOf(
            Triple(170.dp.toPx(), Offset(-85.dp.toPx(), H - 85.dp.toPx()), op45),
            Triple(110.dp.toPx(), Offset(-52.dp.toPx(), H - 52.dp.toPx()), op7),
            Triple(60.dp.toPx(), Offset(-22.dp.toPx(), H - 32.dp.toPx()), op35)
        )
        for ((diameter, topLeft, color) in arcSizesBL) {
            // Starting at 270 draws the right half instead; the largest centre lands at (0, H),
            // the bottom-left corner.
            drawArc(color, 270f, 180f, false,
                topLeft = topLeft,
                size = Size(diameter, diameter),
                style = stroke)
        }

        // ── 4. Left side ring ────────────────────────────────────────────────
        drawCircle(
            color = op7,
            radius = 52.dp.toPx(),
            center = Offset(W * 0.12f, H * 0.44f),
            style = stroke
        )

        // ── 5. Right side dot grid (density pattern) ─────────────────────────
        val dotRadius = 1.5.dp.toPx()
        val dotSpacingX = 28.dp.toPx()
        val dotSpacingY = 28.dp.toPx()
        val startX = W * 0.58f
        val startY = H * 0.28f
        val cols = 5
        val rows = 6
        // 6 rows by 5 columns give 30 dots spanning 112dp across and 140dp down from the start
        // point.
        repeat(rows) { row ->
            repeat(cols) { col ->
                drawCircle(
                    color = op35,
                    radius = dotRadius,
                    center = Offset(
                        x = startX + col * dotSpacingX,
                        y = startY + row * dotSpacingY
                    )
                )
            }
        }

        // ── 6. Horizontal rule lines ─────────────────────────────────────────
        // One faint line from the left edge near the top, one to the right edge near the bottom
        drawLine(op35, Offset(0f, H * 0.18f), Offset(W * 0.35f, H * 0.18f), fsw)
        drawLine(op35, Offset(W * 0.65f, H * 0.78f), Offset(W, H * 0.78f), fsw)
    }
}
