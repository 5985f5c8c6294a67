/*
 * Hides the map's text hint view and sets the map's hintHidden flag; it must run on the UI thread
 * because it changes a view.
 */
package com.velvalio.androidgps;

import android.view.View;
import android.widget.TextView;

final class HideHintRunnable implements Runnable
{
    final ABCMap map;

    HideHintRunnable(ABCMap abcmap)
    {
        map = abcmap;
    }

    @Override
    public final void run()
    {
        ((TextView) map.findViewById(R.id.text)).setVisibility(View.GONE);
        map.hintHidden = true;
    }
}
