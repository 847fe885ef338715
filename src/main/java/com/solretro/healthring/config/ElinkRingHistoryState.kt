/*
 * Readiness states of the history data the ring generates.
 */
package com.solretro.healthring.config

/**
 * 戒指生成历史数据状态
 */
enum class ElinkRingHistoryState {
    NOT_READY,
    PROCESSING,
    READY
}
