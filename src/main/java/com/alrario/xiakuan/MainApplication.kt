/*
 * Application class that extends BmfMapApplication and adds no startup work of its own.
 */
package com.alrario.xiakuan

import com.baidu.mapapi.base.BmfMapApplication

class MainApplication : BmfMapApplication() {
    override fun onCreate() {
        super.onCreate()
    }
}
