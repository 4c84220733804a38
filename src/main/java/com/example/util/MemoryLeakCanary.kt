/*
 * Listens for OS memory-pressure callbacks and frees in-memory caches in response, logging heap
 * usage before and after. init registers a ComponentCallbacks2 listener whose onLowMemory and
 * onTrimMemory both call performMemoryCleanup. That method clears the Coil and TmdbClient memory
 * caches, and under critical pressure also HomeCache, followed by a GC request. Cleanup only runs
 * once CriaFlixContextHolder.applicationContext has been set elsewhere.
 */
package com.example.util

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.app.Application
import android.os.Build
import android.util.Log
import coil.Coil
import com.example.data.network.TmdbClient
import com.example.ui.screens.HomeCache

/**
 * Memory profiler and cleanup manager. Logs heap usage and frees
 * in-memory caches when the system reports memory pressure.
 */
object MemoryLeakCanary {
    private const val TAG = "MemoryCanary"

    /**
     * Logs a startup snapshot, then registers the listener. Nothing here sets
     * CriaFlixContextHolder, so cleanup stays a no-op until that is assigned.
     */
    fun init(app: Application) {
        Log.i(TAG, "Initializing MemoryLeakCanary on ${Build.MODEL}")
        logMemorySnapshot("Startup")

        app.registerComponentCallbacks(object : ComponentCallbacks2 {
            override fun onConfigurationChanged(newConfig: Configuration) {
                // Ignore configuration changes
            }

            @Suppress("DEPRECATION")
            override fun onLowMemory() {
                Log.e(TAG, "onLowMemory triggered by OS! Performing emergency cleanup.")
                // Always treated as critical, so HomeCache is also released.
                performMemoryCleanup(true)
            }

            override fun onTrimMemory(level: Int) {
                // The label is only used in the log line; unrecognised levels fall back to
                // LEVEL_n.
                val levelName = when (level) {
                    ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> "RUNNING_LOW"
                    ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> "RUNNING_CRITICAL"
                    ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> "COMPLETE"
                    ComponentCallbacks2.TRIM_MEMORY_BACKGROUND -> "BACKGROUND"
                    ComponentCallbacks2.TRIM_MEMORY_MODERATE -> "MODERATE"
                    ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> "UI_HIDDEN"
                    ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE -> "RUNNING_MODERATE"
                    else -> "LEVEL_$level"
                }
                Log.w(TAG, "onTrimMemory triggered: $levelName (level=$level)")

                // RUNNING_LOW (10) and every higher level count as critical pressure
                val isSevere = level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
                // For example, RUNNING_MODERATE (5) clears only the Coil and TMDB caches, while
                // UI_HIDDEN (20) also releases HomeCache.
                performMemoryCleanup(isCritical = isSevere)
            }
        })
    }

    /**
     * Clears in-memory caches; when critical, also releases HomeCache and requests a GC.
     */
    fun performMemoryCleanup(isCritical: Boolean = false) {
        try {
            // Without a stored context, the method returns before clearing anything and skips the
            // post-cleanup snapshot.
            val appContext = CriaFlixContextHolder.applicationContext ?: return

            // 1. Clear Coil's Memory Cache (which holds large Bitmaps)
            val coil = Coil.imageLoader(appContext)
            coil.memoryCache?.clear()
            Log.d(TAG, "Coil image in-memory cache cleared.")

            // 2. Clear TMDB In-Memory Caches
            TmdbClient.clearMemoryCaches()
            Log.d(TAG, "TMDB memory caches cleared.")

            // 3. Clear HomeCache references
            if (isCritical) {
                HomeCache.clear()
                Log.d(TAG, "HomeCache released references.")
                
                // Suggest Dalvik GC
                System.gc()
            }
            
            logMemorySnapshot("PostCleanup")
        } catch (e: Exception) {
            // Any exception is logged and swallowed, so the steps after the failing one are
            // skipped for this call.
            Log.e(TAG, "Error during memory cleanup", e)
        }
    }

    /**
     * Reports heap usage metrics.
     */
    fun logMemorySnapshot(tag: String) {
        val runtime = Runtime.getRuntime()
        val maxMem = runtime.maxMemory() / (1024 * 1024)
        val totalMem = runtime.totalMemory() / (1024 * 1024)
        val freeMem = runtime.freeMemory() / (1024 * 1024)
        val usedMem = totalMem - freeMem
        
        // Integer math truncates: 96 MB used of a 256 MB max gives 9600 / 256 = 37%. The zero
        // check avoids dividing by zero.
        val percentUsed = if (maxMem > 0) (usedMem * 100 / maxMem) else 0L
        Log.i(TAG, "[$tag] Heap: Used=${usedMem}MB / Max=${maxMem}MB ($percentUsed%) Free=${freeMem}MB")
    }
}
