package com.evtarex.videodownloader.videomaker

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: launches an activity as Android does (by default the manifest's launcher),
 * runs its main looper for -Dseconds (10) and saves a screenshot to target/screenshot-CLASS.png.
 * Not part of the test run: `mvn test -Dtest=AppStart [-Dactivity=CLASS]`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        startHost()
        val context = RuntimeEnvironment.getApplication()
        val intent = System.getProperty("activity")?.let { android.content.Intent().setClassName(context, it) }
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        val until = SystemClock.uptimeMillis() + System.getProperty("seconds", "10").toLong() * 1000
        idleUntil(120) { SystemClock.uptimeMillis() > until }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshot-${type.name}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${type.name}; screenshot: $file")
    }
}
