/*
 * Shows one remote image for an ad. setMediaContent only stores the content; the image view is
 * built when the view is attached to a window, filling the frame with 8dp side margins, and Glide
 * loads imageUrl into it. Content must therefore be set before attachment, since content set
 * afterwards shows nothing until the next attach.
 */
package com.dorvador.sdk.mediation.dorvador.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.dorvador.sdk.mediation.dpToPx
import com.bumptech.glide.Glide

class DorvaDorMediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var mediaContent: MediaContent? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mediaContent?.let { content ->
            val imageView: ImageView = ImageView(context).apply {
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                ).apply {
                    gravity = Gravity.CENTER
                    marginStart = context.dpToPx(8)
                    marginEnd = context.dpToPx(8)
                }
            }
            addView(imageView)
            // Glide is bound to the application context, so the load follows the application
            // lifecycle rather than an Activity's.
            Glide.with(context.applicationContext).load(content.imageUrl).into(imageView)
        }
    }

    fun setMediaContent(mediaContent: MediaContent) {
        this.mediaContent = mediaContent
    }
}
