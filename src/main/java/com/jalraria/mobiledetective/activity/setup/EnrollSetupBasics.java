/*
 * Collects a server name, sanitizes it with InputSanitizer and rejects anything shorter than five
 * characters with an alert. On success it stores the name in the app's private preferences, marks
 * the app configured and hands over to the key-generation screen. If AppUtils reports at creation
 * that setup is needed, the screen redirects through DeviceNavigation.
 */
package com.jalraria.mobiledetective.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalraria.mobiledetective.R;
import com.jalraria.mobiledetective.util.AppUtils;
import com.jalraria.mobiledetective.util.DeviceNavigation;
import com.jalraria.mobiledetective.util.InputSanitizer;

/**
 * GUI Activity to get basic information needed to further setup the
 * application.
 */
public class EnrollSetupBasics extends Activity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enroll_setup_basics);
		((Button) findViewById(R.id.next)).setOnClickListener(this);
		((Button) findViewById(R.id.cancel)).setOnClickListener(this);
		// Shows the app's version name, as returned by AppUtils, on the setup form.
		TextView setupVersion = (TextView) findViewById(R.id.setup_version);
		setupVersion.setText(AppUtils.getVersionName(getApplicationContext()));
		if (AppUtils.needsSetup(this)) {
			DeviceNavigation.redirect(this);
		}
	}

	@Override
	public void onClick(View clicked) {
		switch (clicked.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.next:
			EditText serverNameEdit = (EditText) findViewById(R.id.servername);
			String serverName;
			// A missing field is treated as an empty name, which then fails the length check
			// below.
			if (serverNameEdit != null) {
				serverName = InputSanitizer.sanitize(serverNameEdit.getText()
						.toString());
			} else {
				serverName = "";
			}
			// Example: a sanitized name of "host" has 4 characters, so it shows the alert and the
			// screen stays open, while "host1" has 5 and proceeds.
			if (serverName.length() < 5) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(getString(R.string.ErrorAlertDialogTitle));
				builder.setMessage(getString(R.string.enroll_setup_basics_servername_missing));
				builder.setCancelable(true);
				// The OK button does nothing beyond the dismissal the press itself causes.
				builder.setPositiveButton(
						getString(R.string.ErrorAlertDialogOKButton),
						new NoOpClickListener(this));
				builder.show();
			} else {
				// This is the same preferences file that the key-generation worker later writes
				// its results into.
				SharedPreferences.Editor prefsEditor = getSharedPreferences(
						"JalraRiaMobileDetective", MODE_PRIVATE)
						.edit();
				prefsEditor.putString("ServerName", serverName);
				// apply updates the in-memory preferences at once and writes them to disk in the
				// background.
				prefsEditor.apply();
				AppUtils.markConfigured(this);
				Intent intent = new Intent(this, EnrollGenerateKeys.class);
				intent.putExtra("newKeyPair", true);
				startActivity(intent);
				// Finishing removes this form from the back stack, so pressing back does not
				// return to it.
				finish();
			}
			break;
		default:
			// noop
		}
	}
}
