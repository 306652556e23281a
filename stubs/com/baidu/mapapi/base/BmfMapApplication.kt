/*
 * Stand-in for a map SDK's base Application, which no reachable registry serves: a plain Application.
 */
package com.baidu.mapapi.base

import android.app.Application

open class BmfMapApplication : Application()
