/*
 * Sets up process-wide state at startup: it stores the application context in
 * CriaFlixContextHolder, starts MemoryLeakCanary, and installs one configured Coil image loader as
 * the global default. The system's memory callbacks pass to MemoryLeakCanary.performMemoryCleanup,
 * which gets a critical flag chosen from the trim level. The image loader sends downloads through
 * a bounded OkHttp client and caches images both in RAM and on disk.
 */
package com.example

import android.app.Application
import android.graphics.Bitmap
import coil.Coil
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import com.example.util.CriaFlixContextHolder
import com.example.util.MemoryLeakCanary
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class CriaFlixApp : Application(), ImageLoaderFactory {
    
    override fun onCreate() {
        super.onCreate()
        // Register Application Context globally
        CriaFlixContextHolder.applicationContext = this
        
        // Initialize MemoryLeakCanary
        MemoryLeakCanary.init(this)
        
        // Register Coil ImageLoader globally
        val imageLoader = newImageLoader()
        // Setting the loader here builds it at startup instead of on the first image request, and
        // every Coil request then uses this configuration.
        Coil.setImageLoader(imageLoader)
    }
    
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Levels are compared as numbers, so UI_HIDDEN (20) and BACKGROUND (40) also count as
        // critical, while RUNNING_MODERATE (5) does not.
        val isCritical = level >= android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
        MemoryLeakCanary.performMemoryCleanup(isCritical = isCritical)
    }
    
    override fun onLowMemory() {
        super.onLowMemory()
        MemoryLeakCanary.performMemoryCleanup(isCritical = true)
    }
    
    override fun newImageLoader(): ImageLoader {
        val dispatcher = Dispatcher().apply {
            // Requests past these limits wait in OkHttp's queue and are not rejected.
            maxRequests = 12 // Limita downloads paralelos
            maxRequestsPerHost = 6
        }
        
        // The pool keeps up to 8 idle connections and drops each one after 2 minutes without use.
        val okHttpClient = OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .connectionPool(ConnectionPool(8, 2, TimeUnit.MINUTES))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()

        // With respectCacheHeaders(false), the disk cache stores responses whatever Cache-Control
        // headers the server sends.
        return ImageLoader.Builder(this)
            .okHttpClient(okHttpClient)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .networkCachePolicy(CachePolicy.ENABLED)
            .memoryCache {
                // Limita o cache na RAM a 18% da memória disponível
                MemoryCache.Builder(this)
                    .maxSizePercent(0.18)
                    .strongReferencesEnabled(true)
                    .build()
            }
            .diskCache {
                // The cache sits under cacheDir, and the system may clear that folder when storage
                // runs low.
                DiskCache.Builder()
                    .directory(cacheDir.resolve("image_cache"))
                    .maxSizeBytes(150L * 1024 * 1024) // 150MB no Disco
                    .minimumMaxSizeBytes(40L * 1024 * 1024)
                    .build()
            }
            .bitmapConfig(Bitmap.Config.RGB_565) // 2 bytes por pixel em vez de 4
            .allowHardware(false) // Desabilita bitmaps de hardware no decode
            .crossfade(150)
            .respectCacheHeaders(false)
            .build()
    }
}
