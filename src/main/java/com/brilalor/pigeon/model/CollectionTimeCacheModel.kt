/*
 * Holds a start and end time pair as strings, both empty until the constructor sets them.
 */
package com.brilalor.pigeon.model

class CollectionTimeCacheModel : Model {
    var startTime = ""
    var endTime = ""

    constructor(startTime: String, endTime: String) : super() {
        this.startTime = startTime
        this.endTime = endTime
    }

}
