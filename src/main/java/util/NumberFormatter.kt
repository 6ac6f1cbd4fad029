package util

import java.text.NumberFormat

/** Formats counts for display with the default locale's grouping, e.g. 12345 as "12,345". */
object NumberFormatter {
    /**
     * getInstance follows the default locale on each call, so locale changes show.
     */
    fun format(value: Int): String = NumberFormat.getInstance().format(value)
}
