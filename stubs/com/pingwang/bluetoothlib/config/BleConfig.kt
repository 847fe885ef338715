// Stands in for the BLE SDK and the ring's radio link: the ring's service UUID, a stand-in value.
package com.pingwang.bluetoothlib.config

import java.util.UUID

object BleConfig {
    @JvmField
    val UUID_SERVER_AILINK: UUID = UUID.fromString("0000a5a0-0000-1000-8000-00805f9b34fb")
}
