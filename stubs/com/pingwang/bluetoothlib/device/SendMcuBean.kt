// Stands in for the BLE SDK and the ring's radio link: an MCU frame, sent with its tag.
package com.pingwang.bluetoothlib.device

class SendMcuBean {
    var tag = 0
        private set
    var hex = ByteArray(0)
        private set

    fun setHex(tag: Int, hex: ByteArray) {
        this.tag = tag
        this.hex = hex
    }
}
