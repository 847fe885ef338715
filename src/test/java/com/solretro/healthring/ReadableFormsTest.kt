/*
 * Pins the exact text of the beans and the results of the byte helpers. The device status shows
 * isWearing instead of the raw wearing status. The realtime lists print comma-joined without
 * brackets, and the history time renders in the default time zone.
 */
package com.solretro.healthring

import com.solretro.healthring.bean.ElinkCheckupRealtimeData
import com.solretro.healthring.bean.ElinkRingDeviceStatus
import com.solretro.healthring.bean.ElinkRingHistoryData
import com.solretro.healthring.config.ElinkRingHistoryState
import com.solretro.healthring.config.ElinkSleepState
import com.solretro.healthring.config.ElinkWearingStatus
import com.solretro.healthring.utils.toBigEndian2Bytes
import com.solretro.healthring.utils.toElinkSleepState
import com.solretro.healthring.utils.toHex
import com.solretro.healthring.utils.toHexString
import com.solretro.healthring.utils.toInt32
import com.solretro.healthring.utils.toIntStr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.TimeZone

class ReadableFormsTest {

    @Test
    fun beansReadAsText() {
        val worn = ElinkRingDeviceStatus(ElinkRingHistoryState.READY, 80, false, ElinkWearingStatus.WEARING)
        assertTrue(worn.isWearing())
        // Only WEARING counts as worn; UNSUPPORTED does not.
        assertFalse(worn.copy(wearingStatus = ElinkWearingStatus.UNSUPPORTED).isWearing())
        assertEquals("ElinkRingDeviceStatus(state=READY, batteryLevel=80, isCharging=false, isWearing=true)", worn.toString())
        assertEquals(
            "ElinkCheckupRealtimeData(heartRate=70, bloodOxygen=98, heartList=1,2, rr=160, rri=800,810)",
            ElinkCheckupRealtimeData(70, 98, listOf(1, 2), 160, listOf(800, 810)).toString()
        )
        // getTimeStr follows the default time zone, so the test sets UTC and restores the old zone
        // in finally. Later tests keep their zone even if an assertion fails.
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
            val history = ElinkRingHistoryData(70, 97, 36, 120, 80, 20, 50, 40, 12, 20, 1_700_000_000_000L, listOf(800))
            assertEquals("2023-11-14 22:13:20", history.getTimeStr())
            assertTrue(history.toString().endsWith("time=1700000000000, rri=[800], timeStr='2023-11-14 22:13:20')"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun byteHelpers() {
        assertEquals("0x5D", 0x5d.toHex())
        assertEquals("0x07,0xA4", byteArrayOf(0x07, 0xa4.toByte()).toHexString())
        // Only the low 16 bits are kept, high byte first, so 0x51234 gives 0x12,0x34.
        assertEquals("0x12,0x34", 0x51234.toBigEndian2Bytes().toHexString())
        // toInt32 reads little-endian, lowest byte first.
        assertEquals(0x12345678, byteArrayOf(0x78, 0x56, 0x34, 0x12).toInt32())
        // toIntStr pads to two decimal digits.
        assertEquals("07", 7.toByte().toIntStr())
        assertEquals("18", 18.toByte().toIntStr())
        // Values map many to one: -1 and 7 both read as DEEP.
        assertEquals(
            listOf(ElinkSleepState.DEEP, ElinkSleepState.AWAKE, ElinkSleepState.REM, ElinkSleepState.LIGHT, ElinkSleepState.DEEP),
            listOf(-1, 2, 3, 6, 7).map { it.toElinkSleepState() }
        )
    }
}
