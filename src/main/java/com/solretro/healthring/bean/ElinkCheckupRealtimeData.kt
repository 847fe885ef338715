/*
 * Holds one realtime checkup reading. toString prints both lists joined with commas instead of in
 * the default bracketed list form.
 */
package com.solretro.healthring.bean

data class ElinkCheckupRealtimeData(
    val heartRate: Int,
    val bloodOxygen: Int,
    val heartList: List<Int>,
    val rr: Int,
    val rri: List<Int>
) {
    override fun toString(): String {
        return "ElinkCheckupRealtimeData(heartRate=$heartRate, bloodOxygen=$bloodOxygen, heartList=${
            heartList.joinToString(
                ","
            )
        }, " +
                "rr=$rr, rri=${rri.joinToString(",")})"
    }
}
