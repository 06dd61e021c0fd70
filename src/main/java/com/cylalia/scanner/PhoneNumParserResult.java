/*
 * Mutable holder pairing a number string with an int mode; it has no methods.
 */
package com.cylalia.scanner;

public class PhoneNumParserResult {
    public String num;
    public int mode;
}
