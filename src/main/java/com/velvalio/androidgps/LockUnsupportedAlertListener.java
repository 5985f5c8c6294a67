/*
 * Positive-button listener for LockCommandListener's not-supported alert. It keeps a reference to
 * its owner but does nothing on click beyond the dialog's own dismissal.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class LockUnsupportedAlertListener
    implements android.content.DialogInterface.OnClickListener
{
    final LockCommandListener owner;
 
    LockUnsupportedAlertListener(LockCommandListener lockcommandlistener)
    {
        owner = lockcommandlistener;
    }
 
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
