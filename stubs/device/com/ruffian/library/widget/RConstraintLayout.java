/* Stand-in for the unserved com.ruffian.library.widget RConstraintLayout: a plain ConstraintLayout. */
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class RConstraintLayout extends ConstraintLayout {
    public RConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
