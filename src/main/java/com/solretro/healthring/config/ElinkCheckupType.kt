package com.solretro.healthring.config

/**
 * 检纳类型
 *
 * @property size
 */
enum class ElinkCheckupType(val size: Byte) {
    /**
     * Each size must fit in a signed Byte (at most 127), because the constructor takes a Byte.
     */
    COMPLEX(72), FAST(30)
}
