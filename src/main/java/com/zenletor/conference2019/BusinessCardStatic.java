/*
 * Shows one business-card contact from the local checklist database, lets some users edit notes
 * and two yes/no flags, and can pass the card to the system contacts app. onCreate loads the row
 * for the contactID extra into contactDetails, fills the labels, and sets visitorToStand and
 * followUp from columns 14 and 15. The two checkbox handlers keep those ints in step with the
 * boxes. Save writes notes and flags to the local database first; when a connection is found,
 * sendBCUpdatesAsync then sends the same values to the CMS in the background. Back always goes to
 * BusinessCardListingStatic rather than popping the stack.
 */
package com.zenletor.conference2019;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.client.ClientProtocolException;

public class BusinessCardStatic extends Activity {

    TextView _name = null;
    TextView _company = null;
    TextView _position = null;
    TextView _email = null;
    TextView _phone = null;
    TextView _mobile = null;
    TextView _web = null;
    TextView _twitter = null;
    TextView _facebook = null;
    TextView _linkedin = null;
    EditText _about = null;
    CheckBox radioOne = null;
    CheckBox radioTwo = null;

    int contactID;
    /**
     * Row returned by getContacts, held for the life of the activity; the upload later reads
     * column 13 from it as the server-side key.
     */
    private String[] contactDetails;
    /**
     * Both flags are 0 or 1 and are the values written locally and uploaded; they are seeded in
     * onCreate and then changed only by the checkbox handlers.
     */
    int followUp = 0;
    int visitorToStand = 0;

    private DataBaseHelperChecklist db;
    SharedPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Preferences are read before anything else because the theme id comes from them, and
        // setTheme runs before super.onCreate and setContentView so the inflated views use it.
        settings = getSharedPreferences("releaseInfo", 0);
        setTheme(settings.getInt("appTheme", R.style.AppTheme));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.businesscardstatic);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // Set Top bar
        ImageButton imageButton = (ImageButton) this.findViewById(R.id.logo);
        imageButton.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "topBarHome.png"));
        // Stretches the top-bar image to full screen width while keeping its aspect ratio, e.g. a
        // 540x100 image on a 1080-pixel-wide screen gives scale 2.0 and a height of 200.
        final float scale = displaymetrics.widthPixels / (float) imageButton.getDrawable().getIntrinsicWidth();
        imageButton.getLayoutParams().width = displaymetrics.widthPixels;
        imageButton.getLayoutParams().height = (int) (imageButton.getDrawable().getIntrinsicHeight() * scale);

        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentHome = new Intent(BusinessCardStatic.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK discards the current back stack, so MainActivity
                // becomes the only activity in the task.
                intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentHome);
            }
        });

        // Set the Bottom nav bar alpha
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
        rl.setBackground(
                BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "bottomNavBarAlpha.png"));
        // Nav bar height is 6% of screen height, e.g. 115 pixels on a 1920-pixel screen.
        rl.getLayoutParams().height = (int) (displaymetrics.heightPixels * 0.06);
        // Set the back button
        Button btn = (Button) findViewById(R.id.backButton);
        btn.setBackground(
                BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "back.png"));
        btn.getLayoutParams().width = (int) (displaymetrics.widthPixels * 0.2);
        btn.setText(settings.getString("Back", "Back"));
        btn.setTransformationMethod(null);

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle extras = getIntent().getExtras();
        // getInt yields 0 when the key is absent, so a missing extra looks up contact 0.
        contactID = extras.getInt("contactID");

        // The database is opened only around this single read and closed at once; the Save handler
        // opens its own connection later.
        db = new DataBaseHelperChecklist(this, settings.getString("dataPath", ""));
        db.openDataBase();
        contactDetails = db.getContacts(contactID);
        db.close();

        _name = (TextView) findViewById(R.id.NameLabel);
        // Full name is columns 0 and 1 joined by one space.
        _name.setText(contactDetails[0] + " " + contactDetails[1]);
        _company = (TextView) findViewById(R.id.CompanyLabel);
        _company.setText(contactDetails[2]);
        _position = (TextView) findViewById(R.id.PositionLabel);
        _position.setText(contactDetails[3]);
        _email = (TextView) findViewById(R.id.EmailLabel);
        // Placeholder addresses are not shown
        if (!contactDetails[5].contains("fakeemail")) {
            _email.setText(contactDetails[5]);
        }
        _phone = (TextView) findViewById(R.id.PhoneLabel);
        _phone.setText(contactDetails[6]);

        _mobile = (TextView) findViewById(R.id.MobileLabel);
        // The mobile label is always hidden; no column is loaded into it.
        _mobile.setVisibility(TextView.GONE);
        _web = (TextView) findViewById(R.id.WebLabel);
        _web.setText(contactDetails[8]);
        // Values shorter than 3 characters count as empty, so "" or "-" hides the row; the text is
        // still set, which matters because the Save-to-device notes read it.
        if (contactDetails[8].length() < 3) {
            _web.setVisibility(TextView.GONE);
        }
        _twitter = (TextView) findViewById(R.id.TwitterLabel);
        _twitter.setText(contactDetails[9]);
        if (contactDetails[9].length() < 3) {
            _twitter.setVisibility(TextView.GONE);
        }
        _facebook = (TextView) findViewById(R.id.FacebookLabel);
        _facebook.setText(contactDetails[10]);
        if (contactDetails[10].length() < 3) {
            _facebook.setVisibility(TextView.GONE);
        }
        _linkedin = (TextView) findViewById(R.id.LinkedInLabel);
        _linkedin.setText(contactDetails[11]);
        if (contactDetails[11].length() < 3) {
            _linkedin.setVisibility(TextView.GONE);
        }

        _about = (EditText) findViewById(R.id.about);
        _about.setText(contactDetails[12]);

        _about.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        radioOne = (CheckBox) findViewById(R.id.radioOne);
        radioTwo = (CheckBox) findViewById(R.id.radioTwo);

        radioOne.setChecked(false);
        radioTwo.setChecked(false);
        // Only the value 1 checks a box; any other integer leaves it unchecked and non-numeric
        // text makes parseInt throw.
        if (Integer.parseInt(contactDetails[14]) == 1) {
            radioOne.setChecked(true);
            visitorToStand = 1;
        }
        if (Integer.parseInt(contactDetails[15]) == 1) {
            radioTwo.setChecked(true);
            followUp = 1;
        }
        // Users with delegateID 4 to 8 or above 9 cannot see notes or flags; 0 to 3 and 9 keep
        // them, and an unset id counts as 0.
        if(settings.getInt("delegateID", 0) >= 4 && settings.getInt("delegateID", 0) != 9)
        {
            radioOne.setVisibility(View.GONE);
            radioTwo.setVisibility(View.GONE);
            _about.setVisibility(View.GONE);
            TextView _aboutlbl = (TextView) findViewById(R.id.AboutLabel);
            _aboutlbl.setVisibility(View.GONE);
        }

        btn = (Button) findViewById(R.id.deleteButton);
        btn.setBackground(
                BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "long.png"));
        btn.getLayoutParams().width = (int) (displaymetrics.widthPixels * 0.4);
        btn.getLayoutParams().height = (int) (displaymetrics.widthPixels * 0.1);

        btn.setText(settings.getString("SaveContact", "Save to device"));
        btn.setTransformationMethod(null);

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_INSERT with the raw-contact type opens the system contact editor
                // prefilled with these extras; nothing is stored until the user confirms there.
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

                // If the email was a placeholder the label was never filled, so an empty email is
                // passed.
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, _email.getText());
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, _phone.getText());
                intent.putExtra(ContactsContract.Intents.Insert.NAME, _name.getText());
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, _company.getText());
                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, _position.getText());
                // Notes join the LinkedIn, web and about texts with spaces; hidden rows still
                // contribute, since only their visibility was changed.
                intent.putExtra(ContactsContract.Intents.Insert.NOTES, "" + _linkedin.getText() + " " + _web.getText() + " " + _about.getText());
                startActivity(intent);

            }
        });

        btn = (Button) findViewById(R.id.saveButton);
        // Same delegateID rule as for the notes: hidden for 4 to 8 and above 9.
        if(settings.getInt("delegateID", 0) >= 4 && settings.getInt("delegateID", 0) != 9)
        {
            btn.setVisibility(View.GONE);
        }
        btn.setBackground(
                BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "mid.png"));
        btn.getLayoutParams().width = (int) (displaymetrics.widthPixels * 0.2);
        btn.getLayoutParams().height = (int) (displaymetrics.widthPixels * 0.1);
        btn.setText(settings.getString("Save", "Save"));
        btn.setTransformationMethod(null);

        // The listener is attached only for users allowed to edit, i.e. delegateID 9 or 3 and
        // below.
        if (settings.getInt("delegateID", 0) != 9 && settings.getInt("delegateID", 0)>3){
            btn.setVisibility(View.GONE);
        }else {
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    db = new DataBaseHelperChecklist(BusinessCardStatic.this, settings.getString("dataPath", ""));
                    db.openDataBase();
                    // Local write comes before any network attempt, so the notes survive when
                    // offline or when the upload fails.
                    db.updateBusinessCardNotes(contactID, _about.getText().toString(), visitorToStand, followUp);
                    db.close();

                    if (settings.getInt("delegateID", 0) != 9 && settings.getInt("delegateID", 0) >= 4) {
                        Toast.makeText(BusinessCardStatic.this, "The additional notes hav been saved locally on your device.", Toast.LENGTH_LONG).show();
                    } else {
                        ConnectionDetector connStat = new ConnectionDetector(getApplicationContext());
                        if (connStat.isConnectingToInternet()) {
                            // submitBCUpdates returns at once, so this toast appears before the
                            // server answers; onPostExecute shows a second toast with the real
                            // outcome.
                            submitBCUpdates();
                            Toast.makeText(BusinessCardStatic.this, "The additional notes have been saved.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BusinessCardStatic.this, "The additional notes hav been saved locally on your device only, no internet connection detected.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }// end of onCreate

    /**
     * Copies the checkbox state into visitorToStand; the switch acts only when the view is
     * radioOne, and setChecked reapplies the state the box already has.
     */
    public void onRadioButtonOneClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radioOne:
                if (checked) {
                    visitorToStand = 1;
                    radioOne.setChecked(true);
                } else {
                    visitorToStand = 0;
                    radioOne.setChecked(false);
                }
                break;
        }
    }

    /**
     * Same pattern as above for followUp, acting only when the view is radioTwo.
     */
    public void onRadioButtonTwoClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radioTwo:
                if (checked) {
                    followUp = 1;
                    radioTwo.setChecked(true);
                } else {
                    followUp = 0;
                    radioTwo.setChecked(false);
                }
                break;
        }
    }

    /**
     * Hides the soft keyboard bound to the window of the given view; used when the notes field
     * loses focus.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void submitBCUpdates() {
        String serverURL = settings.getString("CMS_URL", "");

        new sendBCUpdatesAsync().execute(serverURL);
    }

    class sendBCUpdatesAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            String serverURL = settings.getString("CMS_URL", "");
            // The URL is built from preferences and current screen state, not from the execute
            // argument: base URL, path, contactDetails[13], the bcToken (default "off"), then
            // notes URL-encoded (spaces become "+") and both flags as 0 or 1.
            String sURL = serverURL + "/device/api/business-card/update/" + contactDetails[13] + "/" + settings.getString("bcToken", "off") + "?notes=" + URLEncoder.encode(_about.getText().toString()) + "&visitorToStand=" + String.valueOf(visitorToStand) + "&followUp=" + String.valueOf(followUp);

            String returnData = null;

            try {

                DataLoader dl = new DataLoader();
                InputStream is = dl.secureLoadData(sURL);
                // The response body is read line by line into one string, each line followed by
                // the platform line separator.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                while ((line = reader.readLine()) != null) {
                    sb.append(line + NL);
                }
                reader.close();
                returnData = sb.toString();
                Log.v("My Response :: ", returnData);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyManagementException e2) {
                e2.printStackTrace();
            } catch (UnrecoverableKeyException e2) {
                e2.printStackTrace();
            } catch (NoSuchAlgorithmException e2) {
                e2.printStackTrace();
            } catch (KeyStoreException e2) {
                e2.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return returnData;
        }

        @Override
        protected void onPostExecute(String result) {
            // Success means the response body contains "true" anywhere; null or any other body is
            // treated as not synced.
            if (result != null && result.contains("true")) {
                Toast.makeText(BusinessCardStatic.this, "The additional information for this contact have been updated.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BusinessCardStatic.this, "The additional information has only been saved on your device. Please sync to the CMS manually again later.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Starts the listing and finishes this activity so that pressing back from the listing
        // does not return here.
        Intent intent = new Intent(this, BusinessCardListingStatic.class);
        startActivity(intent);
        finish();
    }
}
