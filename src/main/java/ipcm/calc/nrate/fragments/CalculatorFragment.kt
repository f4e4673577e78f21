/*
 * Turns three typed prices and two radio choices into a nitrogen rate shown on screen, and
 * packages the shown figures into a shareable text report. onCreateView binds the views and
 * attaches listeners, and every text edit or radio change ends in calculate. calculate derives the
 * nitrogen price and the N-to-corn price ratio, maps the ratio to a color band, and asks MRTNRates
 * for the rate and range. The soil, crop and irrigation fields hold the latest radio choices and
 * are shared by calculate and email, which reads back the text calculate last displayed.
 */
package ipcm.calc.nrate.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import ipcm.calc.nrate.MRTNRates
import ipcm.calc.nrate.Main
import ipcm.calc.nrate.R
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Views live in nullable fields set in onCreateView, and every method dereferences them with !!,
 * so nothing here may run before the view is created.
 */
class CalculatorFragment : Fragment() {

    private var fertPriceEditText: EditText? = null
    private var percentNEditText: EditText? = null
    private var cornPriceEditText: EditText? = null
    private var yieldAndSoilTypeRadioGroup: RadioGroup? = null
    private var previousCropRadioGroup: RadioGroup? = null
    private var result: TextView? = null
    private var nitrogenCostTextView: TextView? = null
    private var ratioTextView: TextView? = null
    private var fragmentView: View? = null
    /**
     * Starting values that stand until the matching radio listener overwrites them.
     */
    private var soilType = MRTNRates.Companion.Soil.High
    private var previousCrop = MRTNRates.Companion.Crop.Corn
    /**
     * irrigated is set by the same radio group as previousCrop, so the two always change as a
     * pair.
     */
    private var irrigated = MRTNRates.Companion.Sand.Wet
    private var resultRange: TextView? = null
    private var previousCropTitle: TextView? = null
    private var cornAndActive: RadioButton? = null
    private var soybeansAndInactive: RadioButton? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_calc, container, false)
        fragmentView = view
        fertPriceEditText = view.findViewById(R.id.fertPriceEditText)
        // Limits the fertilizer price to four characters, e.g. "12345" becomes "1234", then
        // recalculates.
        fertPriceEditText!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    if (s.length > 4) {
                        // The watcher is detached while replacing, so the replace's own change
                        // event doesn't re-enter this method; it is reattached right after.
                        fertPriceEditText!!.removeTextChangedListener(this)
                        s.replace(0, s.length, s.take(4).toString())
                        fertPriceEditText!!.addTextChangedListener(this)
                    }
                }
                calculate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        percentNEditText = view.findViewById(R.id.percentNEditText)
        percentNEditText!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // Unparsable text counts as 0.0 and is never clamped; only the length cut
                    // below can still apply to it.
                    val value = s.toString().toDoubleOrNull() ?: 0.0
                    // Values over 100 are reset to "100"; otherwise text longer than eight
                    // characters is cut to eight.
                    if (value > 100) {
                        percentNEditText!!.removeTextChangedListener(this)
                        s.replace(0, s.length, "100")
                        percentNEditText!!.addTextChangedListener(this)
                    }
                    else if (s.length > 8) {
                        percentNEditText!!.removeTextChangedListener(this)
                        s.replace(0, s.length, s.take(8).toString())
                        percentNEditText!!.addTextChangedListener(this)
                    }
                }
                calculate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        cornPriceEditText = view.findViewById(R.id.cornPriceEditText)
        cornPriceEditText!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    val value = s.toString().toDoubleOrNull() ?: 0.0
                    // Same scheme with 25 as the ceiling, e.g. "30" becomes "25".
                    if (value > 25) {
                        cornPriceEditText!!.removeTextChangedListener(this)
                        s.replace(0, s.length, "25")
                        cornPriceEditText!!.addTextChangedListener(this)
                    }
                    else if (s.length > 8) {
                        cornPriceEditText!!.removeTextChangedListener(this)
                        s.replace(0, s.length, s.take(8).toString())
                        cornPriceEditText!!.addTextChangedListener(this)
                    }
                }
                calculate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        yieldAndSoilTypeRadioGroup = view.findViewById(R.id.yieldAndSoilTypeRadioGroup)
        previousCropRadioGroup = view.findViewById(R.id.previousCropRadioGroup)
        previousCropTitle = view.findViewById(R.id.previousCropTitle)
        cornAndActive = view.findViewById(R.id.cornAndActive)
        soybeansAndInactive = view.findViewById(R.id.soybeansAndInactive)
        result = view.findViewById(R.id.result)
        resultRange = view.findViewById(R.id.resultRange)
        nitrogenCostTextView = view.findViewById(R.id.nitrogenCostTextView)
        ratioTextView = view.findViewById(R.id.ratioTextView)
        yieldAndSoilTypeRadioGroup!!.setOnCheckedChangeListener { group, checkedId ->
            Main.hideKeyboard(view)
            view.clearFocus()
            when(checkedId) {
                R.id.highYield -> {
                    soilType = MRTNRates.Companion.Soil.High
                    updateRadioButtons(false)
                }
                R.id.medYield -> {
                    soilType = MRTNRates.Companion.Soil.Medium
                    updateRadioButtons(false)
                }
                // Only the Sand choice switches the second group to irrigation wording; High and
                // Medium restore the crop labels.
                R.id.lowYield -> {
                    soilType = MRTNRates.Companion.Soil.Sand
                    updateRadioButtons(true)
                }
            }
            calculate()
        }
        previousCropRadioGroup!!.setOnCheckedChangeListener { group, checkedId ->
            Main.hideKeyboard(view)
            view.clearFocus()
            // The same two buttons mean corn or soybeans on non-sand soils and irrigated or
            // non-irrigated on sand, so each pick sets both previousCrop and irrigated.
            when(checkedId) {
                R.id.cornAndActive -> {
                    previousCrop = MRTNRates.Companion.Crop.Corn
                    irrigated = MRTNRates.Companion.Sand.Wet
                }
                R.id.soybeansAndInactive -> {
                    previousCrop = MRTNRates.Companion.Crop.Soy
                    irrigated = MRTNRates.Companion.Sand.Dry
                }
            }
            calculate()
        }
        // Placeholders shown before the first full calculation.
        nitrogenCostTextView!!.text = getString(R.string.zero_decimal)
        ratioTextView!!.text = getString(R.string.zero_decimal)
        return view
    }

    private fun updateRadioButtons(isSand: Boolean) {
        if (isSand) {
            previousCropTitle!!.text = getString(R.string.irrigated)
            cornAndActive!!.text = getString(R.string.irrigated)
            soybeansAndInactive!!.text = getString(R.string.non_irrigated)
        } else {
            previousCropTitle!!.text = getString(R.string.previous_crop)
            cornAndActive!!.text = getString(R.string.corn)
            soybeansAndInactive!!.text = getString(R.string.soybeans)
        }
    }

    private fun checkRadioButtons(): Boolean {
        // RadioGroup reports -1 when no button in it is checked.
        if (yieldAndSoilTypeRadioGroup!!.checkedRadioButtonId == -1)
            return false
        if (previousCropRadioGroup!!.checkedRadioButtonId == -1)
            return false
        return true
    }

    private fun checkTextFields(): Boolean {
        if (fertPriceEditText!!.text.isEmpty() || percentNEditText!!.text.isEmpty() || cornPriceEditText!!.text.isEmpty() || fertPriceEditText!!.text.toString() == "." || percentNEditText!!.text.toString() == "." || cornPriceEditText!!.text.toString() == ".")
            return false
        return true
    }

    fun calculate() {
        if (checkRadioButtons() && checkTextFields()) {
            // Example: fertilizer 600 and 46 percent give 600 / 46 / 20 ≈ 0.652, shown as "0.65";
            // with corn at 5.00 the ratio shows "0.13".
            nitrogenCostTextView!!.text = String.format("%.2f", getNPrice())
            ratioTextView!!.text = String.format("%.2f", getNCornRatio())
            // The band is read back from the text just written, so it uses the two-decimal rounded
            // ratio; when no band matches, result and range keep their previous text.
            val ratio = getCornRatio() ?: return
            val mrtn = MRTNRates.getMRTN(soilType, previousCrop, irrigated, ratio)
            result!!.text = String.format("%s", mrtn.rate)
            resultRange!!.text = String.format("%s", mrtn.range)
        }
        else {
            // Incomplete input shows zero placeholders instead of a stale rate.
            result!!.text = String.format("000")
            resultRange!!.text = String.format("000 --- 000")
        }
    }

    /**
     * Bands are tested from Green down to Yellow and the first whose value the ratio strictly
     * exceeds wins, so a ratio equal to a threshold falls to the next band and one at or below
     * Yellow's value yields null.
     */
    private fun getCornRatio(): MRTNRates.Companion.MRTNColor? {
        // Parsed with the default-locale NumberFormat, the same locale String.format used to write
        // it, so a comma decimal separator still reads back.
        val value = NumberFormat.getInstance().parse(ratioTextView!!.text.toString()).toDouble()
        if (value > MRTNRates.Companion.MRTNColor.Green.value)
            return MRTNRates.Companion.MRTNColor.Green
        else if (value > MRTNRates.Companion.MRTNColor.Blue.value)
            return MRTNRates.Companion.MRTNColor.Blue
        else if (value > MRTNRates.Companion.MRTNColor.Orange.value)
            return MRTNRates.Companion.MRTNColor.Orange
        else if (value > MRTNRates.Companion.MRTNColor.Yellow.value)
            return MRTNRates.Companion.MRTNColor.Yellow
        else
            return null
    }

    private fun getNPrice(): Double {
        val fertPrice = fertPriceEditText!!.text.toString().toDouble()
        val percentN = percentNEditText!!.text.toString().toDouble()
        // A zero price or zero percent returns 0.0 rather than dividing by zero.
        if (fertPrice > 0.0 && percentN > 0.0)
            return ((fertPrice / percentN) / 20)
        else
            return 0.0
    }

    private fun getNCornRatio(): Double {
        val cornPrice = cornPriceEditText!!.text.toString().toDouble()
        // Recomputes the unrounded nitrogen price instead of reading the rounded display, e.g.
        // 0.652 / 5.00 = 0.130.
        val nPrice = getNPrice()
        // A zero corn price returns 0.0, which then matches no band in getCornRatio.
        if (cornPrice > 0.0 && nPrice > 0.0)
            return nPrice / cornPrice
        else
            return 0.0
    }

    /**
     * Returns null when a radio group is unchecked or a field is empty or ".", so callers must
     * handle a missing intent.
     */
    fun email(): Intent? {
        if (checkRadioButtons() && checkTextFields()) {
            val currentDate =
                SimpleDateFormat("MMM d, yyyy", Locale.US).format(Calendar.getInstance().time)
            val rate = "Total N Application Rate: ${result!!.text}"
            val range = "MRTN Range: ${resultRange!!.text}"
            val soil = "Soil Type: ${soilType.type}"
            var previous = "Previous Crop: ${previousCrop.type}"
            // On sand soil the crop line is replaced by the irrigation choice, matching the
            // relabeled buttons.
            if (soilType.type == MRTNRates.Companion.Soil.Sand.type)
                previous = "Irrigation: ${irrigated.type}"
            // In "$${...}" the first $ is a literal dollar sign and the second starts the
            // template, giving e.g. "$600".
            val fert = "Fertilizer Price: $${fertPriceEditText!!.text}"
            val percentN = "Percent Nitrogen: %${percentNEditText!!.text}"
            val cornPrice = "Corn Price: $${cornPriceEditText!!.text}"
            val nPrice = "Nitrogen Price: $${nitrogenCostTextView!!.text}"
            val cornRatio = "N:Corn Ratio: ${ratioTextView!!.text}"
            // Built from the displayed text, so if the ratio matched no band the rate and range
            // lines carry whatever calculate showed before.
            val body =
                "$rate \n$range \n\n$soil \n$previous \n\n$fert \n$percentN \n $cornPrice \n\n$nPrice \n$cornRatio\n\nCreated with Corn N Rate, an Android app by the Meadowbrook Institute's crop team: https://apps.meadowbrook.example/"
            val emailIntent: Intent =
                Intent(Intent.ACTION_SEND).apply {
                    // ACTION_SEND with text/plain lets any share target accept the report, not
                    // only mail apps.
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, "Report: $currentDate")
                    putExtra(Intent.EXTRA_TEXT, body)
                }
            return emailIntent
        } else {
            return null
        }
    }
}
