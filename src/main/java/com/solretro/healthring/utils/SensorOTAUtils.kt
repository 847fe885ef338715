/*
 * Runs a firmware update of the ring's sensor MCU over BLE as a chain of replies rather than a
 * loop. startOTA stores the ring link and a word-swapped copy of the image, then sends a start
 * command. parseData is fed each device reply and moves the process on: erase the image length,
 * write one 128-byte page, have the device verify that page's checksum, advance the address, and
 * repeat, then send end and report success. All progress state lives in this singleton, so calling
 * startOTA again resets the address and image of any update in flight.
 */
package com.solretro.healthring.utils

import com.solretro.healthring.ElinkHealthRingBleData
import com.solretro.healthring.config.ElinkSensorOTAErrorType
import com.solretro.healthring.impl.ImplSensorOTA
import com.pingwang.bluetoothlib.device.SendMcuBean
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 **************************************************
 * @文件描述:  MCUOTA
 **************************************************
 */
object SensorOTAUtils {
    //擦除所有数据命令
    private const val CMD_CODE_ALL_ERASE_98: Byte = 0x98.toByte()

    //页写命令
    private const val CMD_CODE_PAGE_WRITE_ONLY_97: Byte = 0x97.toByte()

    //读页校验值命令
    private const val CMD_CODE_PAGES_READ_CHECK_SUM_81: Byte = 0x81.toByte()

    //命令执行结束
    private const val CMD_ACK_CMD_DONE_A4: Byte = 0xA4.toByte()

    //页校验通过
    private const val CMD_ACK_PAGES_CS_TRUE_A5: Byte = 0xA5.toByte()

    //页校验失败
    private const val CMD_ACK_PAGES_CS_FAIL_A6: Byte = 0xA6.toByte()
    /**
     * Receives onProgress, onSuccess and onFailure. If it is null, replies are still processed,
     * but nothing is reported.
     */
    private var implSensorOTA: ImplSensorOTA? = null
    private var ringBleData: ElinkHealthRingBleData? = null


    //当前要蹿数据的地址
    private var address = 0

    /**
     * Holds the converted image with the 28-byte header already removed. The page slicing and
     * getTotalSize both measure against this array.
     */
    private var fileData: ByteArray? = null

    fun setImplSensorOTA(implSensorOTA: ImplSensorOTA?) {
        this.implSensorOTA = implSensorOTA
    }


    /**
     * Frames the payload with the ring CID. It is silently dropped while ringBleData is null, that
     * is, before the first startOTA.
     */
    private fun sendMcuData(data: ByteArray) {
        ringBleData?.let {
            val sendMcuBean = SendMcuBean()
            sendMcuBean.setHex(ElinkHealthRingBleData.ELINK_HEALTH_RING_CID, data)
            it.sendData(sendMcuBean)
        }

    }

    /**
     * 开始 MCU OTA
     *
     * @param fileData 升级数据
     */
    fun startOTA(fileData: ByteArray, ringBleData: ElinkHealthRingBleData) {
        address = 0
        this.ringBleData = ringBleData
        this.fileData = reverseFileData(fileData)
        // The device answers with 0x07 0x01 plus a status byte, which is handled in the first
        // branch of parseData.
        val startOTACommand = byteArrayOf(
            0x07, 0x01
        )

        sendMcuData(startOTACommand)
    }

    /**
     * 结束ota
     */
    fun endOTA() {
        val endOTACommand = byteArrayOf(
            0x07, 0x02
        )
        sendMcuData(endOTACommand)
    }

    /**
     * 擦除所有数据
     */
    private fun eraseAll(length: Int) {
        // The 0x04 length byte counts the four bytes that follow: the two-byte start address
        // 0x0000 and the two-byte length, high byte first. Only the low 16 bits of length are
        // sent, so 0x1234 becomes 0x12 0x34.
        val cmd = byteArrayOf(
            0x07, 0x03,
            0x55, 0xAA.toByte(),
            CMD_CODE_ALL_ERASE_98,
            0x04,
            0x00, 0x00,
            (length shr 8).toByte(), length.toByte()
        )
        // The checksum skips the 0x07 0x03 0x55 0xAA prefix and covers everything from the command
        // byte to the end.
        val sum = checksum(cmd.copyOfRange(fromIndex = 4, toIndex = cmd.size))
        sendMcuData(cmd + byteArrayOf(sum))
    }


    /**
     * Byte 0 must be 0x07 and byte 1 selects the reply kind. Start and end replies need at least 3
     * bytes, and 0x03 frame replies need at least 7.
     */
    fun parseData(data: ByteArray) {
        if (data[0] != 0x07.toByte()) {
            return
        }
        when (data[1]) {
            0x01.toByte() -> {
                if (data[2] == 0x00.toByte()) {
                    //开始升级成功
                    startOtaCount = 0;
                    val fileData = this.fileData
                    if (fileData == null || fileData.isEmpty()) {
                        return;
                    }
                    // The erase length is the converted size, so the 28 header bytes are not
                    // counted.
                    eraseAll(fileData.size)
                } else {
                    // A failed start is resent up to 3 times before START_OTA_FAIL; the image
                    // converted by startOTA stays as it is.
                    if (startOtaCount < 3) {
                        startOtaCount++
                        //如果失败了，就是启动失败了，就再尝试启动3次，如果失败了就是失败了
                        //开始升级失败
                        sendMcuData(byteArrayOf(0x07, 0x01))
                    } else {
                        startOtaCount = 0
                        implSensorOTA?.onFailure(ElinkSensorOTAErrorType.START_OTA_FAIL)
                    }
                }
            }

            0x02.toByte() -> {
                if (data[2] == 0x00.toByte()) {
                    //结束升级成功
                    startOtaCount = 0;
                } else {
                    // A failed end is resent with no retry counter, so it repeats until the device
                    // reports success.
                    endOTA()
                }
            }

            0x03.toByte() -> {
                parseOTAResult(data)
            }
        }

    }

    /**
     * 写入页面
     */
    private fun otaWritePage() {
        val fileData = this.fileData ?: return
        // Worked example: a 300-byte image at address 256 gives end 300. That copies 44 bytes and
        // leaves the other 84 as 0xFF.
        var end = address + 128
        if (end > getTotalSize()) {
            end = getTotalSize()
        }
        val page = ByteArray(128) { 0xFF.toByte() }

        fileData.sliceArray(address until end).copyInto(page)
        pageWrite(page, address)
    }

    private fun pageWrite(data: ByteArray, addr: Int) {
        if (data.size != 128) {
            return
        }
        // The length byte is 0x82, which is 130: two address bytes plus 128 data bytes.
        val sendHex = byteArrayOf(
            0x07, 0x03,
            0x55, 0xAA.toByte(),
            CMD_CODE_PAGE_WRITE_ONLY_97,
            0x82.toByte(),
            (addr shr 8).toByte(), addr.toByte(),
            *data
        )
        val checkSum = checksum(sendHex.copyOfRange(fromIndex = 4, toIndex = sendHex.size))
        sendMcuData(sendHex + byteArrayOf(checkSum))
    }

    /**
     * 校验写入页面
     */
    private fun otaPageReadChecksum() {
        val fileData = this.fileData ?: return
        var end = address + 128
        if (end > getTotalSize()) {
            end = getTotalSize()
        }
        // This rebuilds exactly the padded page that otaWritePage sent, so the expected sum
        // includes the 0xFF fill.
        val page = ByteArray(128) { 0xFF.toByte() }
        fileData.sliceArray(address until end).copyInto(page)
        val sum = checksum(page)
        pageReadChecksum(sum, address)
    }


    /**
     * 发送页面校验指令
     *
     * @param pageChecksum 页校验值
     * @param addr         地址
     */
    private fun pageReadChecksum(pageChecksum: Byte, addr: Int) {
        // The length byte is 0x04: a two-byte page address, a count of 1, and the expected page
        // checksum.
        val sendHex = byteArrayOf(
            0x07, 0x03,
            0x55, 0xAA.toByte(),
            CMD_CODE_PAGES_READ_CHECK_SUM_81,
            0x04,
            (addr shr 8).toByte(), addr.toByte(),
            1, pageChecksum
        )

        val checkSum = checksum(sendHex.copyOfRange(fromIndex = 4, toIndex = sendHex.size))
        sendMcuData(sendHex + byteArrayOf(checkSum))
    }


    /**
     * Counts start retries. It is cleared on a successful start, after the final failed retry, and
     * when end succeeds.
     */
    private var startOtaCount = 0;

    private fun parseOTAResult(data: ByteArray) {
        // Byte 4 echoes the command code being answered, byte 5 must be 1, and byte 6 carries the
        // ack code.
        when (data[4]) {
            (CMD_CODE_ALL_ERASE_98) -> {
                if (data[6] == CMD_ACK_CMD_DONE_A4 && data[5] == 1.toByte()) {
                    otaWritePage()
                } else {
                    implSensorOTA?.onFailure(ElinkSensorOTAErrorType.ERASE_ERROR)
                }
            }

            (CMD_CODE_PAGE_WRITE_ONLY_97) -> {
                if (data[6] == CMD_ACK_CMD_DONE_A4 && data[5] == 1.toByte()) {
                    // Progress is computed before the address advances, so the first page reports
                    // 0. With a 512-byte image at address 384, it reports 75.
                    val progress = if (address > getTotalSize()) {
                        1.0
                    } else {
                        (address.toDouble() / getTotalSize().toDouble())
                    }
                    implSensorOTA?.onProgress((progress * 100).toInt());
                    otaPageReadChecksum() //APP 下发命令读写入 flash 页内容校验值
                } else {
                    implSensorOTA?.onFailure(ElinkSensorOTAErrorType.WRITE_ERROR)
                }
            }

            (CMD_CODE_PAGES_READ_CHECK_SUM_81) -> {
                if (data[6] == CMD_ACK_PAGES_CS_TRUE_A5 && data[5] == 1.toByte()) {
                    val fileData = this.fileData
                    if (fileData == null) {
                        return;
                    } else {
                        // The address advances only after a page passes verification. A failed
                        // check reports CHECK_FAIL and stops, without rewriting the page.
                        address += 128
                        if (address < getTotalSize()) {
                            otaWritePage()
                        } else {
                            // onSuccess fires as soon as end is sent, not when the device confirms
                            // it.
                            address = 0
                            endOTA()
                            implSensorOTA?.onSuccess()
                        }
                    }


                } else if (data[6] == CMD_ACK_PAGES_CS_FAIL_A6 && data[5] == 1.toByte()) {
                    implSensorOTA?.onFailure(ElinkSensorOTAErrorType.CHECK_FAIL)
                } else {
                    implSensorOTA?.onFailure(ElinkSensorOTAErrorType.CHECK_FAIL)
                }
            }
        }

    }


    private fun getTotalSize(): Int {
        return fileData?.size ?: 0
    }


    /**
     * Skips the 28-byte header and reverses the bytes within each 4-byte word, so 01 02 03 04
     * becomes 04 03 02 01. The size after the header must be a multiple of 4, or getInt throws
     * BufferUnderflowException.
     */
    private fun reverseFileData(fileData: ByteArray): ByteArray {
        // 从第 28 字节开始读取文件数据
        val startPosition = 28
        val totalSize = fileData.size

        val buffer = ByteBuffer.wrap(fileData, startPosition, totalSize - startPosition)
        buffer.order(ByteOrder.BIG_ENDIAN) // 默认大端序读取

        // 创建一个新的 ByteBuffer 用于写入小端序的整数
        val writeBuffer = ByteBuffer.allocate(totalSize - startPosition)
        writeBuffer.order(ByteOrder.LITTLE_ENDIAN) // 设置为小端序写入

        // 循环读取整数并写入到小端序缓冲区
        while (buffer.hasRemaining()) {
            val value = buffer.getInt()  // 读取4个字节的整数
            writeBuffer.putInt(value)       // 以小端序写入该整数
        }

        return writeBuffer.array()
    }


    /**
     * XORs every byte into a seed of 0xFF. For example, 0x01 then 0x02 gives 0xFE and then 0xFC.
     * Masking with 0xFF discards the sign extension of negative bytes.
     */
    private fun checksum(bytes: ByteArray): Byte {
        var checksum = 0xFF
        for (b in bytes) {
            checksum = (checksum xor b.toInt()) and 0xFF
        }
        return checksum.toByte()
    }
}
