package com.brilalor.pigeon.extension

object ConfigUtil
