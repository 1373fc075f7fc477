package ixneno.mfaprokey;

import android.os.MessageQueue;

/**
 * Calls back into the main activity whenever its message queue becomes idle
 * while it has a dialog or a pending update.
 */
final class IdleRefreshHandler implements MessageQueue.IdleHandler
{
    /** The activity this handler calls back into. */
    final mfa
	    mainActivity;

    /**
     * Constructor for this class.
     *
     * @param mainActivityLink
     *            the activity to link.
     */
    IdleRefreshHandler(
	    final mfa mainActivityLink)
    {
	mainActivity = mainActivityLink;
    }

    @Override
    public final boolean queueIdle()
    {
	if (mainActivity.infoDialog != null ||
		mainActivity.blankShown)
	{
	    this.mainActivity.updateScreen();
	}
	return true;
    }
}
