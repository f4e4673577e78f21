/*
 * Drives the real Main activity under Robolectric by typing into the calculator fields, clicking
 * its options and reading back the cost, ratio, rate and range. Setup launches through the
 * package's launch intent, which also proves Main is the entry activity. It then idles the main
 * looper so the pager pages exist before any view is read. Tests cover the placeholders, rate
 * lookups, input clamping, locale formatting, the two text tabs and the email action.
 */
package ipcm.calc.nrate

import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainTest {

    private lateinit var main: Main

    @Before
    fun launch() {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(Main::class.java.name, intent.component!!.className)
        main = Robolectric.buildActivity(Main::class.java, intent).setup().get()
        idle()
    }

    /**
     * Runs queued main-looper work for one simulated second, so work posted by the pager or tabs
     * is done before views are queried.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)

    /**
     * These helpers force-unwrap findViewById, so an id that is absent from the current view tree
     * fails the test at once.
     */
    private fun text(id: Int) = main.findViewById<TextView>(id)!!.text.toString()

    private fun type(id: Int, value: String) = main.findViewById<EditText>(id)!!.setText(value)

    private fun click(id: Int) = main.findViewById<View>(id)!!.performClick()

    private fun fill(fert: String, percentN: String, corn: String) {
        type(R.id.fertPriceEditText, fert)
        type(R.id.percentNEditText, percentN)
        type(R.id.cornPriceEditText, corn)
    }

    /**
     * All four outputs are compared as one list, so a failure shows every value together.
     */
    private fun assertResult(nPrice: String, ratio: String, rate: String, range: String) {
        assertEquals(
            listOf(nPrice, ratio, rate, range),
            listOf(R.id.nitrogenCostTextView, R.id.ratioTextView, R.id.result, R.id.resultRange).map(::text)
        )
    }

    /** The page's text is on screen when the pager clips none of it away. */
    private fun assertShown(textId: Int) {
        val found = ArrayList<View>()
        // single() demands exactly one match. getGlobalVisibleRect returns false for a view lying
        // wholly outside the visible area.
        main.findViewById<View>(R.id.viewPager)!!.findViewsWithText(found, main.getString(textId), View.FIND_VIEWS_WITH_TEXT)
        assertTrue(found.single().getGlobalVisibleRect(Rect()))
    }

    @Test
    fun startShowsThreeTabsWithTheCalculator() {
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)!!
        assertEquals(listOf("Calculator", "Guideline", "N Credit"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(0, main.findViewById<ViewPager2>(R.id.viewPager)!!.currentItem)
        assertEquals("Corn N Rate", main.supportActionBar!!.title)
        assertResult("0.00", "0.00", "000", "000 --- 000")
    }

    @Test
    fun calculatesRateAndRangeFromTheInputs() {
        fill("600", "82", "4.50")
        click(R.id.highYield)
        // Only the yield is chosen and the second question is unanswered, so every output stays a
        // placeholder.
        assertResult("0.00", "0.00", "000", "000 --- 000")
        click(R.id.cornAndActive)
        assertResult("0.37", "0.08", "165", "155 --- 180")
        click(R.id.medYield)
        click(R.id.soybeansAndInactive)
        // Cost and ratio depend on the three prices alone. Only the rate and range follow the
        // yield and crop choices.
        assertResult("0.37", "0.08", "100", "85 --- 120")

        // Low yield turns the crop question into an irrigation one by relabelling the same two
        // buttons. The still-selected second button now means Non-Irrigated, which gives 130.
        click(R.id.lowYield)
        assertEquals(listOf("Irrigated", "Irrigated", "Non-Irrigated"),
            listOf(R.id.previousCropTitle, R.id.cornAndActive, R.id.soybeansAndInactive).map(::text))
        assertResult("0.37", "0.08", "130", "120 --- 140")
        click(R.id.cornAndActive)
        assertResult("0.37", "0.08", "200", "185 --- 210")
        click(R.id.highYield)
        // Leaving low yield restores the original title.
        assertEquals("Previous Crop", text(R.id.previousCropTitle))

        fill("900", "46", "3.00")
        // Same high-yield corn choice as before but with new prices. The rate drops from 165 to
        // 135, so the price ratio moves the result too.
        assertResult("0.98", "0.33", "135", "125 --- 150")

        // The German default locale switches the decimal separator in cost and ratio. The integer
        // rate and range are unchanged.
        Locale.setDefault(Locale.GERMANY)
        fill("600", "82", "4.50")
        assertResult("0,37", "0,08", "165", "155 --- 180")
    }

    @Test
    fun incompleteInputShowsPlaceholdersAndFieldsAreClamped() {
        click(R.id.highYield)
        click(R.id.cornAndActive)
        fill("600", "82", "")
        // An empty corn price leaves the calculation incomplete, so every output shows
        // placeholders.
        assertResult("0.00", "0.00", "000", "000 --- 000")
        // A lone decimal point is not a number and also leaves the range as a placeholder.
        type(R.id.cornPriceEditText, ".")
        assertEquals("000 --- 000", text(R.id.resultRange))

        // Oversized input is cut back: the fert price keeps its first four digits, percent N caps
        // at 100 and corn price caps at 25.
        fill("12345", "150", "30")
        assertEquals(listOf("1234", "100", "25"),
            listOf(R.id.fertPriceEditText, R.id.percentNEditText, R.id.cornPriceEditText).map(::text))
    }

    @Test
    fun guidelineAndNCreditTabsShowTheirPages() {
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)!!
        // Selecting a tab scrolls the pager, and idle lets the page settle before visibility is
        // checked.
        tabs.getTabAt(1)!!.select()
        idle()
        assertShown(R.string.guideline_text)
        tabs.getTabAt(2)!!.select()
        idle()
        assertShown(R.string.n_credit_text)
    }

    @Test
    fun emailActionSendsTheReport() {
        fill("600", "82", "")
        click(R.id.highYield)
        click(R.id.cornAndActive)
        shadowOf(main).clickMenuItem(R.id.email)
        // With the corn price empty the calculator returns no intent, so nothing is started.
        assertNull(shadowOf(main).nextStartedActivity)

        type(R.id.cornPriceEditText, "4.50")
        shadowOf(main).clickMenuItem(R.id.email)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        // The subject carries today's date in the US "MMM d, yyyy" form.
        assertEquals("Report: " + SimpleDateFormat("MMM d, yyyy", Locale.US).format(Date()), send.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body, body.startsWith("Total N Application Rate: 165"))
        assertTrue(body, body.contains("MRTN Range: 155 --- 180"))

        click(R.id.lowYield)
        shadowOf(main).clickMenuItem(R.id.email)
        val sand = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // With low yield and the first button selected, the body reports sandy soil and Irrigated.
        // The expected text keeps the space before the line break exactly as written.
        assertTrue(sand, sand.contains("Soil Type: Sands / Loamy Sands \nIrrigation: Irrigated"))
    }
}
