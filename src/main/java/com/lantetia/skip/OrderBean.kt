/*
 * Holds an order's description and amount and renders them as text, with toString wrapping both
 * values between slices of orderStrings, each slice XOR-ed with its own key.
 */
package com.lantetia.skip

import kotlin.experimental.xor

data class OrderBean(var desc:String,val amount:String){
    /**
     * Replaces the generated data-class toString, reading indexes 27 to 41 and then 42 to 50, and
     * ends with a literal closing parenthesis.
     */
    override fun toString(): String = decodeOrderString(27,42,29407) + desc + decodeOrderString(42,51,30264) + amount + ")"

    private fun decodeOrderString(start: Int, end: Int, num: Int): String {
        val stringBuilder = StringBuilder()
        for (i in 0 until (end - start)) stringBuilder.append((orderStrings[i + start] xor num.toShort()).toChar())
        return stringBuilder.toString()
    }

    /**
     * It is an instance property but not a constructor parameter, so equals, hashCode and copy
     * ignore it.
     */
    private val orderStrings = shortArrayOf(2496,2497,2519,2503,8696,8692,8694,8684,8695,8685,-22710,-22709,-22691,-22707,-17121,-17133,-17135,-17141,-17136,-17142,12824,12887,12865,12880,12809,12827,12826,29328,29357,29371,29370,29357,29341,29370,29374,29361,29431,29371,29370,29356,29372,29410,30228,30232,30297,30293,30295,30285,30294,30284,30213)


}
