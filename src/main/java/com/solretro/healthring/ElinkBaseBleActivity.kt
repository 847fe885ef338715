/*
 * An abstract activity that starts the AILink BLE SDK when it is created and reports the result
 * through two abstract callbacks that subclasses implement. On success it keeps the manager
 * instance. The scan and connect helpers then forward to that manager, but only while the SDK
 * reports that setup is done; otherwise they do nothing. Connecting always stops any running scan
 * first.
 */
package com.solretro.healthring

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pingwang.bluetoothlib.AILinkBleManager
import com.pingwang.bluetoothlib.AILinkSDK
import com.pingwang.bluetoothlib.bean.BleValueBean
import com.pingwang.bluetoothlib.config.BleConfig
import java.util.UUID

abstract class ElinkBaseBleActivity : AppCompatActivity() {

    companion object {
        const val TAG = "BaseBleActivity";
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        bindService();

    }


    /**
     * Stays null until onInitSuccess runs, and the helpers use safe calls, so they do nothing
     * before then.
     */
    protected var aiLinkBleManager: AILinkBleManager? = null;

    private fun bindService() {
        AILinkSDK.getInstance().init(this);
        AILinkBleManager.getInstance().init(this, object : AILinkBleManager.onInitListener {
            override fun onInitSuccess() {
                aiLinkBleManager = AILinkBleManager.getInstance();

                onBindServiceSuccess();
            }

            override fun onInitFailure() {
                // The manager is cleared before the failure callback, so aiLinkBleManager stays
                // null and the helpers keep doing nothing.
                AILinkBleManager.getInstance().clear();

                onBindServiceFailed()
            }
        })


    }

    abstract fun onBindServiceSuccess();
    abstract fun onBindServiceFailed();

    private val bleInitOk: Boolean
        get() = AILinkSDK.getInstance().isInitOk

    fun startScan(timeout: Long = 0, uuids: Array<UUID>? = null) {
        if (bleInitOk) {
            // When no uuids are given, the scan filters on the SDK's default AILink server UUID.
            // The timeout is passed on unchanged and defaults to 0.
            aiLinkBleManager?.startScan(timeout, *(uuids ?: arrayOf(BleConfig.UUID_SERVER_AILINK)));
        }
    }

    fun stopScan() {
        if (bleInitOk) {
            aiLinkBleManager?.stopScan();
        }
    }

    fun connectDevice(bleBean: BleValueBean) {
        if (bleInitOk) {
            aiLinkBleManager?.stopScan();
            aiLinkBleManager?.connectDevice(bleBean);
        }
    }


}
