package com.lorrero.proserv.ipdsp.crashreporting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrero.proserv.ipdsp.IPDSPConfiguration;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.MainActivity;
import com.lorrero.proserv.ipdsp.R;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Shows a report before it is sent: the stack trace of a crash, or the log that IPDSPManager
 * keeps. OK hands it to an email app, addressed to the crash email address of the settings,
 * with the screenshot attached; Cancel closes it.
 */
public class ReportActivity extends Activity {

	private static final String EXTRA_TRACE = "crashreporting.trace";
	private static final String EXTRA_SCREENSHOT = "crashreporting.screenshot";
	private static final String EXTRA_EMAIL = "crashreporting.email";

	/** 2 while a report is on screen, 0 otherwise. */
	public static int reportDisplayed = 0;

	private static ReportActivity instance = null;

	private String report;

	public static ReportActivity getInstance() {
		return instance;
	}

	/**
	 * The intent that opens the report of the throwable, or of the log when it is null. The
	 * screenshot path may be null.
	 */
	public static Intent createIntent(Context context, Throwable throwable, String screenshotPath) {
		Intent intent = new Intent(context, ReportActivity.class);
		// NEW_TASK is needed because the crash handler starts this from the application context,
		// not from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (throwable != null) {
			StringWriter trace = new StringWriter();
			throwable.printStackTrace(new PrintWriter(trace));
			intent.putExtra(EXTRA_TRACE, trace.toString());
		}
		// A null path is stored as a null extra, so sendReport attaches nothing.
		intent.putExtra(EXTRA_SCREENSHOT, screenshotPath);
		// Read now: the report of a crash opens in a new process, where MainActivity has not
		// set the context that IPDSPConfiguration reads the settings with.
		intent.putExtra(EXTRA_EMAIL, IPDSPConfiguration.getDefaultCrashEmailAdress());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		reportDisplayed = 2;

		// The trace extra decides the kind: present for a crash, absent for the log view.
		String trace = getIntent().getStringExtra(EXTRA_TRACE);
		boolean crash = trace != null;
		report = crash ? trace : IPDSPManager.getInstance().getLogsToDisplay();
		setTitle(crash ? R.string.report_activity : R.string.logs_activity);

		TextView textView = new TextView(this);
		textView.setText(crash ? R.string.report_activity_text : R.string.logs_activity_text);

		TextView reportView = new TextView(this);
		reportView.setText(report);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(reportView);

		Button cancelButton = new Button(this);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeReport();
			}
		});
		Button sendButton = new Button(this);
		sendButton.setText(android.R.string.ok);
		sendButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sendReport();
			}
		});
		LinearLayout buttons = new LinearLayout(this);
		// A width of 0 with weight 1 gives each button half the row.
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(sendButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(textView);
		// A height of 0 with weight 1 lets the scroll view take all the space left between the
		// text and the buttons.
		layout.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(buttons);
		setContentView(layout);
	}

	private void sendReport() {
		Intent email = new Intent(Intent.ACTION_SEND);
		// message/rfc822 narrows the chooser to apps that send email.
		email.setType("message/rfc822");
		String address = getIntent().getStringExtra(EXTRA_EMAIL);
		// Without an address, the message goes out with no recipient filled in.
		if (address != null) email.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		email.putExtra(Intent.EXTRA_SUBJECT, getTitle().toString());
		email.putExtra(Intent.EXTRA_TEXT, report);
		String screenshotPath = getIntent().getStringExtra(EXTRA_SCREENSHOT);
		if (screenshotPath != null) {
			email.putExtra(Intent.EXTRA_STREAM, ReportFileProvider.getUri(screenshotPath));
			// The read grant lets the email app open the screenshot through this app's provider,
			// which is not exported.
			email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		try {
			startActivity(email);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_intent_found, Toast.LENGTH_LONG).show();
			return;
		}
		closeReport();
	}

	public void closeReport() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Reset only by the instance on record, so closing an older report leaves a newer one's
		// state alone.
		if (instance == this) {
			instance = null;
			reportDisplayed = 0;
		}
		// Cleared whenever any report closes, whether or not it is the instance on record.
		MainActivity.childWindowsVisible = false;
		super.onDestroy();
	}
}
