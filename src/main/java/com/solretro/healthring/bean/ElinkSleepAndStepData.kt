/*
 * Holds one timestamped sample that pairs a sleep state with a step count, printed field by field.
 */
package com.solretro.healthring.bean

import com.solretro.healthring.config.ElinkSleepState

data class ElinkSleepAndStepData(
    val time: Long,
    val sleepState: ElinkSleepState,
    val steps: Int
) {
    override fun toString(): String {
        return "ElinkSleepAndStepData(time=$time, sleepState=$sleepState, steps=$steps)"
    }
}
