/*
 * STAND-IN for the device that hosts the app: Robolectric runs MainActivity, and this file does
 * a person's part from text lines on standard input. `main` starts the stand-in server, points
 * the app at it (system property cynora.api.url) and reads commands:
 *   show                   print the texts on screen
 *   tap <text>             tap the control that shows <text> (or has it as its description);
 *                          "tap <text> #2" taps the second one
 *   type <label>=<text>    type <text> into the field labelled <label>
 *   back                   press back
 *   quit                   stop
 * After every line it prints the texts on screen. ScreenDriver is the same hand for the tests.
 */
@file:OptIn(ExperimentalTestApi::class)

package app.cynora.stub

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import app.cynora.consumer.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlin.system.exitProcess

class ScreenDriver(val rule: ComposeTestRule, private val pressBack: () -> Unit) {
    private fun all(): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { out.add(n); n.children.forEach(::walk) }
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        return out
    }

    private fun label(n: SemanticsNode): String? =
        n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
            ?: n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")

    /** The texts on screen in layout order; a field's content shows as `[field] text`, a switch as `[on]`/`[off]`. */
    fun texts(): List<String> = all().mapNotNull { n ->
        n.config.getOrNull(SemanticsProperties.EditableText)?.let { return@mapNotNull "[field] $it" }
        n.config.getOrNull(SemanticsProperties.ToggleableState)?.let { return@mapNotNull "[${if (it == ToggleableState.On) "on" else "off"}]" }
        label(n)
    }

    /** Runs one frame: queued effects (network replies arrive from other threads) run with it. */
    private fun pump() {
        rule.mainClock.advanceTimeByFrame()
        rule.waitForIdle()
    }

    /** Waits for pending work until the screen is still. */
    fun settle() {
        var last = emptyList<String>()
        var still = 0
        repeat(200) {
            pump()
            val now = texts()
            still = if (now == last) still + 1 else 0
            last = now
            if (still >= 10) return
            Thread.sleep(50)
        }
    }

    /** Pumps frames until [done] holds, for at most [timeoutMs]; false if it never did. */
    private fun pumpUntil(timeoutMs: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            pump()
            Thread.sleep(20)
        }
        return true
    }

    fun waitFor(text: String, timeoutMs: Long = 10_000) {
        check(pumpUntil(timeoutMs) { texts().any { it == text } }) { "\"$text\" did not show; on screen: ${texts()}" }
        settle()
    }

    private fun onClick(n: SemanticsNode) = SemanticsActions.OnClick in n.config

    private fun subtreeClick(n: SemanticsNode): SemanticsNode? =
        if (onClick(n)) n else n.children.firstNotNullOfOrNull(::subtreeClick)

    /** Taps the [nth] control showing [text]; a row without a click of its own taps its toggle. */
    fun tap(text: String, nth: Int = 1) {
        pumpUntil(5_000) { texts().any { it.contains(text) } }
        val nodes = all()
        val matches = nodes.filter { label(it) == text }.ifEmpty { nodes.filter { label(it)?.contains(text) == true } }.drop(nth - 1)
        require(matches.isNotEmpty()) { "no \"$text\" on screen" }
        val target = matches.firstNotNullOfOrNull { m -> generateSequence(m) { it.parent }.take(6).firstOrNull(::onClick) }
            ?: matches.firstNotNullOfOrNull { m -> generateSequence(m) { it.parent }.take(3).firstNotNullOfOrNull(::subtreeClick) }
            ?: throw IllegalArgumentException("\"$text\" can't be tapped")
        require(SemanticsProperties.Disabled !in target.config) { "\"$text\" is disabled" }
        rule.onNode(SemanticsMatcher("node ${target.id}") { it.id == target.id }, useUnmergedTree = true)
            .performSemanticsAction(SemanticsActions.OnClick)
        settle()
    }

    fun type(label: String, value: String) {
        pumpUntil(5_000) { texts().any { it.contains(label) } }
        rule.onAllNodes(hasSetTextAction() and (hasText(label) or hasContentDescription(label)))[0].performTextReplacement(value)
        settle()
    }

    fun back() {
        rule.runOnUiThread { pressBack() }
        settle()
    }
}

@RunWith(RobolectricTestRunner::class)
class HostSession {
    // Effects run on a queued test dispatcher on the main thread: the default unconfined one would
    // resume them on the network client's threads.
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    @Test
    fun run() {
        val driver = ScreenDriver(rule) { rule.activity.onBackPressedDispatcher.onBackPressed() }
        driver.settle()
        while (true) {
            val line = readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            val (command, rest) = (line.split(" ", limit = 2) + "").let { it[0] to it[1].trim() }
            println("> $line")
            try {
                when (command) {
                    "show" -> driver.settle()
                    "tap" -> Regex("(.*) #(\\d+)").matchEntire(rest)?.let { driver.tap(it.groupValues[1], it.groupValues[2].toInt()) } ?: driver.tap(rest)
                    "type" -> driver.type(rest.substringBefore("=").trim(), rest.substringAfter("=", "").trim())
                    "back" -> driver.back()
                    "quit" -> break
                    else -> println("! unknown command; use show, tap <text>, type <label>=<text>, back, quit")
                }
            } catch (e: Throwable) {
                println("! ${e.message}")
            }
            println("--- screen ---")
            driver.texts().forEach(::println)
            println("--------------")
            System.out.flush()
        }
    }
}

/** Starts the stand-in server (port from -Dcynora.stub.port, else a free one) and the app on it. */
fun main() {
    val server = CynoraStubServer.start(System.getProperty("cynora.stub.port")?.toIntOrNull() ?: 0)
    System.setProperty("cynora.api.url", server.baseUrl)
    println("stand-in server at ${server.baseUrl}")
    val result = JUnitCore().run(HostSession::class.java)
    result.failures.forEach { println(it.trace) }
    server.stop()
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
