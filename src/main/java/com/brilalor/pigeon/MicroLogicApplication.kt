package com.brilalor.pigeon

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

class MicroLogicApplication : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }
}
