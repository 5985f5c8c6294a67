/*
 * Positive-button listener for OilUnlockCommandListener's not-supported alert. It keeps its owner
 * but does nothing on click beyond the dialog's own dismissal.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class OilUnlockUnsupportedAlertListener
    implements android.content.DialogInterface.OnClickListener
{
    final OilUnlockCommandListener owner;
 
    OilUnlockUnsupportedAlertListener(OilUnlockCommandListener oilunlockcommandlistener)
    {
        owner = oilunlockcommandlistener;
    }
 
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
