/*
 * Wraps a downloaded bitmap as a Google native ad image with a fixed scale of 1.0. The constructor
 * is private, so downloadImage is the only way to build one. It fetches and decodes the URL on the
 * IO dispatcher and returns null after printing the stack trace when an exception is thrown.
 */
package com.dorvador.sdk.mediation.customevent

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import com.google.android.gms.ads.formats.NativeAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

class DorvaDorNativeAdImage private constructor(
    private val drawable: Drawable,
    private val url: String?
) : NativeAd.Image() {

    override fun getDrawable() = drawable

    /**
     * A null or empty url gives Uri.EMPTY rather than being parsed.
     */
    override fun getUri(): Uri = url?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) } ?: Uri.EMPTY

    override fun getScale(): Double = 1.0

    companion object {
        suspend fun downloadImage(context: Context, url: String): DorvaDorNativeAdImage? {
            // Network reading and decoding run on the IO dispatcher, off the caller's thread, so
            // the caller must be inside a coroutine.
            return withContext(Dispatchers.IO) {
                try {
                    // use closes the stream whether decoding finishes normally or throws.
                    URL(url).openStream().use {
                        val bitmap = BitmapFactory.decodeStream(it)
                        DorvaDorNativeAdImage(BitmapDrawable(context.resources, bitmap), url)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }
    }
}
