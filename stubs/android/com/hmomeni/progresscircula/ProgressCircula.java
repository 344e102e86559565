/*
 * Stand-in for the ProgressCircula widget (not served here): a plain View. See stubs/README.md.
 */
package com.hmomeni.progresscircula;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ProgressCircula extends View {
    public ProgressCircula(Context context) {
        super(context);
    }

    public ProgressCircula(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
