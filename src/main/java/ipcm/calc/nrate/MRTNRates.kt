/*
 * Looks up one fixed rate entry from six hard-coded four-row tables. getMRTN picks a table from
 * the soil plus either the crop or the irrigation choice, then picks a row by the color's
 * position. The row index, not the color stored in the row, decides the result. So each table must
 * keep exactly four rows in the order Yellow, Orange, Blue, Green.
 */
package ipcm.calc.nrate

@Suppress("unused")
class MRTNRates {
    companion object {
        /**
         * Each row holds a color, the rate as text, and a "low --- high" text span that brackets
         * the rate.
         */
        private val highCorn = listOf(
                Rate(MRTNColor.Yellow, "190", "170 --- 210"),
                Rate(MRTNColor.Orange, "165", "155 --- 180"),
                Rate(MRTNColor.Blue, "150", "140 --- 160"),
                Rate(MRTNColor.Green, "135", "125 --- 150")
        )
        private val highSoy = listOf(
                Rate(MRTNColor.Yellow, "140", "125 --- 160"),
                Rate(MRTNColor.Orange, "120", "105 --- 130"),
                Rate(MRTNColor.Blue, "105", "95 --- 115"),
                Rate(MRTNColor.Green, "90", "80 --- 105")
        )
        private val medCorn = listOf(
                Rate(MRTNColor.Yellow, "145", "130 --- 160"),
                Rate(MRTNColor.Orange, "125", "115 --- 140"),
                Rate(MRTNColor.Blue, "115", "105 --- 125"),
                Rate(MRTNColor.Green, "105", "95 --- 110")
        )
        private val medSoy = listOf(
                Rate(MRTNColor.Yellow, "130", "110 --- 150"),
                Rate(MRTNColor.Orange, "100", "85 --- 120"),
                Rate(MRTNColor.Blue, "85", "70 --- 95"),
                Rate(MRTNColor.Green, "70", "60 --- 80")
        )
        /**
         * Sand tables are chosen by irrigation alone, and the crop argument never reaches them.
         */
        private val wetSand = listOf(
                Rate(MRTNColor.Yellow, "215", "200 --- 230"),
                Rate(MRTNColor.Orange, "200", "185 --- 210"),
                Rate(MRTNColor.Blue, "185", "175 --- 195"),
                Rate(MRTNColor.Green, "175", "165 --- 185")
        )
        private val drySand = listOf(
                Rate(MRTNColor.Yellow, "140", "130 --- 150"),
                Rate(MRTNColor.Orange, "130", "120 --- 140"),
                Rate(MRTNColor.Blue, "120", "110 --- 130"),
                Rate(MRTNColor.Green, "110", "100 --- 120")
        )

        /**
         * The type strings are display text, and getMRTN switches on the constant rather than on
         * the text.
         */
        enum class Soil(val type: String) {
            High("High yield"),
            Medium("Medium yield"),
            Sand("Sands / Loamy Sands"),
        }

        enum class Crop(val type: String) {
            Corn("Corn, Veggies, Forage, Legumes"),
            Soy("Soybeans, Small Grains"),
        }

        enum class Sand(val type: String) {
            Wet("Irrigated"),
            Dry("Non-Irrigated"),
        }

        /**
         * getMRTN uses only the constant to choose a row index and never reads the numeric value.
         */
        enum class MRTNColor(val value: Double) {
            Yellow(0.0),
            Orange(0.075),
            Blue(0.125),
            Green(0.175),
        }

        /**
         * For example, High, Corn, any sand value and Orange gives Rate(Orange, "165", "155 ---
         * 180"). Callers must pass both crop and sand even when one of them is ignored.
         */
        fun getMRTN(soil: Soil, crop: Crop, sand: Sand, mrtnColor: MRTNColor): Rate {
            // Every branch below reassigns this, so the empty starting list is never indexed.
            var list = listOf<Rate>()

            when (soil) {
                Soil.High -> {
                    when(crop) {
                        Crop.Corn -> list = highCorn
                        Crop.Soy -> list = highSoy
                    }
                }
                Soil.Medium -> {
                    when (crop) {
                        Crop.Corn -> list = medCorn
                        Crop.Soy -> list = medSoy
                    }
                }
                Soil.Sand -> {
                    when (sand) {
                        Sand.Wet -> list = wetSand
                        Sand.Dry -> list = drySand
                    }
                }
            }

            // A table with fewer than four rows would throw IndexOutOfBoundsException here.
            return when (mrtnColor) {
                MRTNColor.Yellow -> list[0]
                MRTNColor.Orange -> list[1]
                MRTNColor.Blue -> list[2]
                MRTNColor.Green -> list[3]
            }
        }
    }
}
