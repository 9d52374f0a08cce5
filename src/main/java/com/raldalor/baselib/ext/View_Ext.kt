/*
 * View helpers: a debounced click listener whose last accepted time lives in a tag on the view,
 * trimmed EditText text, chainable RecyclerView set-up, a refresh colour and listener for
 * SwipeRefreshLayout, and a visibility flag. The debounce keeps no state outside the view, so each
 * view has its own timer.
 */
package com.raldalor.baselib.ext

import android.view.View
import android.widget.Checkable
import android.widget.EditText
import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.raldalor.baselib.R

/**
 * Accepts a click only if over time ms passed since the last accepted one; Checkable views always
 * pass.
 */
fun <T : View> T.singleClick(time: Long = 800, block: (T) -> (Unit)) {
    // This listener replaces any click listener already set on the view.
    setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // Example with time 800: a click at 1000 ms after one accepted at 500 ms is dropped,
            // because 500 is not over 800. Dropped clicks leave lastClickTime at 500, so a click
            // at 1400 ms passes.
            if (currentTimeMillis - lastClickTime > time || this@singleClick is Checkable) {
                lastClickTime = currentTimeMillis
                block(this@singleClick)
            }
        }
    })
}

/**
 * Kept in a tag on each view; unset reads as 0, so the first click passes.
 */
var <T : View> T.lastClickTime: Long
    set(value) = setTag(1766613352, value)
    get() = getTag(1766613352) as? Long ?: 0

fun EditText.content(): String {
    val query = text
    // Null or empty text gives an empty string; otherwise it is trimmed.
    return if (query == null || (query.isEmpty())) "" else query.trim().toString()
}

fun <T : View> View.find(@IdRes id: Int): T = findViewById(id)

fun RecyclerView.layoutManager(layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)): RecyclerView {
    // Returns the same RecyclerView so calls can be chained. The default builds a vertical
    // LinearLayoutManager from the view's context.
    this.layoutManager = layoutManager
    return this
}

fun RecyclerView.bindAdapter(adapter: RecyclerView.Adapter<*>, hasStableIds: Boolean = true) {
    setAdapter(adapter)

}


fun SwipeRefreshLayout.setColorAndListener(refreshListener: () -> (Unit)) {
    // SwipeRefreshLayout keeps a single refresh listener, so a later call replaces this one.
    setColorSchemeResources(R.color.color_main)
    setOnRefreshListener {
        refreshListener()
    }
}

/**
 * 设置view的可视性
 */
var View.isVisible: Boolean
    get() {
        return visibility == View.VISIBLE
    }
    set(value) {
        // false sets GONE, not INVISIBLE; INVISIBLE also reads as false.
        visibility = if (value) View.VISIBLE else View.GONE
    }
