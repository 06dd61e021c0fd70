/*
 * Holds a begin and end pair as two public int fields.
 */
package com.cylalia.scanner;

class TextLineV {
	public int begin;
	public int end;

	public TextLineV() {

	}
}
