package com.solretro.healthring.impl

import com.solretro.healthring.bean.ElinkSleepAndStepData

/**
 * 睡眠步数开关结果回调
 *
 */
interface ImplSleepAndStepResult {
    /**
     * 获取监测时长
     *
     * @param duration
     */
    fun onGetCheckDuration(duration: Int)

    /**
     * 获取睡眠历史数据
     *
     * @param histories 历史数据
     */
    fun onGetSleepAndStepHistory(histories: List<ElinkSleepAndStepData>, total: Int, sentCount: Int)

    /**
     * 通知设备已经生成历史数据
     *
     */
    fun onNotifySleepAndStepHistoryGenerated();

    /**
     * 获取监测状态
     *
     *  @param open true 开启监测，false 关闭监测
     *
     */
    fun onGetSleepCheckState(open: Boolean)


    /**
     * 获取步数历史监测状态
     *
     * @param open
     */
    fun onGetStepCheckState(open: Boolean)
}
