/*
 * Holds one table row: its color, its rate text and its range text.
 */
package ipcm.calc.nrate

data class Rate(val color: MRTNRates.Companion.MRTNColor, val rate: String, val range: String)
