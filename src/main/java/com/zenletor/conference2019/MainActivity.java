/*
 * Acts as the launcher. On a first run, recognised by the missing "dataPath" setting, it copies
 * bundled images into an app-private directory and writes the shared settings.
 * CommonUtilities.checkAuthentication then decides between a login form and a home screen. The
 * login button starts a check whose answer a handler polls every 200 ms on the main thread. The
 * home screen starts the chat service when chat is enabled and links to the business card screen.
 */
package com.zenletor.conference2019;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * The launcher: on the first start it writes the settings and puts the event's content into dataPath;
 * then it shows the login form, or the home when a user is logged in
 */
public class MainActivity extends Activity {

	/**
	 * Only these asset files are copied, and each keeps its asset name under dataPath.
	 */
	private static final String[] CONTENT = {"topBarHome.png", "bottomNavBarAlpha.png", "back.png", "long.png", "mid.png", "longblack.png"};
	SharedPreferences settings;
	CommonUtilities commonUtilities;
	/**
	 * The handler is created on the main thread, so the runnables it posts run there and may touch
	 * views.
	 */
	final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = getSharedPreferences("releaseInfo", 0);
		// dataPath is written only in the commit at the end of firstStart. If copying throws, the
		// key stays absent and the next launch repeats the whole copy.
		if (!settings.contains("dataPath")) {
			firstStart();
		}
		// Any result other than 0 goes straight to the home screen, skipping the login form.
		if (CommonUtilities.checkAuthentication(settings.getInt("bcID", 0), this, settings.getString("dataPath", "")) == 0) {
			showLogin();
		} else {
			showHome();
		}
	}

	private void firstStart() {
		// The trailing slash matters, because every other class appends file names such as
		// checklist.db directly to dataPath.
		String dataPath = getFilesDir().getAbsolutePath() + "/event/";
		new File(dataPath).mkdirs();
		byte[] buffer = new byte[8192];
		try {
			for (String name : CONTENT) {
				InputStream in = getAssets().open(name);
				OutputStream out = new FileOutputStream(dataPath + name);
				// read returns -1 at the end of the stream; the loop stops on any count not above
				// 0 and copies in chunks of up to 8192 bytes.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("The event's content could not be installed", e);
		}
		// commit blocks until the values are written, unlike apply, so they are stored before
		// checkAuthentication reads settings just afterwards.
		settings.edit()
				.putString("dataPath", dataPath)
				.putString("CMS_URL", getString(R.string.cms_url))
				.putString("EventApiKey", getString(R.string.event_api_key))
				.putInt("eventID", 1)
				.putInt("appTheme", R.style.AppTheme)
				.commit();
	}

	private void showLogin() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText login = new EditText(this);
		login.setHint("Email");
		layout.addView(login);
		final EditText password = new EditText(this);
		password.setHint("Password");
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(password);
		Button button = new Button(this);
		button.setText("Log in");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each press builds a new CommonUtilities from the typed email and password,
				// replacing the instance that waitForLogin reads.
				commonUtilities = new CommonUtilities(settings, MainActivity.this, login.getText().toString(), password.getText().toString());
				commonUtilities.checkAuth();
				// Polling starts right after checkAuth returns, so the answer is expected to
				// arrive later.
				handler.post(waitForLogin);
			}
		});
		layout.addView(button);
		setContentView(layout);
	}

	private final Runnable waitForLogin = new Runnable() {
		public void run() {
			String response = commonUtilities.authenticationResponse();
			// "notset" means no answer yet, so the check runs again in 200 ms. Any value other
			// than "success" counts as a failure, shows a toast and ends polling.
			if (response.equals("notset")) {
				handler.postDelayed(this, 200);
			} else if (response.equals("success")) {
				showHome();
			} else {
				Toast.makeText(MainActivity.this, "Login failed", Toast.LENGTH_LONG).show();
			}
		}
	};

	private void showHome() {
		// The chat service is started only when the "chatAdd" setting is exactly "yes".
		if (settings.getString("chatAdd", "").equals("yes")) {
			startService(new Intent(this, RoosterConnectionService.class));
		}
		LinearLayout layout = new LinearLayout(this);
		Button button = new Button(this);
		button.setText("Business cards");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, BusinessCardDetailsStatic.class));
			}
		});
		layout.addView(button);
		setContentView(layout);
	}
}
