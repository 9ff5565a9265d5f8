/*
 * Shows the signed-in user's business card screen and lets the user scan other attendees' badge
 * codes into a local contact list. onCreate reads the shared "releaseInfo" preferences and the
 * user's record. The delegateID preference then picks one of two modes: a card mode that shows the
 * user's own QR code and a profile button, or a lead-scanner mode. The reader button launches the
 * ZBar scanner after a camera permission check. onActivityResult looks the scanned text up as a
 * username, stores a new contact in the checklist database and, for lead-scanner accounts that are
 * online, starts sendBCAsync. That task sends the contact to the CMS and, when the reply carries
 * an ID, writes it onto the local contact row identified by lastID.
 */
package com.zenletor.conference2019;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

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
import org.json.JSONException;
import org.json.JSONObject;

import qr.encoder.QRCodeEncoder;

/**
 * Fields hold the views found in onCreate, the user's row (personalInfo), the last scan
 * (scanUserInfo) and the local contact id read after it (lastID). sendBCAsync reads the last two
 * when it is built.
 */
public class BusinessCardDetailsStatic extends Activity {
	Button backButton, profileButton,contactsButton,readerButton;
	SharedPreferences settings;
	String[] personalInfo,lastID;
	String[][] scanUserInfo;
	EditText mEditText_firstname=null,mEditText_surname=null,mEditText_email=null,mEditText_company=null,mEditText_position=null,mEditText_department=null,mEditText_phone=null,mEditText_mobile=null,mEditText_web=null,mEditText_twitter=null,mEditText_facebook=null,mEditText_linkedin=null,mEditText_about=null;
	TextView _positionLabel=null,_departmentLabel=null,_webLabel=null,_twitterLabel=null,_facebookLabel=null,_aboutLabel=null,_linkedinLabel=null,_mobileLabel=null;
	private static final int ZBAR_SCANNER_REQUEST = 0;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1;
    QRCodeEncoder qrCodeEncoder;
    DataBaseHelperNEW dbNew;
    DataBaseHelperChecklist dbC;
    int check=0;
    private String LOG_TAG = "GenerateQRCode";
    String imageName=null;
    JSONObject loginData=null;

	
	
	
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
		 // The theme comes from preferences and is applied before super.onCreate and
		 // setContentView, since views that are already inflated do not pick up a later theme.
		 settings = getSharedPreferences("releaseInfo",0);	 
		 setTheme(settings.getInt("appTheme", R.style.AppTheme)); 
		 	super.onCreate(savedInstanceState);
	       
	        
	        setContentView(R.layout.loginscreen);
	        DisplayMetrics metrics = getResources().getDisplayMetrics();
	        ImageButton logo = (ImageButton) findViewById(R.id.logo);
	        
	 	       
	 	       // Images are loaded from files under the dataPath preference, not from app
	 	       // resources; every bitmap below uses the same prefix.
	 	       logo.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath", "")+"topBarHome.png"));
	 	       // The logo is stretched to the full screen width, and its height is scaled by the
	 	       // same factor. For example, a 540x100 image on a 1080-pixel screen gives a ratio of
	 	       // 2.0 and a 1080x200 view.
	 	       float aspectRatio =  (float)metrics.widthPixels/(float)logo.getDrawable().getIntrinsicWidth();
	 	 	      logo.getLayoutParams().width=metrics.widthPixels;
	 	 	      logo.getLayoutParams().height= (int) (logo.getDrawable().getIntrinsicHeight()*aspectRatio);
	 	 	     logo.setOnClickListener(new View.OnClickListener() {

	 	     		   
	 	         	public void onClick(View v) {
	 	         		Intent i = new Intent(BusinessCardDetailsStatic.this,MainActivity.class);	
	 	         		// NEW_TASK together with CLEAR_TASK removes every activity already in the
	 	         		// task, so MainActivity becomes the root of a fresh task.
	 	         		i.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); 
	 	         		startActivity(i);	    		
	 	         	}
	 	         });
   
	      	    dbNew=new DataBaseHelperNEW(this,settings.getString("dataPath", "")); 			
	      	    dbNew.openDataBase();   
	      	   // Loads the row for the bcID preference and closes the database straight away;
	      	   // element 16 is the text encoded into the QR code, and elements 0 to 9 fill the
	      	   // hidden fields below.
	      	   personalInfo=dbNew.getUserLoginInfo(settings.getInt("bcID", 0));
	      	   dbNew.close();
	      	 // Card mode means a delegateID of at least 4 that is not 9; any other value,
	      	 // including the default 0, means lead-scanner mode. The same test repeats below for
	      	 // the texts, the profile button and the reader label.
	      	 if(settings.getInt("delegateID", 0)>=4&&settings.getInt("delegateID", 0)!=9){ 
	      		// In card mode with a null QR text, no code is drawn and the QR view stays visible
	      		// but empty.
	      		if(personalInfo[16]!=null){
	    
	         // metrics is replaced by the default display's metrics here; the size calculations
	         // further down use whichever object this leaves.
	         metrics = new DisplayMetrics();
	 	    getWindowManager().getDefaultDisplay().getMetrics(metrics);

	 	   QRCodeEncoder qrcoder;
			// The QR bitmap size steps with screen width: 900 pixels and up gives 600, 600 to 899
			// gives 400, and anything narrower gives 190. A 720-pixel screen gets 400.
			if(metrics.widthPixels >= 900){
		   
		   qrcoder= new QRCodeEncoder(personalInfo[16], null,
	                 "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 600);
		   
		   
		   }
		   else if(metrics.widthPixels >= 600){
			   qrcoder= new QRCodeEncoder(personalInfo[16], null,
		                 "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 400);
			  
		   }
		   
		   else{
			   qrcoder= new QRCodeEncoder(personalInfo[16], null,
		                 "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 190);
			  
		   }
			
		   
	        
	         
	         // An encoding failure is only logged, so the QR view is left without an image.
	         try {
	        	 Bitmap bitmap = qrcoder.encodeAsBitmap();
	        	 
	        	 ImageView iv=(ImageView)findViewById(R.id.QRCode);
	        	 iv.setImageBitmap(bitmap);
	        	 
	        	
	             
	         } catch (WriterException e) {
	             e.printStackTrace();
	         }
	      	}
	      	}
	      	 else{
	      		 ImageView iv=(ImageView)findViewById(R.id.QRCode);
	        	 // GONE, not INVISIBLE, so the hidden view also takes no layout space; the labels and
	        	 // fields below are hidden the same way.
	        	 iv.setVisibility(View.GONE); 
	      	 }
	      	 
	      	if(settings.getInt("delegateID", 0)>=4&&settings.getInt("delegateID", 0)!=9){  
	        
	        ((TextView)findViewById(R.id.titleInfo)).setText("Your business card details");
	         ((TextView)findViewById(R.id.textInfo)).setText("You can edit your contact details by pressing the profile button below.\nSwap your information from other attendees by using the QR reader below");
	 
	      	}
	      	else{
	      		((TextView)findViewById(R.id.titleInfo)).setText("Lead Scanner");
		         ((TextView)findViewById(R.id.textInfo)).setText("Scan the barcode on delegate badges to capture their contact information. View your scanned contacts in 'View all contacts' and make notes alongside them.");
		 
	      	}
	         //hide labels
	      	findViewById(R.id.FirstNameLabel).setVisibility(View.GONE);
	        findViewById(R.id.SurnameLabel).setVisibility(View.GONE);
	        findViewById(R.id.CompanyLabel).setVisibility(View.GONE); 
	        findViewById(R.id.EmailLabel).setVisibility(View.GONE);
	        findViewById(R.id.PhoneLabel).setVisibility(View.GONE);
	        
	        _positionLabel=(TextView)findViewById(R.id.PositionLabel);
		        _positionLabel.setVisibility(View.GONE);
		        _departmentLabel=(TextView)findViewById(R.id.departmentLabel);
		        _departmentLabel.setVisibility(View.GONE);
		        _webLabel=(TextView)findViewById(R.id.WebLabel);
		        _webLabel.setVisibility(View.GONE);
		        _twitterLabel=(TextView)findViewById(R.id.TwitterLabel);
		        _twitterLabel.setVisibility(View.GONE);
		        _facebookLabel=(TextView)findViewById(R.id.FacebookLabel);
		        _facebookLabel.setVisibility(View.GONE);
		        _aboutLabel=(TextView)findViewById(R.id.AboutLabel);
		        _aboutLabel.setVisibility(View.GONE);
		        _mobileLabel=(TextView)findViewById(R.id.MobileLabel);
		        _mobileLabel.setVisibility(View.GONE);
		        _linkedinLabel=(TextView)findViewById(R.id.LinkedInLabel);
	        _linkedinLabel.setVisibility(View.GONE);
	        
	        // The edit fields are filled from the user row but all stay hidden; department,
	        // linkedin and about get no text.
	        mEditText_firstname=(EditText)findViewById(R.id.Firstname);
	        mEditText_firstname.setText(personalInfo[0]);
	        mEditText_firstname.setVisibility(View.GONE);
	        mEditText_surname=(EditText)findViewById(R.id.surname);
	        mEditText_surname.setText(personalInfo[1]);
	        mEditText_surname.setVisibility(View.GONE);
	        mEditText_company=(EditText)findViewById(R.id.company);
	        mEditText_company.setText(personalInfo[2]);
	        mEditText_company.setVisibility(View.GONE);
	        mEditText_position=(EditText)findViewById(R.id.position);
	        mEditText_position.setText(personalInfo[3]);
	        mEditText_position.setVisibility(View.GONE);
	        
	        mEditText_department=(EditText)findViewById(R.id.department);
	        mEditText_department.setVisibility(View.GONE);
	        
	        mEditText_email=(EditText)findViewById(R.id.email);
	        mEditText_email.setText(personalInfo[5]);
	        mEditText_email.setVisibility(View.GONE);
	        mEditText_phone=(EditText)findViewById(R.id.phone);
	        mEditText_phone.setText(personalInfo[6]);
	        mEditText_phone.setVisibility(View.GONE);
	        
	        mEditText_mobile=(EditText)findViewById(R.id.mobile);
	        mEditText_mobile.setText(personalInfo[7]);
	        mEditText_mobile.setVisibility(View.GONE);
	        mEditText_web=(EditText)findViewById(R.id.web);
	        mEditText_web.setVisibility(View.GONE);
	        mEditText_web.setText(personalInfo[7]);
	        mEditText_twitter=(EditText)findViewById(R.id.twitter);
	        mEditText_twitter.setVisibility(View.GONE);
	        mEditText_twitter.setText(personalInfo[8]);
	        mEditText_facebook=(EditText)findViewById(R.id.facebook);
	        mEditText_facebook.setText(personalInfo[9]);
	        mEditText_facebook.setVisibility(View.GONE);
	        mEditText_linkedin=(EditText)findViewById(R.id.linkedin);
	        mEditText_linkedin.setVisibility(View.GONE);
	        mEditText_about=(EditText)findViewById(R.id.about);
	        mEditText_about.setVisibility(View.GONE);
		
	 
	      	RelativeLayout rl;
	 		 rl = (RelativeLayout)findViewById(R.id.rl);
	 		rl.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "")+"bottomNavBarAlpha.png"));
	 		 // The bottom bar is 6% of the screen height, truncated to an int: 1920 pixels gives
	 		 // 115.
	 		 rl.getLayoutParams().height = (int) (metrics.heightPixels*0.06);
	 	
	      	  
	        
	        backButton = (Button)findViewById(R.id.backButton);
	        backButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "")+"back.png"));
	        // Button sizes are fractions of screen width: on a 1080-pixel screen the back button
	        // is 216 by 108.
	        backButton.getLayoutParams().width = (int) (metrics.widthPixels*0.2);
	        backButton.getLayoutParams().height = (int) (metrics.widthPixels*0.1);
	        // Button captions come from preferences keyed by the caption's name, with the English
	        // text as the default.
	        backButton.setText(settings.getString("Back", "Back"));
	        // Clearing the transformation method shows the caption exactly as stored, not altered
	        // by any theme transformation such as all caps.
	        backButton.setTransformationMethod(null);
	        backButton.setOnClickListener(new View.OnClickListener() {

	        	public void onClick(View v) {
	         	 	 	        		 
	        		 onBackPressed();
	         		
	         	}
	         });
	        
	    
	        profileButton = (Button)findViewById(R.id.saveQRbutton);
	        
	        // Lead-scanner accounts get no profile button; it is still styled and wired below but
	        // stays gone.
	        if(settings.getInt("delegateID", 0)<4||settings.getInt("delegateID", 0)==9){
		          
		           profileButton.setVisibility(View.GONE);
		        }
	        
	        
	        profileButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "")+"longblack.png"));
	        profileButton.getLayoutParams().width = (int) (metrics.widthPixels*0.3);
	      
	        profileButton.setText(settings.getString("Profile", "Profile"));
	        profileButton.setTransformationMethod(null);
	        profileButton.setOnClickListener(new View.OnClickListener() {

	        	public void onClick(View v) {
	        		 
	        		 // "tweet" is reset to 0 before WebDisplay opens. Missing keys go into the
	        		 // link as "off" for bcToken and EventApiKey, and as 0 for bcID and eventID.
	        		 SharedPreferences settings = getSharedPreferences("releaseInfo",0);
	        		 SharedPreferences.Editor editor = settings.edit(); 
         		editor.putInt("tweet", 0);
         		editor.commit();
	         		Intent i = new Intent(BusinessCardDetailsStatic.this,WebDisplay.class);
	  	 	          i.putExtra("id","twitter");
	  	 		      i.putExtra("link",settings.getString("CMS_URL", "")+"/user/edit-api/"+settings.getInt("bcID", 0)+"/1?userAPIKey="+settings.getString("bcToken", "off")+"&eventID="+settings.getInt("eventID", 0)+"&eventAPIKey="+settings.getString("EventApiKey", "off"));
	  	 		      startActivity(i);	
	         		
	         	}
	         });
	      	  
	        
	        // Opens the stored contact listing on top of this screen, without finishing it.
	        contactsButton = (Button)findViewById(R.id.viewcontactsButton);
	        contactsButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "")+"mid.png"));
	        contactsButton.getLayoutParams().width = (int) (metrics.widthPixels*0.2);
	        contactsButton.setText(settings.getString("Contacts", "Contacts"));
	        contactsButton.setTransformationMethod(null);
	        contactsButton.setOnClickListener(new View.OnClickListener() {

	        	public void onClick(View v) {
	         	 		
	               	   	        		 
	         		Intent i = new Intent(BusinessCardDetailsStatic.this,BusinessCardListingStatic.class);
	         		startActivity(i);	
	         		
	         	}
	         });
	        
	        readerButton = (Button)findViewById(R.id.qrreaderButton);
	        
	        readerButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "")+"long.png"));
	        readerButton.getLayoutParams().width = (int) (metrics.widthPixels*0.3);
	        // The same button is labelled as a QR reader in card mode and as a scanner in
	        // lead-scanner mode; both labels start the same scan.
	        if(settings.getInt("delegateID", 0)>=4&&settings.getInt("delegateID", 0)!=9){  
	        readerButton.setText(settings.getString("QRReader", "QR Reader"));
	        }
	        else{
	        
	        readerButton.setText(settings.getString("Scanner", "Scanner"));
	        }
	        readerButton.setTransformationMethod(null);
	        readerButton.setOnClickListener(new View.OnClickListener() {

 	        	public void onClick(View v) {
         	 		// With the camera permission granted and a camera present, the ZBar scanner
         	 		// starts for a result. Without the permission, only the request is made, so
         	 		// the user must press the button again after granting it.
         	 		if (ContextCompat.checkSelfPermission(BusinessCardDetailsStatic.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
         	 			// FEATURE_CAMERA reports a rear-facing camera, which matches the toast
         	 			// text.
         	 			if (isCameraAvailable()) {
                    
                     Intent intent = new Intent(BusinessCardDetailsStatic.this,ZBarScannerActivity.class);
                     // ZBar symbol type ids
                     int codeTypes[] = {64, 93, 39, 38, 128};
                     intent.putExtra("SCAN_MODES", codeTypes);
                     startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
                     }
                     else {
                     Toast.makeText(BusinessCardDetailsStatic.this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
                         }
         	 		}
         	 		else {
                        ActivityCompat.requestPermissions(BusinessCardDetailsStatic.this,
                                new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                    }
         	}
         });
	        
	            
	       

	 }
	 
	 public boolean isCameraAvailable() {
	        PackageManager pm = getPackageManager();
	        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	    }
	 
	 @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	        if(requestCode==CAMERA_PERMISSION_REQUEST){
	            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
	                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();


	            }else{
	                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();

	            }
	        }
	    }
	/**
	 * Back simply finishes this activity, both from the hardware key and from backButton.
	 */
	public void onBackPressed() {
		
		this.finish();
		
	}
	/**
	 * Any RESULT_OK result is treated as a scan, since the scanner is the only activity started
	 * for a result here; a cancelled scan does nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    if (resultCode == Activity.RESULT_OK) {

	        String result;
            // The scanned text is looked up as a username in the user database.
            result = intent.getStringExtra("SCAN_RESULT");

	         //Handle the scan result
	    

	         DataBaseHelperNEW dbNew=new DataBaseHelperNEW(this,settings.getString("dataPath", ""));	    			
	         dbNew.openDataBase();
	         
	         
	          
	         scanUserInfo=dbNew.getUserByUsername(result);
           
             dbNew.close();
	         // When no user matches, a toast is shown and nothing is stored.
	         if(scanUserInfo.length==0){
	        	 Toast.makeText(this, "The user could not be found.", Toast.LENGTH_LONG).show();
	        	 return;
	         }
	         
	         dbC=new DataBaseHelperChecklist(this,settings.getString("dataPath", ""));	    			
		      dbC.openDataBase();
		      // Column 1 of the first matched row is the user id. A contact is inserted only when
		      // getContacts returns an empty first entry for that id, which means none is stored
		      // yet.
		      if(dbC.getContacts(Integer.parseInt(scanUserInfo[0][1]))[0].length()<=0){
		      // A missing eventID is stored as 1 here.
		      dbC.insertContact(Integer.parseInt(scanUserInfo[0][1]),scanUserInfo[0][22], scanUserInfo[0][23],scanUserInfo[0][18], scanUserInfo[0][12], "",scanUserInfo[0][20], scanUserInfo[0][11], scanUserInfo[0][4], scanUserInfo[0][5], scanUserInfo[0][6], scanUserInfo[0][7], scanUserInfo[0][8], "",settings.getInt("eventID", 1));
		  // This toast appears in both modes; the branch below then adds a second, mode-specific
		  // toast.
		  Toast.makeText(this, "The contact has been saved. You can view it by pressing the 'View all Contacts' button", Toast.LENGTH_LONG).show();
		  //lead scanner accounts also send the contact to the CMS when online
	         
	         lastID=dbC.getContactID();
		 if(settings.getInt("delegateID", 0)!=9&&settings.getInt("delegateID", 0)>=4){
	  		  Toast.makeText(this, "The contact has been saved locally only. You can view it by pressing the 'View all Contacts' button", Toast.LENGTH_LONG).show();  	                       
	  	      	
	  	               }
	  	               else{
	  	            // Lead-scanner mode uploads only when ConnectionDetector reports a connection;
	  	            // otherwise the contact stays local only.
	  	            ConnectionDetector cd=new ConnectionDetector(getApplicationContext());
	  	          	   if(cd.isConnectingToInternet()){
		 // The upload task keeps its own copy of scanUserInfo and lastID, so a later scan
		 // does not change what it sends or links.
		 submitBusinesscard();
		 Toast.makeText(this, "The contact has been saved. You can view it by pressing the 'View all Contacts' button", Toast.LENGTH_LONG).show();
		 }
		 else{
			  Toast.makeText(this, "The contact has been saved locally only, no internet connection detected. You can view it by pressing the 'View all Contacts' button", Toast.LENGTH_LONG).show();
		 }
	 }
		      }
		      else{
		    	  Toast.makeText(this, "The user already exists. You can view it by pressing the 'View all Contacts' button", Toast.LENGTH_LONG).show();
		      }
		     
		      
		      
		      
		      // dbC is closed on every path past the lookup. The upload task reopens the same
		      // helper in onPostExecute, which runs on the main thread only after this method has
		      // returned.
		      dbC.close();
		      
	          
	    } 
	}

private void submitBusinesscard(){
		
		String urlString=settings.getString("CMS_URL", "");
		 new sendBCAsync().execute(urlString);
		
	 		
	 		
	 	}
/**
 * Sends one scanned contact to the CMS off the main thread and, if the reply carries an ID, links
 * that ID to the local contact row.
 */
class sendBCAsync extends AsyncTask<String, String, String> {
	// The scan and local contact id as they were when the task was made; a later scan replaces the activity's fields
	final String[][] scanUserInfo = BusinessCardDetailsStatic.this.scanUserInfo;
	final String[] lastID = BusinessCardDetailsStatic.this.lastID;

	 @Override
	  protected void onPreExecute() {
	   super.onPreExecute();
	   
	  }

	 
		@Override
		protected String doInBackground(String... args) {
		
		String CMSAddURL = "";
		
		
		SharedPreferences settings = getSharedPreferences("releaseInfo",0);	
		// The contact goes out as query parameters, with the bcToken as the last path segment.
		// Only the first matched row is used. Each value is URL-encoded with the platform default
		// charset, which is UTF-8 on Android.
		CMSAddURL=settings.getString("CMS_URL","")+"/device/api/business-card/create/"+settings.getString("bcToken", "off")+"?firstName="+URLEncoder.encode(scanUserInfo[0][22])+"&lastName="+URLEncoder.encode(scanUserInfo[0][23])+"&email="+URLEncoder.encode(scanUserInfo[0][20])+"&phone="+URLEncoder.encode(scanUserInfo[0][4])+"&url="+URLEncoder.encode(scanUserInfo[0][5])+"&organisation="+URLEncoder.encode(scanUserInfo[0][16])+"&jobTitle="+URLEncoder.encode(scanUserInfo[0][12])+"&twitter="+URLEncoder.encode(scanUserInfo[0][6])+"&facebook="+URLEncoder.encode(scanUserInfo[0][7])+"&linkedin="+URLEncoder.encode(scanUserInfo[0][8]);
		
	    			
	 		
	 			InputStream is;
	 			try {
	 				 // The stream returned for the request is read line by line and rejoined with
	 				 // the system line separator before being returned as the reply text.
	 				 is= new DataLoader().secureLoadData(CMSAddURL);
	 			

	 			   BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	 			  StringBuffer sb = new StringBuffer("");
	 			  String line="";
	 			  String NL = System.getProperty("line.separator");
	 			  while ((line = reader.readLine()) != null) {
	 			   sb.append(line + NL);
	 			  }
	 			  reader.close();

	 			String result = sb.toString();
	 			Log.v("My Response :: ",result);
	 			return result;
	 			} catch (ClientProtocolException e) {
	 				e.printStackTrace();
	 			} catch (IOException e) {
	 				e.printStackTrace();
	 			} catch (KeyManagementException e) {
	 				e.printStackTrace();
	 			} catch (UnrecoverableKeyException e) {
	 				e.printStackTrace();
	 			} catch (NoSuchAlgorithmException e) {
	 				e.printStackTrace();
	 			} catch (KeyStoreException e) {
	 				e.printStackTrace();
	 			} catch (URISyntaxException e) {
	 				e.printStackTrace();
	 			}
	 		
	 			return null;
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The plain "ID" substring check is a quick filter before the JSON parse; parse
			// failures, a missing or non-numeric ID included, are only logged.
			if(result!=null&&result.contains("ID")){
			 try {
	
				 // The parsed reply is kept in the activity's loginData field.
				 loginData = new JSONObject(result);
				  dbC.openDataBase();
	    		  // The server's ID is written onto the local contact whose id the task captured
	    		  // in lastID[0].
	    		  dbC.updateBusinessCard(Integer.parseInt(loginData.getString("ID")), Integer.parseInt(lastID[0]));
					dbC.close();  
			
			 } catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					dbC.close();
				}
			}
			
		}
	
	}
	
}
