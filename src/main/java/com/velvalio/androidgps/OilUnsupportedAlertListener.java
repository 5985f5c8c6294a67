/*
 * Positive-button listener for OilCommandListener's not-supported alert. It holds its owner and
 * does nothing on click beyond the dialog closing.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class OilUnsupportedAlertListener
    implements android.content.DialogInterface.OnClickListener
{
    final OilCommandListener owner;
 
    OilUnsupportedAlertListener(OilCommandListener oilcommandlistener)
    {
        owner = oilcommandlistener;
    }
 
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
