// Stands in for the BLE SDK and the ring's radio link: the SDK's entry point, ready once init ran.
package com.pingwang.bluetoothlib

import android.content.Context

class AILinkSDK private constructor() {

    companion object {
        private val instance = AILinkSDK()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * False until [init] has run.
     */
    var isInitOk = false
        private set

    fun init(context: Context) {
        isInitOk = true
    }
}
