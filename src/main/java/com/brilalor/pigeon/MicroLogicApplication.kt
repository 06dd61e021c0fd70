package com.brilalor.pigeon

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

class MicroLogicApplication : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        @get:JvmName("appContext")
        lateinit var context: Context

        fun getContext(): Context = context
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }
}
