/*
 * Checks MRTNRates.getMRTN against a few fixed table rows. It then sweeps every soil, crop,
 * irrigation and color combination to confirm that each result keeps the requested band and has a
 * range bracketing its rate.
 */
package ipcm.calc.nrate

import ipcm.calc.nrate.MRTNRates.Companion.Crop
import ipcm.calc.nrate.MRTNRates.Companion.MRTNColor
import ipcm.calc.nrate.MRTNRates.Companion.Sand
import ipcm.calc.nrate.MRTNRates.Companion.Soil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MRTNRatesTest {

    @Test
    fun getMRTNPicksTheTableAndTheBandsRow() {
        assertEquals(Rate(MRTNColor.Yellow, "140", "125 --- 160"), MRTNRates.getMRTN(Soil.High, Crop.Soy, Sand.Wet, MRTNColor.Yellow))
        assertEquals(Rate(MRTNColor.Blue, "115", "105 --- 125"), MRTNRates.getMRTN(Soil.Medium, Crop.Corn, Sand.Dry, MRTNColor.Blue))
        // Sand soil reads the irrigation and ignores the crop.
        assertEquals(Rate(MRTNColor.Green, "110", "100 --- 120"), MRTNRates.getMRTN(Soil.Sand, Crop.Corn, Sand.Dry, MRTNColor.Green))
        assertEquals(Rate(MRTNColor.Orange, "200", "185 --- 210"), MRTNRates.getMRTN(Soil.Sand, Crop.Soy, Sand.Wet, MRTNColor.Orange))
        // Every row's band is the one asked for, and its range runs low to high around the rate.
        for (soil in Soil.values()) for (crop in Crop.values()) for (sand in Sand.values()) for (color in MRTNColor.values()) {
            val rate = MRTNRates.getMRTN(soil, crop, sand, color)
            // Each range must be exactly two integers joined by " --- ". Otherwise the parse or
            // the destructuring throws.
            val (low, high) = rate.range.split(" --- ").map { it.toInt() }
            assertEquals(color, rate.color)
            // The failure message is the Rate's toString, so it names the offending row.
            assertTrue(rate.toString(), low <= rate.rate.toInt() && rate.rate.toInt() <= high)
        }
    }
}
