/*
 * Checks PhoneNumParser with fixed inputs and exact expected strings: what getNum extracts from a
 * text line in each scan mode, the label getOperator gives, and how FormatPhoneStr spaces a
 * number.
 */
package com.cylalia.scanner

import com.brilalor.pigeon.AppTest
import com.cylalia.scanner.PhoneNumParser.getNum
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules that turn a line of OCR text into the number the scan reports. */
class PhoneNumParserTest : AppTest() {

    @Test
    fun eachModeFindsItsKindOfNumber() {
        val cell = PhoneNumParser.SCAN_MODE_CELLPHONE
        assertEquals("13812345678", getNum("电话:138-1234 5678", cell))
        // A number of the other mode's kind is not extracted but answered with a marker string,
        // "tellnum" here and "cellnum" in tell mode.
        assertEquals("tellnum", getNum("0755-23456789", cell))
        assertEquals("", getNum("17777777777", cell))
        assertEquals("", getNum("1,012345678", cell))

        val tel = PhoneNumParser.SCAN_MODE_TELLPHONE
        assertEquals("cellnum", getNum("13812345678", tel))
        assertEquals("4001234567", getNum("400-123-4567", tel))
        assertEquals("01023456789", getNum("010 2345 6789", tel))
        assertEquals("23456789", getNum("tel 23456789", tel))

        // Separators inside a number are dropped, and two numbers come back comma-joined in the
        // order they appear.
        assertEquals("13812345678,4001234567", getNum("138_1234_5678/4001234567", PhoneNumParser.SCAN_MODE_AUTO))
        assertEquals("1234", getNum("12:34", PhoneNumParser.SCAN_MODE_NUM_ANY))
        // A colon between digits is stripped in any-number mode, yet a dash leaves the result
        // empty.
        assertEquals("", getNum("12-34", PhoneNumParser.SCAN_MODE_NUM_ANY))
        assertEquals("", getNum("13812345678", PhoneNumParser.SCAN_MODE_QR))
    }

    @Test
    fun operatorAndSpacing() {
        assertEquals(" 中国电信", PhoneNumParser.getOperator("133 1234 5678"))
        assertEquals(" 中国联通", PhoneNumParser.getOperator("13012345678"))
        assertEquals(" 中国移动", PhoneNumParser.getOperator("13912345678"))
        assertEquals(" 移动号码", PhoneNumParser.getOperator("14612345678"))
        assertEquals(" 固话号码", PhoneNumParser.getOperator("0755-2345678"))
        // Grouping follows the prefix: 400 numbers split 3-3-4, 010 numbers 3-4-4 and 0755 numbers
        // 4-4-3.
        assertEquals("400 123 4567", PhoneNumParser.FormatPhoneStr("4001234567"))
        assertEquals("010 2345 6789", PhoneNumParser.FormatPhoneStr("01023456789"))
        assertEquals("0755 2345 678", PhoneNumParser.FormatPhoneStr("07552345678"))
    }
}
