/*
 * Carries search text, plus an optional target activity class, as a MessageEvent.
 */
package com.brilalor.pigeon.event

open class SearchEvent(var activityClass: Class<*>? = null,var text: String) : MessageEvent()
