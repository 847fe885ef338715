// Example: the library used as an app would use it, on the stand-in BLE link of stubs/.
// It sends the ring getDeviceState(), then hands each frame given on the command line (hex) to
// the link as a frame from the ring, and prints what the library reports.
// Run: mvn -q test-compile exec:java -Dexec.args="0602e40200000000000000000000 ..."
package com.solretro.healthring.example

import com.pingwang.bluetoothlib.device.BleDevice
import com.solretro.healthring.ElinkHealthRingBleData
import com.solretro.healthring.bean.ElinkCheckupRealtimeData
import com.solretro.healthring.bean.ElinkRingDeviceStatus
import com.solretro.healthring.bean.ElinkRingHistoryData
import com.solretro.healthring.bean.ElinkSleepAndStepData
import com.solretro.healthring.config.ElinkCheckupType
import com.solretro.healthring.impl.ImplHealthRingResult
import com.solretro.healthring.impl.ImplSleepAndStepResult
import com.solretro.healthring.utils.toHex
import com.solretro.healthring.utils.toHexString

/**
 * Prints each callback's name and what it carries.
 */
class RingPrinter(private val print: (String) -> Unit = ::println) : ImplHealthRingResult, ImplSleepAndStepResult {

    /**
     * Joins the callback name and its values with single spaces, so beans and lists print in their
     * own toString form. RingRecorder stores this same text as its events, so changing the format
     * changes what every test expects.
     */
    private fun say(callback: String, vararg values: Any) = print((listOf(callback) + values).joinToString(" "))

    override fun startCheckup(success: Boolean) = say("startCheckup", success)
    override fun stopCheckup(success: Boolean) = say("stopCheckup", success)
    override fun onGetRealtimeData(data: ElinkCheckupRealtimeData) = say("onGetRealtimeData", data)
    /**
     * Packet bytes go through toHexString and print as 0x-prefixed upper-case pairs joined by
     * commas, because a ByteArray's own toString shows only its identity.
     */
    override fun onGetCheckupPackets(data: ByteArray) = say("onGetCheckupPackets", data.toHexString())
    override fun onGetCheckupDuration(duration: Int) = say("onGetCheckupDuration", duration)
    /**
     * Prints the decoded records, then the total and sent counts as the ring gave them. A reply
     * that declares 2 and 5 prints those two numbers after the list.
     */
    override fun onGetHistory(histories: List<ElinkRingHistoryData>, total: Int, sentCount: Int) =
        say("onGetHistory", histories, total, sentCount)
    override fun onGetDeviceStatus(status: ElinkRingDeviceStatus) = say("onGetDeviceStatus", status)
    override fun onGetSensorVersion(version: String) = say("onGetSensorVersion", version)
    override fun onGetAutoCheckupStatus(open: Boolean) = say("onGetAutoCheckupStatus", open)
    override fun onGetCheckupType(type: ElinkCheckupType) = say("onGetCheckupType", type)
    override fun onNotifyHistoryGenerated() = say("onNotifyHistoryGenerated")
    override fun onSetUnixTimeResult(success: Boolean) = say("onSetUnixTimeResult", success)
    override fun onSyncBleTimeResult(success: Boolean) = say("onSyncBleTimeResult", success)
    override fun onGetCheckDuration(duration: Int) = say("onGetCheckDuration", duration)
    override fun onGetSleepAndStepHistory(histories: List<ElinkSleepAndStepData>, total: Int, sentCount: Int) =
        say("onGetSleepAndStepHistory", histories, total, sentCount)
    override fun onNotifySleepAndStepHistoryGenerated() = say("onNotifySleepAndStepHistoryGenerated")
    override fun onGetSleepCheckState(open: Boolean) = say("onGetSleepCheckState", open)
    override fun onGetStepCheckState(open: Boolean) = say("onGetStepCheckState", open)
}

fun main(args: Array<String>) {
    val device = BleDevice("AA:BB:CC:DD:EE:FF")
    val ring = ElinkHealthRingBleData(device)
    val printer = RingPrinter()
    // One printer serves both listeners because it implements both interfaces, so heart and
    // sleep-and-step frames both reach it.
    ring.setImplHealthRingResult(printer)
    ring.setImplSleepAndStepResult(printer)

    ring.getDeviceState()
    // getDeviceState records its frame on the device at once, so the last recorded frame is that
    // request. last() throws if nothing was sent.
    val sent = device.sentFrames.last()
    // For the state request this prints tag 0x5D and 0x06,0x01,0x00,0x00,0x00.
    println("sent to the ring (tag ${sent.tag?.toHex()}): ${sent.hex.toHexString()}")
    for (frame in args) {
        println("from the ring: $frame")
        // Each argument must be plain hex with an even number of digits, or hexToByteArray throws.
        // Sent with the ring's tag, it reaches onNotifyData, so 0602e402 followed by ten zero
        // bytes prints onGetDeviceStatus with READY, battery 100, charging and wearing.
        device.receiveFrame(ElinkHealthRingBleData.ELINK_HEALTH_RING_CID, frame.hexToByteArray())
    }
}
