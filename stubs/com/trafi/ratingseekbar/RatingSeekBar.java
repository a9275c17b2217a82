// Stand-in for the rating seek bar library, which no registry serves: a plain SeekBar with the one
// member the survey calls by its short name, b(progress), which sets the rating shown.
package com.trafi.ratingseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class RatingSeekBar extends SeekBar {

    public RatingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void b(int progress) {
        setProgress(progress);
    }
}
