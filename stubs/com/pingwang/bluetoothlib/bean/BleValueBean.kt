// Stands in for the BLE SDK and the ring's radio link: a device that a scan found.
package com.pingwang.bluetoothlib.bean

class BleValueBean(val address: String)
