/*
 * Declares an empty class with no fields, methods or state of its own.
 */
package com.brilalor.pigeon.extension

class CheckUpdate {
}
