/*
 * Runnable for ABCMap that hides its R.id.text view (GONE, so it frees its layout space) and
 * records this in hintHidden.
 */
package com.velvalio.androidgps;

import android.view.View;
import android.widget.TextView;

/**
 * 隐藏TextView.
 * 
 */
final class HideTextRunnable implements Runnable {
    final ABCMap owner;

    HideTextRunnable(final ABCMap owner) {
        this.owner = owner;
    }

    public final void run() {
        final TextView tv = (TextView) owner.findViewById(R.id.text);
        tv.setVisibility(View.GONE);
        owner.hintHidden = true;
    }
}
