package com.solretro.healthring.config

/**
 * 睡眠状态
 */
enum class ElinkSleepState {
    /**
     * 清醒
     */
    AWAKE,
    /**
     * REM
     */
    REM,
    /**
     * 浅睡
     */
    LIGHT,
    /**
     * 深睡
     */
    DEEP
}
