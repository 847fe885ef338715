/*
 * Converts between a health ring's byte protocol and app-level callbacks, for both reading and
 * sending. Incoming notifications go into parseData, which switches on the first byte (the
 * function code). Each parser checks the frame length, decodes the fields and reports the result
 * to implHealthRingResult, or to implSleepAndStepResult for sleep and step data. Results are
 * silently dropped while the matching listener is null, so listeners should be set before commands
 * are sent. Outgoing commands are short byte arrays. Most are wrapped with the ring's CID through
 * sendMcuData, but the two time-sync commands go out raw through sendBleData. Paged history reads
 * use the sub-commands get, next, over and delete.
 */
package com.solretro.healthring

import com.solretro.bleotalibrary.dialog.DialogOtaManager
import com.solretro.bleotalibrary.listener.OnBleOTAListener
import com.solretro.healthring.bean.ElinkCheckupRealtimeData
import com.solretro.healthring.bean.ElinkRingDeviceStatus
import com.solretro.healthring.bean.ElinkRingHistoryData
import com.solretro.healthring.bean.ElinkSleepAndStepData
import com.solretro.healthring.config.ElinkCheckupType
import com.solretro.healthring.config.ElinkRingHistoryState
import com.solretro.healthring.config.ElinkWearingStatus
import com.solretro.healthring.impl.ImplHealthRingResult
import com.solretro.healthring.impl.ImplSensorOTA
import com.solretro.healthring.impl.ImplSleepAndStepResult
import com.solretro.healthring.utils.SensorOTAUtils
import com.solretro.healthring.utils.isNullOrEmpty
import com.solretro.healthring.utils.toBigEndian2Bytes
import com.solretro.healthring.utils.toElinkSleepState
import com.solretro.healthring.utils.toInt32
import com.solretro.healthring.utils.toIntStr
import com.pingwang.bluetoothlib.device.BaseBleDeviceData
import com.pingwang.bluetoothlib.device.BleDevice
import com.pingwang.bluetoothlib.device.SendBleBean
import com.pingwang.bluetoothlib.device.SendMcuBean
import java.util.Calendar

/**
 * Each instance is bound to one BleDevice, which also serves as the target of a Bluetooth firmware
 * update in startBleOTA.
 */
class ElinkHealthRingBleData(private val bleDevice: BleDevice) :
    BaseBleDeviceData(bleDevice) {

    companion object {
        /**
         * Used in both directions: onNotifyData accepts only frames whose type equals this value,
         * and sendMcuData tags every MCU command with it.
         */
        const val ELINK_HEALTH_RING_CID = 0x5d
        /**
         * Each history record is a 4-byte time followed by 87 measurement bytes, as split up in
         * parseHistoryData.
         */
        private const val HISTORY_PAYLOAD_LENGTH = 91
        /**
         * Each sleep/step record is a 4-byte time, one sleep-state byte and a 4-byte step count.
         */
        private const val SLEEP_AND_STEP_HISTORY_PAYLOAD_LENGTH = 9
    }

    /**
     * Receives every measurement, history, status and setting reply except the sleep and step
     * ones.
     */
    private var implHealthRingResult: ImplHealthRingResult? = null

    /**
     * Receives only the replies for function codes 0x10, 0x11, 0x12, 0x14 and 0x15.
     */
    private var implSleepAndStepResult: ImplSleepAndStepResult? = null

    override fun onNotifyData(uuid: String?, hex: ByteArray?, type: Int) {
        // Frames tagged with any other type are ignored here.
        if (type == ELINK_HEALTH_RING_CID) {
            parseData(hex)
        }
    }

    override fun onNotifyDataA6(uuid: String?, hex: ByteArray?) {
        // Unlike onNotifyData, this path applies no type filter, so every frame on it is parsed.
        parseData(hex)
    }

    fun setImplSensorOTA(implSensorOTA: ImplSensorOTA?) {
        // The listener is held by SensorOTAUtils rather than by this instance. The 0x07 OTA
        // replies are parsed there as well.
        SensorOTAUtils.setImplSensorOTA(implSensorOTA)
    }

    fun setImplHealthRingResult(implHealthRingResult: ImplHealthRingResult?) {
        this.implHealthRingResult = implHealthRingResult
    }

    fun setImplSleepAndStepResult(implSleepAndStepResult: ImplSleepAndStepResult?) {
        this.implSleepAndStepResult = implSleepAndStepResult
    }

    private fun parseData(payload: ByteArray?) {
        // Null or empty frames are dropped before payload[0] is read.
        if (payload.isNullOrEmpty()) {
            return
        }
        // Function codes not listed below fall through the when and are ignored without any
        // callback.
        val fn = payload[0].toInt()
        when (fn) {
            0x02 -> {
                // 检测状态指令
                parseCheckupState(payload)
            }

            0x03 -> {
                // 上报检测数据
                val packetType = payload[3].toInt()
                val realData = payload.copyOfRange(4, payload.size)
                when (packetType) {
                    0x01 -> {
                        // 原始实时数据
                        parseRealTimePackets(realData)
                    }

                    0x02 -> {
                        // 原始脉率数据
                        parseCheckupPackets(realData)
                    }
                }
            }

            0x04 -> {
                // 上报检测耗时
                parseCheckupDuration(payload.copyOfRange(1, payload.size))
            }

            0x05 -> {
                // 获取历史数据
                parseHistory(payload.copyOfRange(1, payload.size))
            }

            0x06 -> {
                // 设备状态
                parseDeviceStatus(payload.copyOfRange(1, payload.size))
            }

            0x07 -> {
                // OTA升级
                SensorOTAUtils.parseData(payload)
            }

            0x08 -> {
                // 查询sensor版本
                parseSensorVersion(payload.copyOfRange(1, payload.size))
            }

            0x09 -> {
                // 自动测量状态，查询、设置
                parseAutoCheckState(payload.copyOfRange(1, payload.size))
            }

            0x0b -> {
                // 测量模式
                parseCheckupType(payload.copyOfRange(1, payload.size))
            }

            0x0c -> {
                // 历史数据已生成
                parseNotifyHistory(payload.copyOfRange(1, payload.size))
            }

            0x45 -> {
                // 同步Unix时间
                parseSetUnixTimeResult(payload.copyOfRange(1, payload.size))
            }

            0x10 -> {
                // 设置/查询睡眠、计步数据生成间隔回复
                parseSleepAndStepDurationResult(payload.copyOfRange(1, payload.size))
            }

            0x11 -> {
                // 睡眠、计步数据历史回复
                parseSleepAndStepHistory(payload.copyOfRange(1, payload.size))
            }

            0x12 -> {
                // 睡眠、计步历史数据已生成回复
                parseNotifySleepAndStepHistory(payload.copyOfRange(1, payload.size))
            }

            0x14 -> {
                // 睡眠检测功能开关回复
                parseSleepCheckState(payload.copyOfRange(1, payload.size))
            }

            0x15 -> {
                // 计步检测功能开关回复
                parseStepCheckState(payload.copyOfRange(1, payload.size))
            }

            0x1b -> {
                // 同步BLE设备时间
                parseSyncBleTimeResult(payload.copyOfRange(1, payload.size))
            }
        }
    }

    private fun parseCheckupState(payload: ByteArray) {
        // A type byte of 0x01 is reported as a start reply, and any other value as a stop reply.
        // In both cases, success means status byte 0x00.
        val type = payload[1].toInt()
        val status = payload[2].toInt() == 0x00
        if (type == 0x01) {
            implHealthRingResult?.startCheckup(status)
        } else {
            implHealthRingResult?.stopCheckup(status)
        }
    }

    private fun parseRealTimePackets(payload: ByteArray) {
        // Only an 88-byte packet that starts with the 0xff marker is decoded. Anything else is
        // dropped without a callback.
        if (payload.size == 88 && payload[0].toInt() and 0xff == 0xff) {
            val heartRate = payload[65].toInt() and 0xff
            val bloodOxygen = payload[66].toInt() and 0xff
            // Bytes 1 to 64 give 64 waveform samples, shifted by 128. For example, 0x00 becomes
            // 128 and 0x80 (-128) becomes 0.
            val heartList = payload.copyOfRange(1, 65).map {
                if (it.toInt() >= 128) it.toInt() - 128 else 128 + it.toInt()
            }
            // The single RR byte at index 75 is scaled by 10.
            val rr = payload[75] * 10
            // The six bytes at indices 80 to 85 are read as RR intervals. Zero bytes are dropped,
            // and the rest are scaled by 10.
            val rri = payload.copyOfRange(80, 86).filter {
                it.toInt() != 0
            }.map { it * 10 }
            val realtimeData =
                ElinkCheckupRealtimeData(heartRate, bloodOxygen, heartList, rr, rri)
            implHealthRingResult?.onGetRealtimeData(realtimeData)
        }
    }

    private fun parseCheckupPackets(payload: ByteArray) {
        if (payload.size == 168) {
            // The 168-byte raw pulse packet is passed through undecoded.
            implHealthRingResult?.onGetCheckupPackets(payload)
        }
    }

    private fun parseCheckupDuration(payload: ByteArray) {
        // Only status 0x02 carries a duration. The remaining bytes must be exactly two, or
        // getDurationFromBytes throws out of parseData.
        val result = payload[0].toInt() == 0x02
        if (result) {
            val duration = getDurationFromBytes(payload.copyOfRange(1, payload.size))
            implHealthRingResult?.onGetCheckupDuration(duration)
        }
    }

    private fun parseHistory(payload: ByteArray) {
        // The header is 10 bytes: total packets (1), packet position (1), record count (4) and
        // start position (4).
        if (payload.size < 10) return
        var index = 0
        val totalPacket = payload[index++].toInt() and 0xff
        val packetPos = payload[index++].toInt() and 0xff
        val historyNum = payload.sliceArray(index..<(index + 4)).toInt32()
        index += 4
        val startPos = payload.sliceArray(index..<(index + 4)).toInt32()
        index += 4
        // A count of zero or less is reported as an empty list with count 0 and start position 0,
        // even if record bytes follow.
        if (historyNum <= 0) {
            implHealthRingResult?.onGetHistory(emptyList(), 0, 0)
            return
        }

        val historyPayload = payload.copyOfRange(index, payload.size)
        // Integer division drops any trailing partial record. For example, 200 record bytes give 2
        // records of 91 bytes, and the last 18 bytes are ignored.
        val historySize = historyPayload.size / HISTORY_PAYLOAD_LENGTH
        val historyList = mutableListOf<ElinkRingHistoryData>()
        for (j in 0 until historySize) {
            val data = parseHistoryData(
                historyPayload.copyOfRange(
                    j * HISTORY_PAYLOAD_LENGTH,
                    (j + 1) * HISTORY_PAYLOAD_LENGTH
                )
            )
            data?.let { historyList.add(it) }
        }
        implHealthRingResult?.onGetHistory(historyList, historyNum, startPos)
    }

    private fun parseHistoryData(payload: ByteArray): ElinkRingHistoryData? {
        if (payload.size != HISTORY_PAYLOAD_LENGTH) return null
        // The first four bytes hold the time in seconds. It is multiplied by 1000L in the
        // constructor call below, which turns it into a Long in milliseconds.
        val historyTime = payload.copyOfRange(0, 4).toInt32()
        // The offsets below are into these 87 measurement bytes, not into the whole record.
        val bytes = payload.copyOfRange(4, payload.size)
        val heartRate = bytes[0].toInt() and 0xff
        val bloodOxygen = bytes[1].toInt() and 0xff
        val bk = bytes[2].toInt() and 0xff
        val sbp = bytes[6].toInt() and 0xff
        val dbp = bytes[7].toInt() and 0xff
        // The RR value is scaled by 10, like the RR value in the real-time packet.
        val rr = (bytes[10].toInt() and 0xff) * 10
        val sdann = bytes[11].toInt() and 0xff
        val rmssd = bytes[12].toInt() and 0xff
        val nn50 = bytes[13].toInt() and 0xff
        val pnn50 = bytes[14].toInt() and 0xff
        // Bytes 19 to 86 of the measurement block become 68 RR-interval values, each times 10.
        // Zeros are kept here, unlike in the real-time parser.
        val rri = bytes.copyOfRange(19, bytes.size).map {
            it * 10
        }
        return ElinkRingHistoryData(
            heartRate,
            bloodOxygen,
            bk,
            sbp,
            dbp,
            rr,
            sdann,
            rmssd,
            nn50,
            pnn50,
            historyTime * 1000L,
            rri
        )
    }

    private fun parseDeviceStatus(payload: ByteArray) {
        // Frames that are not exactly 13 bytes long are ignored.
        if (payload.size != 13) {
            return
        }
        // Only 0x01 and 0x02 have their own states. Every other byte value means NOT_READY.
        val historyState = when(payload[0].toInt()) {
            0x01 -> ElinkRingHistoryState.PROCESSING
            0x02 -> ElinkRingHistoryState.READY
            else -> ElinkRingHistoryState.NOT_READY
        }
        val batteryByte = payload[1]
        // The battery byte packs the charge level into its low 7 bits and the charging flag into
        // its top bit. For example, 0xE4 gives level 100, charging.
        val batteryLevel = batteryByte.toInt() and 0x7f
        val isCharging = batteryByte.toInt() and 0x80 != 0
        val isResting = payload[2].toInt() == 1
        // Byte 2 maps 0 to UNSUPPORTED and 2 to WEARING. Every other value means NOT_WEARING.
        val wearingStatus = when(payload[2].toInt()) {
            0x0 -> ElinkWearingStatus.UNSUPPORTED
            0x2 -> ElinkWearingStatus.WEARING
            else -> ElinkWearingStatus.NOT_WEARING
        }
        val deviceStatus =
            ElinkRingDeviceStatus(historyState, batteryLevel, isCharging, wearingStatus)
        implHealthRingResult?.onGetDeviceStatus(deviceStatus)
    }

    private fun parseSensorVersion(payload: ByteArray) {
        // The frame must start with three fixed marker bytes. The version string is then the
        // toIntStr forms of bytes 3 and 4, joined together.
        if (payload.size >= 5 && payload[0].toInt() == 0x6a && payload[1].toInt() == 0x66 && payload[2].toInt() == 0x68) {
            val version = payload[3].toIntStr() + payload[4].toIntStr()
            implHealthRingResult?.onGetSensorVersion(version)
        }
    }

    private fun parseAutoCheckState(payload: ByteArray) {
        if (payload.size != 2) {
            return
        }
        // The query reply (0x00) and the set reply (0x01) reach the same callback. Any other
        // sub-command byte is ignored.
        val result = payload[1].toInt() == 0x00
        if (payload[0].toInt() == 0x00) {
            // 查询
            implHealthRingResult?.onGetAutoCheckupStatus(result)
        } else if (payload[0].toInt() == 0x01) {
            // 设置
            implHealthRingResult?.onGetAutoCheckupStatus(result)
        }
    }

    private fun parseCheckupType(payload: ByteArray) {
        if (payload.size != 2) {
            return
        }
        // Only a value of exactly 30 maps to FAST. Every other value is reported as COMPLEX.
        val type = if (payload[1].toInt() == 30) {
            ElinkCheckupType.FAST
        } else {
            ElinkCheckupType.COMPLEX
        }
        if (payload[0].toInt() == 0x00) {
            // 查询
            implHealthRingResult?.onGetCheckupType(type)
        } else if (payload[0].toInt() == 0x01) {
            // 设置
            implHealthRingResult?.onGetCheckupType(type)
        }
    }

    private fun parseNotifyHistory(payload: ByteArray) {
        val type = payload[0].toInt()
        // Only notification type 0x00 triggers the callback.
        if (type == 0x00) {
            implHealthRingResult?.onNotifyHistoryGenerated()
        }
    }

    private fun parseSetUnixTimeResult(payload: ByteArray) {
        if (payload.size != 1) {
            return
        }
        // A result byte of 0x00 is reported as success, and any other value as failure.
        val result = payload[0].toInt() == 0x00
        implHealthRingResult?.onSetUnixTimeResult(result)
    }

    private fun parseSyncBleTimeResult(payload: ByteArray) {
        if (payload.size != 1) {
            return
        }
        val result = payload[0].toInt() == 0x00
        implHealthRingResult?.onSyncBleTimeResult(result)
    }

    private fun parseSleepAndStepDurationResult(payload: ByteArray) {
        // This works like parseCheckupDuration, but reports to the sleep/step listener. A status
        // of 0x02 must be followed by exactly two bytes.
        val result = payload[0].toInt() == 0x02
        if (result) {
            val duration = getDurationFromBytes(payload.copyOfRange(1, payload.size))
            implSleepAndStepResult?.onGetCheckDuration(duration)
        }
    }

    private fun parseSleepAndStepHistory(payload: ByteArray) {
        // This uses the same 10-byte header and paging as parseHistory, but with 9-byte records.
        // For example, 27 record bytes give 3 records.
        if (payload.size < 10) return
        var index = 0
        val totalPacket = payload[index++].toInt() and 0xff
        val packetPos = payload[index++].toInt() and 0xff
        val historyNum = payload.sliceArray(index..<(index + 4)).toInt32()
        index += 4
        val startPos = payload.sliceArray(index..<(index + 4)).toInt32()
        index += 4
        if (historyNum <= 0) {
            implSleepAndStepResult?.onGetSleepAndStepHistory(emptyList(), 0, 0)
            return
        }

        val historyPayload = payload.copyOfRange(index, payload.size)
        val historySize = historyPayload.size / SLEEP_AND_STEP_HISTORY_PAYLOAD_LENGTH
        val historyList = mutableListOf<ElinkSleepAndStepData>()
        for (j in 0 until historySize) {
            val data = parseSleepAndStepHistoryData(
                historyPayload.copyOfRange(
                    j * SLEEP_AND_STEP_HISTORY_PAYLOAD_LENGTH,
                    (j + 1) * SLEEP_AND_STEP_HISTORY_PAYLOAD_LENGTH
                )
            )
            data?.let { historyList.add(it) }
        }
        implSleepAndStepResult?.onGetSleepAndStepHistory(historyList, historyNum, startPos)
    }

    private fun parseSleepAndStepHistoryData(payload: ByteArray): ElinkSleepAndStepData? {
        if (payload.size != SLEEP_AND_STEP_HISTORY_PAYLOAD_LENGTH) return null
        // The seconds are converted to milliseconds as a Long.
        val time = payload.copyOfRange(0, 4).toInt32() * 1000L
        val status = payload[4].toInt().toElinkSleepState()
        // The last four bytes (indices 5 to 8) hold the step count.
        val step = payload.copyOfRange(5, payload.size).toInt32()
        return ElinkSleepAndStepData(time, status, step)
    }

    private fun parseNotifySleepAndStepHistory(payload: ByteArray) {
        val type = payload[0].toInt()
        if (type == 0x00) {
            implSleepAndStepResult?.onNotifySleepAndStepHistoryGenerated()
        }
    }

    private fun parseSleepCheckState(payload: ByteArray) {
        if (payload.size != 2) {
            return
        }
        val result = payload[1].toInt() == 0x00
        if (payload[0].toInt() == 0x00) {
            // 查询
            implSleepAndStepResult?.onGetSleepCheckState(result)
        } else if (payload[0].toInt() == 0x01) {
            // 设置
            implSleepAndStepResult?.onGetSleepCheckState(result)
        }
    }

    private fun parseStepCheckState(payload: ByteArray) {
        if (payload.size != 2) {
            return
        }
        val result = payload[1].toInt() == 0x00
        if (payload[0].toInt() == 0x00) {
            // 查询
            implSleepAndStepResult?.onGetStepCheckState(result)
        } else if (payload[0].toInt() == 0x01) {
            // 设置
            implSleepAndStepResult?.onGetStepCheckState(result)
        }
    }

    private fun sendBleData(payload: ByteArray) {
        // A raw frame, sent without the CID wrapper. Only the two time-sync commands use this
        // path.
        SendBleBean().apply {
            this.hex = payload
            sendData(this)
        }
    }

    private fun sendMcuData(payload: ByteArray) {
        SendMcuBean().apply {
            // The CID is attached here, so every command built with this method is routed to the
            // ring's MCU.
            setHex(ELINK_HEALTH_RING_CID, payload)
            sendData(this)
        }
    }

    /*
    发送的指令
     */

    fun startCheckup() {
        // Sub-command 0x01 starts a measurement and 0x00 stops it. The reply comes back under
        // function code 0x02 to parseCheckupState.
        val payload = byteArrayOf(0x02, 0x01)
        sendMcuData(payload)
    }

    fun stopCheckup() {
        val payload = byteArrayOf(0x02, 0x00)
        sendMcuData(payload)
    }

    fun getCheckupDuration() {
        // Sub-command 0x00 queries the duration, and 0x01 (below) sets it. Both replies come back
        // through parseCheckupDuration.
        val payload = byteArrayOf(0x04, 0x00)
        sendMcuData(payload)
    }

    fun setCheckupDuration(duration: Int) {
        // The duration is added as the two bytes from toBigEndian2Bytes. getDurationFromBytes
        // reads a 2-byte reply high byte first.
        val payload = byteArrayOf(0x04, 0x01) + duration.toBigEndian2Bytes()
        sendMcuData(payload)
    }

    fun getHistory() {
        // History paging uses sub-commands 0x00 (first page), 0x01 (next), 0x02 (finish) and 0x03
        // (delete), each padded with four zero bytes. Pages arrive in parseHistory.
        val payload = byteArrayOf(0x05, 0x00, 0x00, 0x00, 0x00, 0x00)
        sendMcuData(payload)
    }

    fun getNextHistory() {
        val payload = byteArrayOf(0x05, 0x01, 0x00, 0x00, 0x00, 0x00)
        sendMcuData(payload)
    }

    fun getHistoryOver() {
        val payload = byteArrayOf(0x05, 0x02, 0x00, 0x00, 0x00, 0x00)
        sendMcuData(payload)
    }

    fun deleteHistory() {
        val payload = byteArrayOf(0x05, 0x03, 0x00, 0x00, 0x00, 0x00)
        sendMcuData(payload)
    }

    fun getAutoCheckState() {
        val payload = byteArrayOf(0x09, 0x00, 0x00)
        sendMcuData(payload)
    }

    fun openAutoCheck() {
        // In this 0x09 command, a last byte of 0x00 turns automatic measurement on and 0x01 turns
        // it off. The reply arrives in parseAutoCheckState.
        val payload = byteArrayOf(0x09, 0x01, 0x00)
        sendMcuData(payload)
    }

    fun closeAutoCheck() {
        val payload = byteArrayOf(0x09, 0x01, 0x01)
        sendMcuData(payload)
    }

    fun getSensorVersion() {
        val payload = byteArrayOf(0x08, 0x01)
        sendMcuData(payload)
    }

    fun getCheckupType() {
        val payload = byteArrayOf(0x0b, 0x00, 0x00)
        sendMcuData(payload)
    }

    fun setCheckupType(type: ElinkCheckupType) {
        // The third byte is taken from the type's size property.
        val payload = byteArrayOf(0x0b, 0x01, type.size)
        sendMcuData(payload)
    }

    fun syncUnixTime(time: Long) {
        // Milliseconds are cut down to whole seconds, and only the low 32 bits are sent. For
        // example, 1,000,000,000 s (0x3B9ACA00) goes out as 00 CA 9A 3B.
        val timestamp = time / 1000
        // 小端序4字节秒级时间戳
        val timeBytes = byteArrayOf(
            (timestamp and 0xffL).toByte(),
            (timestamp shr 8 and 0xffL).toByte(),
            (timestamp shr 16 and 0xffL).toByte(),
            (timestamp shr 24 and 0xffL).toByte()
        )
        // This is sent raw. The 0x45 reply is handled by parseSetUnixTimeResult.
        val payload = byteArrayOf(0x45) + timeBytes
        sendBleData(payload)
    }

    fun getDeviceState() {
        val payload = byteArrayOf(0x06, 0x01, 0x00, 0x00, 0x00)
        sendMcuData(payload)
    }

    fun syncBleTime(timestamp: Long) {
        // Calendar.getInstance uses the default time zone, so the fields below are in local time.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        // The year is sent as an offset from 2000 (2025 goes out as 25), and the month is
        // converted from Calendar's 0-based form to 1-based.
        val year = calendar.get(Calendar.YEAR) - 2000
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)
        // Calendar numbers the days Sunday=1 to Saturday=7. This turns them into Monday=1 to
        // Sunday=7; for example, Monday (2) becomes 1.
        val week = if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            7
        } else {
            calendar.get(Calendar.DAY_OF_WEEK) - 1
        }
        // The frame is 0x1b, sub-command 0x01, then year, month, day, hour, minute, second and
        // weekday, one byte each, sent raw. The reply is read by parseSyncBleTimeResult.
        val payload = byteArrayOf(0x1b, 0x01, year.toByte(), month.toByte(), day.toByte(), hour.toByte(), minute.toByte(), second.toByte(), week.toByte())
        sendBleData(payload)
    }

    fun setSleepAndStepDuration(duration: Int = 5) {
        // Interval goes out as two bytes after the set sub-command 0x01; the reply is handled by
        // parseSleepAndStepDurationResult.
        val payload = byteArrayOf(0x10, 0x01) + duration.toBigEndian2Bytes()
        sendMcuData(payload)
    }

    fun querySleepAndStepDuration() {
        // The query sub-command 0x00 is padded to the same length as the set command.
        val payload = byteArrayOf(0x10, 0x00, 0x00, 0x00)
        sendMcuData(payload)
    }

    fun getSleepAndStepHistory() {
        // This uses the same paging sub-commands as getHistory, under function code 0x11. Pages
        // arrive in parseSleepAndStepHistory.
        val payload = byteArrayOf(0x11, 0x00, 0x00, 0x00, 0x00, 0x00)
        sendMcuData(payload)
    }

    fun getNextSleepAndStepHistory() {
        val payload = byteArrayOf(0x11, 0x01, 0x00, 0x00, 0x00, 0x00)
        sendMcuData(payload)
    }

    fun getSleepAndStepHistoryOver() {
        val payload = byteArrayOf(0x11, 0x02, 0x00, 0x00, 0x00, 0x00)
        sendMcuData(payload)
    }

    fun deleteSleepAndStepHistory() {
        val payload = byteArrayOf(0x11, 0x03, 0x00, 0x00, 0x00, 0x00)
        sendMcuData(payload)
    }

    fun querySleepCheck() {
        // For the 0x14 sleep and 0x15 step switches, the middle byte is 0x00 to query and 0x01 to
        // set. When setting, a last byte of 0x00 turns the function on and 0x01 turns it off.
        val payload = byteArrayOf(0x14, 0x00, 0x00)
        sendMcuData(payload)
    }

    fun openSleepCheck() {
        val payload = byteArrayOf(0x14, 0x01, 0x00)
        sendMcuData(payload)
    }

    fun closeSleepCheck() {
        val payload = byteArrayOf(0x14, 0x01, 0x01)
        sendMcuData(payload)
    }

    fun queryStepCheck() {
        val payload = byteArrayOf(0x15, 0x00, 0x00)
        sendMcuData(payload)
    }

    fun openStepCheck() {
        val payload = byteArrayOf(0x15, 0x01, 0x00)
        sendMcuData(payload)
    }

    fun closeStepCheck() {
        val payload = byteArrayOf(0x15, 0x01, 0x01)
        sendMcuData(payload)
    }

    fun startSensorOTA(fileData: ByteArray) {
        // This instance is passed in so that SensorOTAUtils can send the update through it.
        // Progress replies return under function code 0x07.
        SensorOTAUtils.startOTA(fileData, this)
    }

    fun endSensorOTA() {
        SensorOTAUtils.endOTA()
    }

    fun startBleOTA(filePath: String, callback: OnBleOTAListener) {
        // This Bluetooth firmware update is separate from the sensor update above. It is built
        // against this instance's bleDevice with chip type 1 and started at once.
        val dialogOtaManager = DialogOtaManager.newBuilder()
            .setOnBleOTAListener(callback)
            .setFilePath(filePath) // 设置固件路径
            .setIcType(1) // 设置芯片类型, 完成后调用startOta()
            .build(bleDevice)
        dialogOtaManager.startOta()
    }

    private fun getDurationFromBytes(bytes: ByteArray): Int {
        if (bytes.size != 2) {
            // Callers pass everything after the status byte, so a reply of any other length throws
            // out of parseData.
            throw IllegalArgumentException("The input list must contain exactly 2 bytes.")
        }
        // The value is read high byte first, for example 0x01 0x2C gives 300.
        return ((bytes[0].toInt() and 0xff) shl 8) or (bytes[1].toInt() and 0xff)
    }

}
