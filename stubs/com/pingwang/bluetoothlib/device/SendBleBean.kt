// Stands in for the BLE SDK and the ring's radio link: a BLE frame, sent as it is.
package com.pingwang.bluetoothlib.device

class SendBleBean {
    var hex = ByteArray(0)
}
