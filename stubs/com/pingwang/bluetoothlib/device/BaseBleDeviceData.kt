// Stands in for the BLE SDK and the ring's radio link: the base of a device's data handler,
// bound to its BleDevice.
package com.pingwang.bluetoothlib.device

abstract class BaseBleDeviceData(private val bleDevice: BleDevice) {

    init {
        bleDevice.deviceData = this
    }

    /**
     * An MCU frame from the ring, with its tag.
     */
    open fun onNotifyData(uuid: String?, hex: ByteArray?, type: Int) {}

    /**
     * A BLE frame from the ring.
     */
    open fun onNotifyDataA6(uuid: String?, hex: ByteArray?) {}

    fun sendData(bean: SendBleBean) {
        bleDevice.sendFrame(null, bean.hex)
    }

    fun sendData(bean: SendMcuBean) {
        bleDevice.sendFrame(bean.tag, bean.hex)
    }
}
