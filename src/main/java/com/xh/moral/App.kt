/*
 * Application class that runs the base setup, then initializes MMKV storage.
 */
package com.xh.moral

import com.tencent.mmkv.MMKV
import com.xh.common.base.BusinessApp

class App : BusinessApp() {
    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
    }
}
