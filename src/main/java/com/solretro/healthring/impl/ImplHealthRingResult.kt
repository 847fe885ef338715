package com.solretro.healthring.impl

import com.solretro.healthring.bean.ElinkCheckupRealtimeData
import com.solretro.healthring.bean.ElinkRingDeviceStatus
import com.solretro.healthring.bean.ElinkRingHistoryData
import com.solretro.healthring.config.ElinkCheckupType

/**
 * 健康戒指结果回调
 */
interface ImplHealthRingResult {
    /**
     * 开始监测结果
     *
     * @param success 结果，true:成功，false:失败
     */
    fun startCheckup(success: Boolean)

    /**
     * 停止监测结果
     *
     * @param success 结果，true:成功，false:失败
     */
    fun stopCheckup(success: Boolean)

    /**
     * 获取指定的实时监测数据
     *
     * @param data 实时监测数据
     */
    fun onGetRealtimeData(data: ElinkCheckupRealtimeData)


    /**
     * 获取指定包长度的原始数据
     *
     * @param data 数据
     */
    fun onGetCheckupPackets(data: ByteArray)

    /**
     * 获取监测时长
     *
     * @param duration 监测时长，单位s
     */
    fun onGetCheckupDuration(duration: Int)


    /**
     * 历史数据
     *
     * @param histories 历史数据
     * @param total 总数
     * @param sentCount 已发送数量
     */
    fun onGetHistory(histories: List<ElinkRingHistoryData>, total: Int, sentCount: Int)


    /**
     * 健康戒指当前状态
     *
     * @param status 设备当前状态
     */
    fun onGetDeviceStatus(status: ElinkRingDeviceStatus)


    /**
     * Sensor 版本号
     *
     * @param version sensor 版本号
     */
    fun onGetSensorVersion(version: String)


    /**
     * 自动监测状态
     *
     * @param open
     */
    fun onGetAutoCheckupStatus(open: Boolean)


    /**
     * 查询检纳健康戒指类型
     *
     * @param type 检纳类型
     */
    fun onGetCheckupType(type: ElinkCheckupType)


    /**
     * 通知数据已经生成
     *
     */
    fun onNotifyHistoryGenerated()


    /**
     * 设置时间戳结果
     *
     * @param success 是否设置成功
     */
    fun onSetUnixTimeResult(success: Boolean)

    /**
     * 同步时间
     *
     * @param success 是否设置成功
     */
    fun onSyncBleTimeResult(success: Boolean)
}
