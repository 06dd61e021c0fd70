package com.brilalor.pigeon.model

/**
 * Paging block of list requests and answers: the page asked for or returned, and the page count.
 */
class Page(
    var current: Int? = 1,
    var pages: Int? = null
)
