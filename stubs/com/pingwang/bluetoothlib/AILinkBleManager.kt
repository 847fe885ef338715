// Stands in for the BLE SDK and the ring's radio link: the manager that scans and connects.
// It finds no rings by itself; what it runs (scan, UUIDs, connected device) can be read.
package com.pingwang.bluetoothlib

import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.pingwang.bluetoothlib.bean.BleValueBean
import com.pingwang.bluetoothlib.device.BleDevice
import java.util.UUID

class AILinkBleManager private constructor() {

    companion object {
        private val instance = AILinkBleManager()

        @JvmStatic
        fun getInstance() = instance
    }

    interface onInitListener {
        fun onInitSuccess()
        fun onInitFailure()
    }

    private val handler = Handler(Looper.getMainLooper())
    private val stopScanTask = Runnable { stopScan() }

    var isScanning = false
        private set

    /**
     * The service UUIDs that the running or last scan looks for.
     */
    var scanUuids: List<UUID> = emptyList()
        private set

    var connectedDevice: BleDevice? = null
        private set

    /**
     * Succeeds when the host has a Bluetooth adapter.
     */
    fun init(context: Context, listener: onInitListener) {
        val manager = context.getSystemService(BluetoothManager::class.java)
        if (manager?.adapter != null) listener.onInitSuccess() else listener.onInitFailure()
    }

    /**
     * Drops the scan and the connection.
     */
    fun clear() {
        stopScan()
        connectedDevice = null
    }

    /**
     * Scans for [uuids] until [stopScan], or for [timeout] ms on the main looper when it is above 0.
     */
    fun startScan(timeout: Long, vararg uuids: UUID) {
        handler.removeCallbacks(stopScanTask)
        scanUuids = uuids.toList()
        isScanning = true
        if (timeout > 0) handler.postDelayed(stopScanTask, timeout)
    }

    fun stopScan() {
        handler.removeCallbacks(stopScanTask)
        isScanning = false
    }

    fun connectDevice(bleValueBean: BleValueBean) {
        connectedDevice = BleDevice(bleValueBean.address)
    }
}
