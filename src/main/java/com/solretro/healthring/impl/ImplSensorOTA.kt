package com.solretro.healthring.impl

import com.solretro.healthring.config.ElinkSensorOTAErrorType

/**
 * 设备升级结果
 */
interface ImplSensorOTA {
    /**
     * 升级失败
     *
     * @param type 失败原因
     */
    fun onFailure(type: ElinkSensorOTAErrorType)

    /**
     * 进度
     *
     * @param progress
     */
    fun onProgress(progress: Int)

    /**
     * 设备升级成功
     */
    fun onSuccess();

}
