package com.raldalor.baselib.ui.state

import android.animation.Animator
import android.view.View

/**
 * Implementations may return null, and the view passed in may be null.
 */
interface AnimatorProvider {
    /**
     * Animate entry of the provided view
     */
    fun showAnimation(view: View?): Animator?

    /**
     * Animate exit of the provided view
     */
    fun hideAnimation(view: View?): Animator?
}
