/*
 * Shows the about screen: onCreate inflates its layout and fills the info text with a localized
 * contact prefix followed by a contact address, which Linkify makes tappable.
 */
package net.obsatix.shakelocker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

public final class AboutDialog extends Dialog {

	private Context context;

	public AboutDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_about);

		String message = context.getString(R.string.contact_us);

		TextView tvInfo = this.findViewById(R.id.info_text);
		tvInfo.setText(message + "contact@mail.example");
		tvInfo.refreshDrawableState();
		// Runs after setText because Linkify scans the text already in the view.
		Linkify.addLinks(tvInfo, Linkify.ALL);
	}

}
