package ixneno.mfaprokey;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Starts a new activity with an appropriate URL when the specified ad is
 * clicked.
 */
final class AdLinkClickListener implements View.OnClickListener
{
    /** The ad to which this listener is connected. */
    final TextViewAd adView;

    /**
     * Constructor for this class.
     *
     * @param adToListen
     *            the <code>TextViewAd</code> object for which clicks are
     *            monitored.
     */
    AdLinkClickListener(TextViewAd adToListen)
    {
	adView = adToListen;
    }

    @Override
    public final void onClick(final View v)
    {
	final Intent intent = new Intent(Intent.ACTION_VIEW,
		Uri.parse(adView.url));
	adView.context.startActivity(intent);
    }
}
