/*
 * Drives ElinkHealthRingBleData through RingRecorder. Each test calls request methods and compares
 * the frames sent as tag-and-hex strings, then feeds replies under the ring's tag and compares the
 * callbacks in order. Short replies, or replies with an unaccepted value, are mixed in and must
 * produce no callback, so each expected list is shorter than the replies sent. Time-sync replies
 * arrive instead as untagged BLE frames, and BLE OTA writes the firmware file as untagged frames.
 */
package com.solretro.healthring

import com.solretro.healthring.bean.ElinkCheckupRealtimeData
import com.solretro.healthring.bean.ElinkRingDeviceStatus
import com.solretro.healthring.bean.ElinkRingHistoryData
import com.solretro.healthring.bean.ElinkSleepAndStepData
import com.solretro.healthring.config.ElinkCheckupType
import com.solretro.healthring.config.ElinkRingHistoryState
import com.solretro.healthring.config.ElinkSleepState
import com.solretro.healthring.config.ElinkWearingStatus
import com.solretro.healthring.utils.toHexString as toHexList
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.util.Calendar

class ElinkHealthRingBleDataTest {

    private val recorder = RingRecorder()
    private val ring = recorder.ring

    /**
     * Gives plain lower-case hex from the Kotlin standard library, unlike the comma-joined 0x form
     * imported as toHexList.
     */
    private fun hex(bytes: ByteArray) = bytes.toHexString()

    @Test
    fun startAndStopCheckup() {
        ring.startCheckup()
        ring.stopCheckup()
        assertEquals(listOf("5d 0201", "5d 0200"), recorder.sent())
        recorder.reply("02 01 00")
        recorder.reply("02 00 00")
        // A nonzero last byte makes a start reply report false; stop's reply ends in 00 and
        // reports true.
        recorder.reply("02 01 03")
        assertEquals(listOf("startCheckup true", "stopCheckup true", "startCheckup false"), recorder.take())
    }

    @Test
    fun realtimeDataAndPulsePackets() {
        // Byte 0 must be 0xff for the packet to count. Bytes 1 to 64 become heartList, each signed
        // byte plus 128, so 0x00 gives 128, 0xff gives 127 and 0x80 gives 0. Byte 65 is heart rate
        // and 66 oxygen. Byte 75 times 10 gives rr 160, and bytes 80 and 82 times 10 give
        // intervals 800 and 900.
        val packet = ByteArray(88)
        packet[0] = 0xff.toByte()
        packet[2] = 0xff.toByte()
        packet[3] = 0x80.toByte()
        packet[65] = 72
        packet[66] = 98
        packet[75] = 16
        packet[80] = 80
        packet[82] = 90
        recorder.reply("03 00 00 01" + hex(packet))
        // An 87-byte packet and a packet with byte 0 cleared both yield nothing, so only the first
        // reply is reported.
        recorder.reply("03 00 00 01" + hex(packet.copyOf(87)))
        packet[0] = 0
        recorder.reply("03 00 00 01" + hex(packet))
        val heartList = listOf(128, 127, 0) + List(61) { 128 }
        assertEquals(listOf("onGetRealtimeData ${ElinkCheckupRealtimeData(72, 98, heartList, 160, listOf(800, 900))}"), recorder.take())

        val pulse = ByteArray(168) { it.toByte() }
        recorder.reply("03 00 00 02" + hex(pulse))
        // Pulse data is passed on as all 168 bytes; 167 bytes yield no callback.
        recorder.reply("03 00 00 02" + hex(pulse.copyOf(167)))
        assertEquals(listOf("onGetCheckupPackets ${pulse.toHexList()}"), recorder.take())
    }

    @Test
    fun checkupDuration() {
        ring.getCheckupDuration()
        ring.setCheckupDuration(300)
        assertEquals(listOf("5d 0400", "5d 0401012c"), recorder.sent())
        // 300 travels as the big-endian pair 01 2c; the 04 01 00 reply to the set command produces
        // no callback.
        recorder.reply("04 02 01 2c")
        recorder.reply("04 01 00")
        assertEquals(listOf("onGetCheckupDuration 300"), recorder.take())
    }

    @Test
    fun heartHistory() {
        ring.getHistory()
        ring.getNextHistory()
        ring.getHistoryOver()
        ring.deleteHistory()
        assertEquals(
            listOf("5d 050000000000", "5d 050100000000", "5d 050200000000", "5d 050300000000"),
            recorder.sent()
        )
        // time 1700000000 s, heart rate 70, oxygen 97, temperature 36, 120/80, rr 2, sdann 50,
        // rmssd 40, nn50 12, pnn50 20, then 68 intervals of which the first is 80
        val record = "00f15365" + "46 61 24 000000 78 50 0000 02 32 28 0c 14 00000000 50" + "00".repeat(67)
        // Total 2 and sent count 5 come as little-endian 32-bit values, followed by two 91-byte
        // records; the trailing 0102 is ignored. In a record, 00f15365 is 1700000000 seconds
        // little-endian, reported in milliseconds. rr 2 becomes 20 and interval 0x50 becomes 800,
        // both multiplied by 10.
        recorder.reply("05 01 00 02000000 05000000" + record + record + "0102")
        val data = ElinkRingHistoryData(
            70, 97, 36, 120, 80, 20, 50, 40, 12, 20, 1_700_000_000_000L, listOf(800) + List(67) { 0 }
        )
        // An empty reply still reports, with an empty list and zeros. The next reply has its sent
        // count cut to three bytes and is dropped.
        recorder.reply("05 01 00 00000000 00000000")
        recorder.reply("05 01 00 02000000 050000")
        // Only one of these two 0c frames raises onNotifyHistoryGenerated.
        recorder.reply("0c 00")
        recorder.reply("0c 01")
        assertEquals(
            listOf("onGetHistory ${listOf(data, data)} 2 5", "onGetHistory [] 0 0", "onNotifyHistoryGenerated"),
            recorder.take()
        )
    }

    @Test
    fun deviceStatus() {
        ring.getDeviceState()
        assertEquals(listOf("5d 0601000000"), recorder.sent())
        // Byte 1 maps 00, 01 and 02 to NOT_READY, PROCESSING and READY. Byte 3 maps 00, 01 and 02
        // to UNSUPPORTED, NOT_WEARING and WEARING. 05 reads as battery 5 without charging, and e4
        // as battery 100 while charging. The last frame is one byte short and is dropped.
        recorder.reply("06 02 e4 02" + "00".repeat(10))
        recorder.reply("06 01 05 00" + "00".repeat(10))
        recorder.reply("06 00 05 01" + "00".repeat(10))
        recorder.reply("06 02 e4 02" + "00".repeat(9))
        val expected = listOf(
            ElinkRingDeviceStatus(ElinkRingHistoryState.READY, 100, true, ElinkWearingStatus.WEARING),
            ElinkRingDeviceStatus(ElinkRingHistoryState.PROCESSING, 5, false, ElinkWearingStatus.UNSUPPORTED),
            ElinkRingDeviceStatus(ElinkRingHistoryState.NOT_READY, 5, false, ElinkWearingStatus.NOT_WEARING)
        )
        assertEquals(expected.map { "onGetDeviceStatus $it" }, recorder.take())
    }

    @Test
    fun sensorVersion() {
        ring.getSensorVersion()
        assertEquals(listOf("5d 0801"), recorder.sent())
        // The version is the last two bytes as two-digit decimals, so 0x01 and 0x12 give 0118. The
        // second reply, with 00 where 0x68 stood, is dropped.
        recorder.reply("08 6a 66 68 01 12")
        recorder.reply("08 6a 66 00 01 12")
        assertEquals(listOf("onGetSensorVersion 0118"), recorder.take())
    }

    @Test
    fun automaticCheckup() {
        ring.getAutoCheckState()
        ring.openAutoCheck()
        ring.closeAutoCheck()
        // Opening sends 00 as the last byte and closing sends 01. A reply whose last byte is 00
        // reads as open, and a reply without that byte is dropped.
        assertEquals(listOf("5d 090000", "5d 090100", "5d 090101"), recorder.sent())
        recorder.reply("09 00 00")
        recorder.reply("09 01 01")
        recorder.reply("09 00")
        assertEquals(listOf("onGetAutoCheckupStatus true", "onGetAutoCheckupStatus false"), recorder.take())
    }

    @Test
    fun checkupType() {
        ring.getCheckupType()
        ring.setCheckupType(ElinkCheckupType.FAST)
        ring.setCheckupType(ElinkCheckupType.COMPLEX)
        // FAST goes out as 0x1e and COMPLEX as 0x48, and replies carry the same values back.
        assertEquals(listOf("5d 0b0000", "5d 0b011e", "5d 0b0148"), recorder.sent())
        recorder.reply("0b 00 1e")
        recorder.reply("0b 01 48")
        recorder.reply("0b 01")
        assertEquals(listOf("onGetCheckupType FAST", "onGetCheckupType COMPLEX"), recorder.take())
    }

    @Test
    fun timeSync() {
        // Milliseconds are cut to whole seconds and sent after 0x45 as the little-endian bytes 78
        // 56 34 12.
        ring.syncUnixTime(0x12345678 * 1000L + 999)
        val calendar = Calendar.getInstance()
        // After 0x1b and 01 come 1a for 2026, then 0c, 12 for the 18th, 09, 1e and 0f, then
        // weekday 05 for this Friday; the 20th is a Sunday and gives 07.
        calendar.set(2026, Calendar.DECEMBER, 18, 9, 30, 15)
        ring.syncBleTime(calendar.timeInMillis)
        calendar.set(Calendar.DAY_OF_MONTH, 20)
        ring.syncBleTime(calendar.timeInMillis)
        // the weekday follows the seconds, Monday 1 through Sunday 7
        assertEquals(listOf("ble 4578563412", "ble 1b011a0c12091e0f05", "ble 1b011a0c14091e0f07"), recorder.sent())
        // replies come back as BLE frames; a frame with another MCU tag is not the ring's
        recorder.device.receiveFrame(null, byteArrayOf(0x45, 0x00))
        recorder.device.receiveFrame(null, byteArrayOf(0x45, 0x01))
        recorder.device.receiveFrame(null, byteArrayOf(0x1b, 0x00))
        // The 0x1b frame under MCU tag 0x5e and the tagged 1b 00 00 reply are both ignored, so the
        // single onSyncBleTimeResult comes from the untagged frame.
        recorder.device.receiveFrame(0x5e, byteArrayOf(0x1b, 0x00))
        recorder.reply("1b 00 00")
        assertEquals(listOf("onSetUnixTimeResult true", "onSetUnixTimeResult false", "onSyncBleTimeResult true"), recorder.take())
    }

    @Test
    fun sleepAndStepInterval() {
        ring.setSleepAndStepDuration()
        ring.querySleepAndStepDuration()
        // The default interval goes out as 00 05 after the set byte 01, and a query sends zeros.
        assertEquals(listOf("5d 10010005", "5d 10000000"), recorder.sent())
        // Only one of these two replies, both carrying 00 05, is reported, giving 5.
        recorder.reply("10 02 00 05")
        recorder.reply("10 00 00 05")
        assertEquals(listOf("onGetCheckDuration 5"), recorder.take())
    }

    @Test
    fun sleepAndStepHistory() {
        ring.getSleepAndStepHistory()
        ring.getNextSleepAndStepHistory()
        ring.getSleepAndStepHistoryOver()
        ring.deleteSleepAndStepHistory()
        assertEquals(
            listOf("5d 110000000000", "5d 110100000000", "5d 110200000000", "5d 110300000000"),
            recorder.sent()
        )
        // Each 9-byte record holds a little-endian seconds time, a state byte and little-endian
        // steps. State 04 reads as REM with d2 04 giving 1234 steps. 0x6553f22c is 300 seconds
        // later, with state 07 reading as DEEP. The trailing 00 is ignored.
        recorder.reply("11 01 00 02000000 00000000 00f15365 04 d2040000 2cf25365 07 00000000 00")
        recorder.reply("11 01 00 00000000 00000000")
        recorder.reply("12 00")
        val records = listOf(
            ElinkSleepAndStepData(1_700_000_000_000L, ElinkSleepState.REM, 1234),
            ElinkSleepAndStepData(1_700_000_300_000L, ElinkSleepState.DEEP, 0)
        )
        assertEquals(
            listOf("onGetSleepAndStepHistory $records 2 0", "onGetSleepAndStepHistory [] 0 0", "onNotifySleepAndStepHistoryGenerated"),
            recorder.take()
        )
    }

    @Test
    fun sleepAndStepChecks() {
        ring.querySleepCheck()
        ring.openSleepCheck()
        ring.closeSleepCheck()
        ring.queryStepCheck()
        ring.openStepCheck()
        ring.closeStepCheck()
        assertEquals(
            listOf("5d 140000", "5d 140100", "5d 140101", "5d 150000", "5d 150100", "5d 150101"),
            recorder.sent()
        )
        // A last byte of 00 reads as open whatever byte 1 holds; the short 15 00 is dropped.
        recorder.reply("14 00 00")
        recorder.reply("14 01 01")
        recorder.reply("15 01 00")
        recorder.reply("15 00 01")
        recorder.reply("15 00")
        assertEquals(
            listOf("onGetSleepCheckState true", "onGetSleepCheckState false", "onGetStepCheckState true", "onGetStepCheckState false"),
            recorder.take()
        )
    }

    @Test
    fun bleOtaSendsTheFileInOrder() {
        val firmware = File.createTempFile("ring", ".bin").apply { deleteOnExit() }
        // 45 bytes split into frames of 20, 20 and 5, so progress reads 20*100/45 = 44, then 88,
        // then 100. Every frame goes out untagged.
        val bytes = ByteArray(45) { it.toByte() }
        firmware.writeBytes(bytes)
        ring.startBleOTA(firmware.path, recorder)
        assertEquals(bytes.toHexString(), recorder.device.sentFrames.joinToString("") { hex(it.hex) })
        assertEquals(listOf(null, null, null), recorder.device.sentFrames.map { it.tag })
        assertEquals(listOf("onOtaProgress 44", "onOtaProgress 88", "onOtaProgress 100", "onOtaSuccess"), recorder.take())

        // An unreadable path reports failure without adding frames, so the count stays at 3.
        ring.startBleOTA(firmware.path + ".missing", recorder)
        assertEquals(3, recorder.device.sentFrames.size)
        assertEquals(listOf("onOtaFailure"), recorder.take())
    }
}
