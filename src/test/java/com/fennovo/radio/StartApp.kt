/*
 * Launches the app the way a launcher would and records what its main screen shows. It resolves
 * the launcher intent to an activity class, waits for that activity to start the next one,
 * launches that one too, then gives background loads about two seconds. Afterwards it walks the
 * view tree for visible text and draws the decor view into a PNG.
 */
package com.fennovo.radio

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Not a test: the README's start. Starts the app from its manifest's launcher on the station stand-ins,
 * prints the text that the main screen shows and saves a picture of it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    /**
     * Takes the activity class from the intent's component, so an implicit intent without a
     * component throws here.
     */
    private fun launch(intent: Intent) = Robolectric.buildActivity(
        Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    private fun texts(view: View): List<String> = when {
        // isShown also checks ancestors, and getGlobalVisibleRect is false for a view wholly off
        // screen, so only text a user could see gets printed.
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun start() {
        Station.api
        val app = RuntimeEnvironment.getApplication()
        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        var next: Intent? = null
        // Each poll advances the looper clock by 50 ms, so a delayed start from the first activity
        // fires; the intent it started is kept so that it can be launched next.
        waitFor("the main screen", Duration.ofMillis(50)) { next = shadowOf(splash).nextStartedActivity; next != null }
        val main = launch(next!!)
        // Forty rounds of 50 ms looper time plus 50 ms wall time give the tabs' loads about two
        // seconds to land.
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) }

        println("The main screen shows:\n" + texts(main.window.decorView).joinToString("\n") { "  $it" })
        val screen = main.window.decorView
        // The decor view is sized by the qualifiers: 360×640 dp at xhdpi (2×) gives a 720×1280
        // pixel bitmap.
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // The path is relative to the working directory; if target does not exist, outputStream
        // throws FileNotFoundException.
        File("target/main-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/main-screen.png")
    }
}
