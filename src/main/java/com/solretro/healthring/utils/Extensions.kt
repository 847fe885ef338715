/*
 * Small shared helpers for hex text, 16- and 32-bit byte order, two-digit strings and sleep-stage
 * mapping.
 */
package com.solretro.healthring.utils

import com.solretro.healthring.config.ElinkSleepState
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * 通用扩展方法
 */

fun Int.toHex() = String.format("0x%02X", this)
/**
 * Each byte gives two upper-case hex digits, joined by commas, e.g. [0x0A, 0xFF] → "0x0A,0xFF".
 */
fun ByteArray.toHexString() = joinToString(",") { String.format("0x%02X", it) }

/**
 * True for null or no bytes; after a false result the compiler knows the array is not null.
 */
@OptIn(ExperimentalContracts::class)
fun ByteArray?.isNullOrEmpty(): Boolean {
    contract { returns(false) implies (this@isNullOrEmpty != null) }
    return this == null || isEmpty()
}

/**
 * Only the low 16 bits survive, high byte first: 0x1234 → [0x12, 0x34], and 70000 (0x11170) →
 * [0x11, 0x70].
 */
fun Int.toBigEndian2Bytes(): ByteArray {
    return byteArrayOf((this shr 8 and 0xFF).toByte(), (this and 0xFF).toByte())
}

/**
 * Least significant byte comes first: [0x01, 0, 0, 0] → 1.
 */
fun ByteArray.toInt32(): Int {
    require(this.size == 4) { "Input list must contain exactly 4 bytes" }
    val buffer = ByteBuffer.wrap(this)
    buffer.order(ByteOrder.LITTLE_ENDIAN)
    return buffer.getInt()
}

/**
 * Only one-character results get padded: 5 → "05", but -5 stays "-5".
 */
fun Byte.toIntStr(): String {
    val result = toString()
    return if (result.length == 1) "0$result" else result

}

/**
 * Negative levels also fall through to DEEP.
 */
fun Int.toElinkSleepState(): ElinkSleepState {
    return when (this) {
        in 0..<3 -> ElinkSleepState.AWAKE
        in 3..<5 -> ElinkSleepState.REM
        in 5..<7 -> ElinkSleepState.LIGHT
        else -> ElinkSleepState.DEEP
    }
}
