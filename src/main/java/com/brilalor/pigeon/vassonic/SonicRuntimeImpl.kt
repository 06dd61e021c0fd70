package com.brilalor.pigeon.vassonic

import android.app.Application
import com.tencent.sonic.sdk.SonicRuntime

/**
 * Sonic 运行环境
 */
class SonicRuntimeImpl(application: Application) : SonicRuntime(application)
