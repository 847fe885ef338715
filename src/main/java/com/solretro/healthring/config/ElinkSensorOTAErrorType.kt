package com.solretro.healthring.config

/**
 * 设备升级失败原因
 */
enum class ElinkSensorOTAErrorType {
    /**
     * 发起升级失败
     */
    START_OTA_FAIL,


    /**
     * 校验失败
     */
    CHECK_FAIL,

    /**
     * 数据写入失败
     */
    WRITE_ERROR,

    /**
     * 擦除失败
     */
    ERASE_ERROR,

}
