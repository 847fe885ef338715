/*
 * Runs an activity built on ElinkBaseBleActivity under Robolectric. Through the shared
 * AILinkBleManager it checks that binding reports success or failure. It also checks that a scan
 * starts with the ring's service UUID or the UUIDs given, and stops by call, by timeout or on
 * connect. A host without Bluetooth must leave scan and connection untouched.
 */
package com.solretro.healthring

import android.os.Looper
import com.pingwang.bluetoothlib.AILinkBleManager
import com.pingwang.bluetoothlib.bean.BleValueBean
import com.pingwang.bluetoothlib.config.BleConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ElinkBaseBleActivityTest {

    /**
     * Records which bind callback ran; null means neither ran during create().
     */
    class RingScreen : ElinkBaseBleActivity() {
        var bound: Boolean? = null
        override fun onBindServiceSuccess() {
            bound = true
        }

        override fun onBindServiceFailed() {
            bound = false
        }
    }

    private val manager = AILinkBleManager.getInstance()

    /**
     * The manager is a process-wide singleton, so each test drops its scan and connection to keep
     * the next test from seeing them.
     */
    @After
    fun clearManager() = manager.clear()

    @Test
    fun startsTheSdkThenScansStopsAndConnects() {
        val screen = Robolectric.buildActivity(RingScreen::class.java).create().get()
        assertEquals(true, screen.bound)

        screen.startScan()
        assertTrue(manager.isScanning)
        assertEquals(listOf(BleConfig.UUID_SERVER_AILINK), manager.scanUuids)
        screen.stopScan()
        assertFalse(manager.isScanning)

        val uuid = UUID.randomUUID()
        screen.startScan(5000, arrayOf(uuid))
        assertEquals(listOf(uuid), manager.scanUuids)
        // With a 5000 ms timeout the scan still runs after 4999 ms of main-looper time, and one
        // more millisecond fires the stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999))
        assertTrue(manager.isScanning)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertFalse(manager.isScanning)

        screen.startScan()
        // Connecting while a scan runs must end the scan as well.
        screen.connectDevice(BleValueBean("AA:BB:CC:DD:EE:FF"))
        assertFalse(manager.isScanning)
        assertEquals("AA:BB:CC:DD:EE:FF", manager.connectedDevice?.address)
    }

    @Test
    fun aHostWithoutBluetoothFailsAndThenDoesNothing() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        val screen = Robolectric.buildActivity(RingScreen::class.java).create().get()
        assertEquals(false, screen.bound)

        // After a failed bind, scanning and connecting must leave the manager as it was.
        screen.startScan()
        screen.connectDevice(BleValueBean("AA:BB:CC:DD:EE:FF"))
        assertFalse(manager.isScanning)
        assertNull(manager.connectedDevice)
    }
}
