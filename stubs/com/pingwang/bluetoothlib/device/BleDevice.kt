// Stands in for the BLE SDK and the ring's radio link: one connected ring. It keeps the frames
// sent to the ring and hands the frames the ring sends to the BaseBleDeviceData bound to it.
package com.pingwang.bluetoothlib.device

import com.pingwang.bluetoothlib.config.BleConfig

class BleDevice(val address: String) {

    /**
     * A frame on the link: an MCU frame with its tag, a BLE frame with tag null.
     */
    class Frame(val tag: Int?, val hex: ByteArray)

    private val sent = mutableListOf<Frame>()

    /**
     * Each frame sent to the ring, in order.
     */
    val sentFrames: List<Frame>
        get() = sent

    internal var deviceData: BaseBleDeviceData? = null

    /**
     * Sends [hex] to the ring, as an MCU frame when [tag] is given, else as a BLE frame.
     */
    fun sendFrame(tag: Int?, hex: ByteArray) {
        sent += Frame(tag, hex.copyOf())
    }

    /**
     * A frame from the ring: an MCU frame with its [tag] goes to onNotifyData, a BLE frame to
     * onNotifyDataA6.
     */
    fun receiveFrame(tag: Int?, hex: ByteArray) {
        val uuid = BleConfig.UUID_SERVER_AILINK.toString()
        if (tag != null) {
            deviceData?.onNotifyData(uuid, hex, tag)
        } else {
            deviceData?.onNotifyDataA6(uuid, hex)
        }
    }
}
