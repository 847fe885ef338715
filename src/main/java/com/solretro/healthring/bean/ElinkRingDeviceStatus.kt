/*
 * Holds a snapshot of a ring's status. isWearing is true only for WEARING, and toString prints
 * that boolean in place of the raw wearing status.
 */
package com.solretro.healthring.bean

import com.solretro.healthring.config.ElinkRingHistoryState
import com.solretro.healthring.config.ElinkWearingStatus

data class ElinkRingDeviceStatus(
    //运行状态
    val state: ElinkRingHistoryState,
    //电量
    val batteryLevel: Int,
    //充电状态
    val isCharging: Boolean,
    //佩戴状态
    val wearingStatus: ElinkWearingStatus
) {
    fun isWearing(): Boolean {
        return wearingStatus == ElinkWearingStatus.WEARING
    }

    override fun toString(): String {
        return "ElinkRingDeviceStatus(state=$state, batteryLevel=$batteryLevel, isCharging=$isCharging, isWearing=${isWearing()})"
    }
}
