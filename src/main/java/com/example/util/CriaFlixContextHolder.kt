/*
 * Process-wide holder for the Application, read by memory cleanup; null until assigned.
 */
package com.example.util

import android.app.Application

object CriaFlixContextHolder {
    var applicationContext: Application? = null
}
