/*
 * Positive-button listener for UnlockCommandListener's not-supported alert. It keeps its owner but
 * does nothing on click beyond the dialog's own dismissal.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class UnlockUnsupportedAlertListener
    implements android.content.DialogInterface.OnClickListener
{
    final UnlockCommandListener owner;
 
    UnlockUnsupportedAlertListener(UnlockCommandListener unlockcommandlistener)
    {
        owner = unlockcommandlistener;
    }
 
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
