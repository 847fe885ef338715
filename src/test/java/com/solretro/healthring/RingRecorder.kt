package com.solretro.healthring

import com.pingwang.bluetoothlib.device.BleDevice
import com.solretro.bleotalibrary.listener.OnBleOTAListener
import com.solretro.healthring.config.ElinkSensorOTAErrorType
import com.solretro.healthring.example.RingPrinter
import com.solretro.healthring.impl.ImplHealthRingResult
import com.solretro.healthring.impl.ImplSensorOTA
import com.solretro.healthring.impl.ImplSleepAndStepResult

/**
 * A ring on a stand-in link with every listener set: records each callback, as the example prints
 * it, in order.
 */
class RingRecorder(val events: MutableList<String> = mutableListOf()) :
    ImplHealthRingResult by RingPrinter(events::add),
    ImplSleepAndStepResult by RingPrinter(events::add),
    ImplSensorOTA,
    OnBleOTAListener {
    val device = BleDevice("AA:BB:CC:DD:EE:FF")
    val ring = ElinkHealthRingBleData(device).also {
        it.setImplHealthRingResult(this)
        it.setImplSleepAndStepResult(this)
        it.setImplSensorOTA(this)
    }

    /** Each frame sent to the ring as "tag hex", with "ble" for a BLE frame. */
    fun sent() = device.sentFrames.map { "${it.tag?.let { tag -> "%02x".format(tag) } ?: "ble"} ${it.hex.toHexString()}" }

    /** The ring sends [hex] (spaces allowed) with the health ring's tag. */
    fun reply(hex: String) = device.receiveFrame(0x5d, hex.replace(" ", "").hexToByteArray())

    /** Returns the events so far and forgets them. */
    fun take() = events.toList().also { events.clear() }

    override fun onFailure(type: ElinkSensorOTAErrorType) {
        events += "onFailure $type"
    }

    override fun onProgress(progress: Int) {
        events += "onProgress $progress"
    }

    override fun onSuccess() {
        events += "onSuccess"
    }

    override fun onOtaProgress(progress: Int) {
        events += "onOtaProgress $progress"
    }

    override fun onOtaSuccess() {
        events += "onOtaSuccess"
    }

    override fun onOtaFailure(reason: String) {
        events += "onOtaFailure"
    }
}
