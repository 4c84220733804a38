package com.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import org.robolectric.Shadows.shadowOf

/**
 * The whole window as a bitmap. captureToImage() waits for a redraw callback that Robolectric
 * never delivers (robolectric/robolectric#8071); this does the same PixelCopy without that wait.
 * Needs @GraphicsMode(NATIVE).
 */
fun Activity.captureWindow(): Bitmap {
    val view = window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    var result: Int? = null
    PixelCopy.request(window, Rect(0, 0, view.width, view.height), bitmap, { result = it }, Handler(Looper.getMainLooper()))
    val deadline = System.currentTimeMillis() + 5_000
    while (result == null && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        if (result == null) Thread.sleep(5)
    }
    check(result == PixelCopy.SUCCESS) { "PixelCopy failed: $result" }
    return bitmap
}
