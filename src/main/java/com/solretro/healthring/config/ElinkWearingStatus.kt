package com.solretro.healthring.config

/**
 * 设备当前的佩戴状态
 */
enum class ElinkWearingStatus {
    /**
     * 设备不支持佩戴检测
     */
    UNSUPPORTED,
    /**
     * 未佩戴
     */
    NOT_WEARING,
    /**
     * 佩戴中
     */
    WEARING
}
