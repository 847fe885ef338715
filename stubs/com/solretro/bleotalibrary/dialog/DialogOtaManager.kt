// Stands in for the BLE OTA library and the chip's boot loader (no dialog): it writes the
// firmware file to the ring's link as BLE frames and tells the listener how far it got.
package com.solretro.bleotalibrary.dialog

import com.pingwang.bluetoothlib.device.BleDevice
import com.solretro.bleotalibrary.listener.OnBleOTAListener
import java.io.File
import java.io.IOException

class DialogOtaManager private constructor(
    private val listener: OnBleOTAListener?,
    private val filePath: String?,
    private val bleDevice: BleDevice
) {

    companion object {
        /**
         * Bytes of firmware in each BLE frame.
         */
        const val FRAME_SIZE = 20

        @JvmStatic
        fun newBuilder() = Builder()
    }

    class Builder {
        private var listener: OnBleOTAListener? = null
        private var filePath: String? = null

        fun setOnBleOTAListener(listener: OnBleOTAListener) = apply { this.listener = listener }

        fun setFilePath(filePath: String) = apply { this.filePath = filePath }

        /**
         * The stand-in writes every chip type alike.
         */
        fun setIcType(icType: Int) = this

        fun build(bleDevice: BleDevice) = DialogOtaManager(listener, filePath, bleDevice)
    }

    /**
     * Sends the file in order, reporting progress in percent after each frame, then success; a
     * path with no readable file reports a failure and sends nothing.
     */
    fun startOta() {
        val firmware = try {
            File(filePath ?: "").readBytes()
        } catch (e: IOException) {
            listener?.onOtaFailure("cannot read $filePath: ${e.message}")
            return
        }
        for (start in firmware.indices step FRAME_SIZE) {
            val end = minOf(start + FRAME_SIZE, firmware.size)
            bleDevice.sendFrame(null, firmware.copyOfRange(start, end))
            listener?.onOtaProgress(end * 100 / firmware.size)
        }
        listener?.onOtaSuccess()
    }
}
