/* Stand-in for the unserved com.ruffian.library.widget RTextView: a plain AppCompatTextView. */
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RTextView extends AppCompatTextView {
    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
