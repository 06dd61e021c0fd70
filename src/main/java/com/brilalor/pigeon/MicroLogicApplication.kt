package com.brilalor.pigeon

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import androidx.work.Configuration

/**
 * Keeps the application context for the whole app, and sets WorkManager up on first use.
 */
class MicroLogicApplication : Application(), Configuration.Provider {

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

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
