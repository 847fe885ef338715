/*
 * Holds one history record of vital signs with a timestamp and a list of RR intervals. getTimeStr
 * reads time as epoch milliseconds and formats it in the device's default time zone and locale. It
 * builds a new formatter on each call, and toString appends the result.
 */
package com.solretro.healthring.bean

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class ElinkRingHistoryData(
    val heartRate: Int,//心率
    val bloodOxygen: Int,//血氧
    val bk: Int,//体表温度
    val sbp: Int,//高压
    val dbp: Int,//低压
    val rr: Int,//呼吸
    val sdann: Int,//心率变异性
    val rmssd: Int,//rmssd 这两个用来算心率变异的
    val nn50: Int,//50ms以上心跳差值的个数
    val pnn50: Int,//心率变异 =（50ms以上心跳差值的个数/总的有效心率采集个数）×100%
    val time: Long,
    val rri: List<Int>
) {
    fun getTimeStr(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date(time))
    }

    override fun toString(): String {
        return "ElinkRingHistoryData(heartRate=$heartRate, bloodOxygen=$bloodOxygen, bk=$bk," +
                " sbp=$sbp, dbp=$dbp, rr=$rr, sdann=$sdann, rmssd=$rmssd, nn50=$nn50, pnn50=$pnn50, time=$time, rri=$rri," +
                " timeStr='${getTimeStr()}')"
    }


}
