/*
 * Stand-in for RingProgressBar, a progress ring that the registries here do not serve: a plain
 * View that keeps the progress it is set to and draws nothing of it.
 */
package io.netopen.hotbitmapgg.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RingProgressBar extends View {
    private int progress;

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setProgress(int progress) {
        this.progress = progress;
    }

    public synchronized int getProgress() {
        return progress;
    }
}
