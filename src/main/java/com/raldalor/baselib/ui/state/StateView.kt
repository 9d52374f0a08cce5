/*
 * Overlay for a screen's states: a ProgressBar and a text view, both centred on a white
 * background. showLoading and showEmpty choose which child is visible and reveal the overlay.
 * showContent hides the whole overlay and leaves the children's visibility as it was.
 */
package com.raldalor.baselib.ui.state

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Lies over the content: shows a loading view or an empty view, or hides itself so the content
 * shows.
 */
class StateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val loadingView = ProgressBar(context)

    private val emptyView = TextView(context).apply { text = "暂无数据" }

    init {
        setBackgroundColor(Color.WHITE)
        // Because the overlay is clickable, it takes touches while shown, so the views under it
        // get none.
        isClickable = true
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(emptyView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Starts hidden, so the content shows until one of the states is asked for.
        showContent()
    }

    fun showLoading() = show(loading = true)

    fun showEmpty() = show(loading = false)

    fun showContent() {
        visibility = GONE
    }

    private fun show(loading: Boolean) {
        loadingView.visibility = if (loading) VISIBLE else GONE
        emptyView.visibility = if (loading) GONE else VISIBLE
        visibility = VISIBLE
    }
}
