// Stands in for the BLE OTA library and the chip's boot loader (no dialog): the app's callback.
package com.solretro.bleotalibrary.listener

interface OnBleOTAListener {
    fun onOtaProgress(progress: Int)
    fun onOtaSuccess()
    fun onOtaFailure(reason: String)
}
