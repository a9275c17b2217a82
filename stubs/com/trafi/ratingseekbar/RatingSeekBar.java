// Stand-in for the rating seek bar library, which no registry serves: a plain SeekBar, whose
// progress is the rating shown.
package com.trafi.ratingseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class RatingSeekBar extends SeekBar {

    public RatingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
