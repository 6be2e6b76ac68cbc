// The start command (see README): starts the backend stand-in on 127.0.0.1, launches YachtQuestApp
// and MainActivity under Robolectric pointed at it, prints the text the screen shows and writes a
// screenshot to target/start-screen.png. Not a test: surefire runs it only when asked,
//   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.elrito.yachtquest

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import com.elrito.yachtquest.data.network.BackendSettings
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    private fun texts(node: SemanticsNode): List<String> = listOfNotNull(
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
        node.config.getOrNull(SemanticsProperties.EditableText)?.text?.ifEmpty { null },
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
    ) + node.children.flatMap(::texts)

    @Test
    fun start() {
        val backend = BackendStandIn.start()
        System.setProperty(BackendSettings.BASE_URL_PROPERTY, backend.baseUrl)
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                rule.waitForIdle()
                println("---- the screen shows ----")
                texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
                val png = File(System.getProperty("build.dir") ?: "target", "start-screen.png").absoluteFile
                it.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    png.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
                }
                println("---- screenshot: $png ----")
            }
        } finally {
            backend.stop()
        }
    }
}
