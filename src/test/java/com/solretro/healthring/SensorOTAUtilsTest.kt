/*
 * Runs the sensor upgrade over RingRecorder. A start sends 0701 and repeats on each refusal. Each
 * 55 aa acknowledgement of the 98, 97 and 81 commands then moves the upgrade on. Progress is
 * reported after each acknowledged write, and the upgrade ends in success or a typed failure.
 */
package com.solretro.healthring

import com.solretro.healthring.config.ElinkSensorOTAErrorType
import org.junit.Assert.assertEquals
import org.junit.Test

class SensorOTAUtilsTest {

    private val recorder = RingRecorder()

    /** Starts an upgrade of a file whose bytes are 0, 1, 2 ...; the ring refuses [refusals] starts, then accepts. */
    private fun start(size: Int, refusals: Int = 0) {
        recorder.ring.startSensorOTA(ByteArray(size) { it.toByte() })
        // Each refusal makes the ring resend the start frame, adding one 0701 per refusal.
        repeat(refusals) { recorder.reply("07 01 01") }
        recorder.reply("07 01 00")
    }

    /**
     * Acknowledgements for 98 and 97 accept with a4, for 81 with a5; a3 and a6 are failures.
     */
    private fun ack(command: String, status: String) = recorder.reply("07 03 55 aa $command 01 $status")

    @Test
    fun upgradesPageByPageToSuccess() {
        // 28 header bytes are dropped, leaving 160 bytes: two pages
        start(188)
        ack("98", "a4")
        ack("97", "a4")
        ack("81", "a5")
        ack("97", "a4")
        ack("81", "a5")
        val frames = recorder.sent()
        // The 98 frame carries the image length, 0xa0 = 160. Writes carry the offsets 0x0000 and
        // then 0x0080 = 128, with each 4-byte word reversed, so bytes 28 to 31 go out as 1f1e1d1c.
        // Progress 80 is 128 of 160 bytes.
        assertEquals(listOf("5d 0701", "5d 070355aa9804000000a0c3"), frames.take(2))
        assertEquals("5d 070355aa97820000" + "1f1e1d1c23222120", frames[2].take(35))
        assertEquals("5d 070355aa97820080", frames[4].take(19))
        assertEquals(listOf("5d 0702"), frames.drop(6))
        assertEquals(listOf("onProgress 0", "onProgress 80", "onSuccess"), recorder.take())
    }

    @Test
    fun aRetriedStartUpgradesTheSameImage() {
        // After a refusal the image is unchanged: 60 - 28 = 32 bytes, sent as 0x20 in the 98
        // frame.
        start(60, refusals = 1)
        ack("98", "a4")
        val frames = recorder.sent()
        assertEquals(listOf("5d 0701", "5d 0701", "5d 070355aa98040000002043"), frames.take(3))
        assertEquals("5d 070355aa97820000" + "1f1e1d1c", frames[3].take(27))
    }

    @Test
    fun eachFailureReachesOnFailure() {
        recorder.ring.startSensorOTA(ByteArray(60))
        // The fourth refusal ends the attempt with START_OTA_FAIL and no fifth start.
        repeat(4) { recorder.reply("07 01 01") }
        assertEquals(List(4) { "5d 0701" }, recorder.sent())
        start(60)
        ack("98", "a3")
        start(60)
        ack("98", "a4")
        ack("97", "a3")
        start(60)
        ack("98", "a4")
        ack("97", "a4")
        ack("81", "a6")
        assertEquals(
            listOf("onFailure START_OTA_FAIL", "onFailure ERASE_ERROR", "onFailure WRITE_ERROR", "onProgress 0", "onFailure CHECK_FAIL"),
            recorder.take()
        )
        recorder.ring.endSensorOTA()
        // A refused end is sent once more; an accepted one sends nothing further.
        recorder.reply("07 02 01")
        recorder.reply("07 02 00")
        assertEquals(listOf("5d 0702", "5d 0702"), recorder.sent().takeLast(2))
    }
}
