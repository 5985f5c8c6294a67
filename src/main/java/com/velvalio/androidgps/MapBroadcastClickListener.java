/*
 * On a view click, sends a broadcast on the tabs action with an int extra "msg" set to 9, using
 * the map activity as the sending context. Any receiver registered for that action receives it.
 */
package com.velvalio.androidgps;

import android.content.Intent;
import android.view.View;

final class MapBroadcastClickListener implements android.view.View.OnClickListener
{
    final ABCMap mapActivity;
 
    MapBroadcastClickListener(ABCMap abcmapactivity)
    {
        mapActivity = abcmapactivity;
    }
 
    public final void onClick(View view)
    {
        Intent intent = new Intent();
        intent.putExtra("msg", 9);
        intent.setAction("com.velvalio.broadcast.tabs");
        mapActivity.sendBroadcast(intent);
    }
}
