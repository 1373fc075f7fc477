package ixneno.mfaprokey;

import android.content.Context;
import android.widget.TextView;

/**
 * A text link to a web page: a click opens url through AdLinkClickListener, which starts the
 * viewer from context.
 */
public class TextViewAd extends TextView {

	public String url = null;
	public Context context;

	public TextViewAd(Context context) {
		super(context);
		this.context = context;
		setOnClickListener(new AdLinkClickListener(this));
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
