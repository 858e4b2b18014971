/*
 * The app's start here: Robolectric stands in for the Android device. StartApp starts the backend
 * stand-in on 127.0.0.1, launches MainActivity the way the launcher does, lets the app run until
 * it settles on its first screen (splash, then get_started or main) and writes a PNG of that
 * screen. It is not a test: run it on its own (README, "Start").
 */
package com.lorlabex.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.google.firebase.provider.FirebaseInitProvider
import com.lorlabex.MainActivity
import com.lorlabex.stub.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // A device creates the manifest's providers at process start; Robolectric does not.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.lorlabex.firebaseinitprovider")
        Backend.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The app's own clock runs on the main looper: three seconds cover the splash, and the
        // short sleeps let network answers arrive.
        repeat(30) {
            // Unlike on a device, Robolectric's paused main looper runs nothing by itself: answers
            // that network threads post during this sleep wait in its queue until idleFor runs
            // them.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File(System.getProperty("start.png") ?: "target/start.png").absoluteFile
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity is on screen; picture written to $out")
    }
}
