/*
 * Runs the login check for an event against the CMS and, on success, fills shared preferences and
 * a checklist database from the local event database. The constructor reads the event's welcome
 * row through DataBaseHelperNEW using the stored dataPath and eventID. That row later decides
 * which auth-check URL is built. checkAuth starts authCheckAsync in the background, and callers
 * poll authenticationResponse, which reads responseValue until the task sets "success" or
 * "failed". After a successful login the task copies the user's allocated events and agenda into
 * the checklist database, then fires registerChatAsync to report registration to the CMS.
 */
package com.zenletor.conference2019;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Values that are common
 * 
 * Keeps the db, settings and context so the async tasks can be run outside an activity
 */
public final class CommonUtilities {
	
	/**
	 * Opened and closed around each use rather than held open; the constructor and authCheckAsync
	 * each reopen it.
	 */
	final DataBaseHelperNEW db;
	final SharedPreferences settings;
	final Context ctxt;
	String[] welcomeText;
	String emailString;
	String pwString;
	JSONObject loginData = null;
	/**
	 * Written by the background task and read from the caller's thread, hence volatile; "notset"
	 * means no check has finished yet.
	 */
	volatile String responseValue="notset";
	/**
	 * Static, so every instance shares it; authCheckAsync overwrites it with each agenda item's
	 * page text in turn.
	 */
	private static String[][] info;

	public CommonUtilities(SharedPreferences settings,Context ctxt,String email,String pw ) {

		this.settings=settings;
		this.ctxt=ctxt;
		this.emailString=email;
		this.pwString=pw;
        // welcomeText is loaded only here, and authCheckAsync indexes it directly, so the
        // constructor must run before checkAuth; eventID defaults to 1 when unset.
        db = new DataBaseHelperNEW(ctxt,settings.getString("dataPath", ""));        
        db.openDataBase();
        welcomeText=db.getWelcomeInfo(settings.getInt("eventID", 1));        
        db.close();
	}
	
	
	/*
	 * Checks to see if an existing login session has an authenticated user
	 */
    public static Integer checkAuthentication(Integer bcID, Context ctx,String datapath){

    	// Returns whatever getConference reports for bcID from the checklist database at datapath,
    	// closing the connection before returning.
    	DataBaseHelperChecklist checkList = new DataBaseHelperChecklist(ctx,datapath);
        checkList.openDataBase();
        Integer success=checkList.getConference(bcID);
        checkList.close();

    return (success);

}
    
    
    /*
	 * GCM sender
	 */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    /*
	 * Check auth
	 */
    public void checkAuth(){
  	
    	// Returns at once, so authenticationResponse keeps giving "notset" until the task ends;
    	// doInBackground rebuilds the URL from settings and does not read this argument.
    	new authCheckAsync().execute(settings.getString("CMS_URL", ""));
    }
    
    public String authenticationResponse(){
    	return responseValue;

    }
    
    /**
     * Called only from authCheckAsync after the login preferences are committed, so the request
     * sees the new bcID and bcToken.
     */
    private void registerChat(){

    	new registerChatAsync().execute("");

    	
    }

    class registerChatAsync extends AsyncTask <String, String , String>{
    	
    	protected void onPreExecute() {
            super.onPreExecute();

    	}
    	
		@Override
		protected String doInBackground(String... urls) {
	    	try {
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            // With bcID 42 and token t the path ends in
	            // /device/user/update/42/t/registrationStatus/1; the urls argument is not used.
	            String myUrl = settings.getString("CMS_URL", "")+"/device/user/update/"+settings.getInt("bcID", 0)+"/"+settings.getString("bcToken", "none")+"/registrationStatus/1";

	            HttpGet request = new HttpGet(myUrl);	                
	            HttpResponse response = httpClient.execute(request);
	            
		            BufferedReader reader = new BufferedReader(
		                    new InputStreamReader(response.getEntity().getContent()));

		                    String line = null;
		                    StringBuffer sb = new StringBuffer("");
		         			String NEW_LINE = System.getProperty("line.separator");

		                    // Reads the whole body, adding the platform line separator after each
		                    // line; the text is only logged.
		                    while ((line = reader.readLine()) != null) {
		                            sb.append(line + NEW_LINE);
		                    }
		                    reader.close();
		                    
		                    String stringResult = sb.toString();
		                    Log.v("My Response :: ", stringResult);	            	           
	            

	    	}catch(UnsupportedEncodingException e) {
	    	    e.printStackTrace();
	    	}catch(IOException e) {
	    	    e.printStackTrace();
	    	}
	        
		// Always returns null, so onPostExecute gets nothing and failures are only printed.
		return null;
		}
    	
 
		@Override
		protected void onPostExecute(String result) {

	        
		}   	
    }

    /*
     * Authenticates the user with the method chosen in the welcome info
     */
    class authCheckAsync extends AsyncTask <String, String , String>{
    	
    	protected void onPreExecute() {
            super.onPreExecute();
            
    	}
		@Override
		protected String doInBackground(String... urls) {
	    	try {
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            String myUrl;
	            // Index 15 of the welcome row names the login method, matched case-insensitively;
	            // an unknown value sets "failed" without making any request.
	            int loginMethodColumn=15;        	
	        	
	        	if (welcomeText[loginMethodColumn].equalsIgnoreCase("email&password")) {
	        		
	        		// Inputs are trimmed and URL-encoded as UTF-8, so a value "a b&c" is sent as
	        		// "a+b%26c".
	        		myUrl=settings.getString("CMS_URL", "off")+"/device/api/auth-check/?eventAPIKey="+settings.getString("EventApiKey", "off")+"&email="+URLEncoder.encode(emailString.trim(), "UTF-8")+"&password="+URLEncoder.encode(pwString.trim(), "UTF-8");
	        		
	        	}else if(welcomeText[loginMethodColumn].equalsIgnoreCase("email")){
	        		
	        		// Every single-field method (email, username, code, eventPassword,
	        		// userPassword) sends emailString as its value; pwString is sent only by the
	        		// two password methods.
	        		myUrl=settings.getString("CMS_URL", "off")+"/device/api/auth-check/email/?eventAPIKey="+settings.getString("EventApiKey", "off")+"&email="+URLEncoder.encode(emailString.trim(), "UTF-8");

	        	}else if(welcomeText[loginMethodColumn].equalsIgnoreCase("username")){
	        		
	        		myUrl=settings.getString("CMS_URL", "off")+"/device/api/auth-check/username?eventAPIKey="+settings.getString("EventApiKey", "off")+"&username="+URLEncoder.encode(emailString.trim(), "UTF-8");	        		
	        		
	        	}else if(welcomeText[loginMethodColumn].equalsIgnoreCase("username&password")){	        		
	        		myUrl=settings.getString("CMS_URL", "bsmoff")+"/device/api/auth-check/username-password?eventAPIKey="+settings.getString("EventApiKey", "off")+"&username="+URLEncoder.encode(emailString.trim(), "UTF-8")+"&password="+URLEncoder.encode(pwString.trim(), "UTF-8");
	        		
	        	}else if(welcomeText[loginMethodColumn].equalsIgnoreCase("code")){
	        		
	        		myUrl=settings.getString("CMS_URL", "off")+"/device/api/auth-check/code?eventAPIKey="+settings.getString("EventApiKey", "off")+"&code="+URLEncoder.encode(emailString.trim(), "UTF-8");
	        		
	        	}else if(welcomeText[loginMethodColumn].equalsIgnoreCase("eventPassword")){
	        	
	        		myUrl=settings.getString("CMS_URL", "off")+"/device/api/auth-check/eventPassword?eventAPIKey="+settings.getString("EventApiKey", "off")+"&eventPassword="+URLEncoder.encode(emailString.trim(), "UTF-8");

	        	}else if(welcomeText[loginMethodColumn].equalsIgnoreCase("userPassword")){
	        	
	        		myUrl=settings.getString("CMS_URL", "off")+"/device/api/auth-check/userPassword?eventAPIKey="+settings.getString("EventApiKey", "off")+"&userPassword="+URLEncoder.encode(emailString.trim(), "UTF-8");
	
	        	
	        	}else{
	        			        		
	        		responseValue="failed";
	        		return null;
	        	}
	    	   
	        	
	            HttpGet request = new HttpGet(myUrl);	                
	            HttpResponse response = httpClient.execute(request);
	            
		            BufferedReader reader = new BufferedReader(
		                    new InputStreamReader(response.getEntity().getContent()));
	
		                    String line = null;
		                    StringBuffer sb = new StringBuffer("");
		         			String NEW_LINE = System.getProperty("line.separator");
	
		                    while ((line = reader.readLine()) != null) {
		                            sb.append(line + NEW_LINE);
		                    }
		                    reader.close();
		                    
		                    String stringResult = sb.toString();
	            
				        // Success is judged by the substring "userAPIKey" in the body, not by HTTP
				        // status; any other body sets "failed".
				        if(stringResult.contains("userAPIKey")){
		
				        	db.openDataBase();
		   
				        	
							try {
								loginData= new JSONObject(stringResult);
								// userID arrives as a JSON string and is parsed to int to look up
								// the local user row.
								String[] user=db.getUserLoginInfo(Integer.parseInt(loginData.getString("userID")));
	
										SharedPreferences.Editor prfsEditor = settings.edit();
										prfsEditor.putString("userName", user[0]+" "+user[1]);
										prfsEditor.putString("firstname", user[0]);
										prfsEditor.putString("lastname", user[1]);	
										prfsEditor.putString("userEmail", user[2]);
										prfsEditor.putString("userLogin", user[5]);
										prfsEditor.putString("bcToken", loginData.getString("userAPIKey"));
										prfsEditor.putString("chatIDComplete", user[4]);
										prfsEditor.putString("userType", user[10]);
										// bcID has to be stored here because the agenda and
										// allocated-event queries below read it back from
										// settings.
										prfsEditor.putInt("bcID", Integer.parseInt(loginData.getString("userID")));
	
										// Keeps the part before the first "@", so "name@host"
										// gives "name".
										prfsEditor.putString("chatIDLogin", user[4].split("@")[0]);
										prfsEditor.putString("memberID", "yes");
		
										prfsEditor.putString("chatAdd", "no");
										prfsEditor.putString("bookAdd", "no");										
										
										prfsEditor.putString("chatAdd", "yes");
										// bookAdd ends up "yes" only when column 15 of the user
										// row parses to 1.
										if(Integer.parseInt(user[15])==1)
											prfsEditor.putString("bookAdd", "yes");										

										prfsEditor.putString("registered", "yes");
										prfsEditor.putInt("delegateID", Integer.parseInt(user[7]));
										// commit writes synchronously, so the getInt reads of bcID
										// below and registerChat see the new values.
										prfsEditor.commit();
										
							} catch (JSONException e) {
								// A malformed JSON body closes the database and ends the task as
								// failed, before anything is copied to the checklist.
								e.printStackTrace();
								db.close();
								responseValue="failed";
								return stringResult;
							}							
		
					        //get all agenda items for the user and copy them to the checklist db
					        
				        	String[] agendaItems= db.getPersonalAgenda(settings.getInt("bcID", 0));	
				 			DataBaseHelperChecklist checkList = new DataBaseHelperChecklist(ctxt,settings.getString("dataPath", ""));
					        checkList.openDataBase();
	
				        	//add the allocated conferences to checklist db
							
							String[][] allocatedEvents= db.getAllocatedEvents(settings.getInt("bcID", 0));
	
					        // The first column of each allocated event is inserted as a conference
					        // for this user.
					        for (int i=0;i<allocatedEvents.length;i++){
	
					        	checkList.insertConference(Integer.parseInt(allocatedEvents[i][0]), settings.getInt("bcID", 0));
					        }
					        
					        for (int i=0;i<agendaItems.length;i++){
					        	
					        	// A separate helper per item, local to the loop, so the outer db
					        	// stays open until its close after the loop.
					        	DataBaseHelperNEW db = new DataBaseHelperNEW(ctxt,settings.getString("dataPath", ""));
						        db.openDataBase();
						        	info=db.getPageText(Integer.parseInt(agendaItems[i]));     
								db.close();
	
								
								// Parses the start time in column 13 and reformats it as full day
								// name, two-digit day, short month and year, in the UK locale.
								SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.UK);
	
									  SimpleDateFormat dateFormat = new SimpleDateFormat(
											    "EEEE dd MMM yyyy",Locale.UK);									  
	
									String theDate="";
									// A missing or unparsable start time is swallowed here,
									// leaving theDate empty.
									try {
										
										
										Date dateTime = dateTimeFormat.parse(info[0][13]);
						                theDate=dateFormat.format(dateTime);
						                
									
									}catch (Exception e) {
									}
									
									// Times are characters 11 to 15 of the timestamps, the HH:mm
									// part, with column 14 passed before column 13; "yyyy-MM-dd
									// 09:30:00" yields "09:30". Column 26 is parsed as the last
									// argument.
									if(info[0]!=null)
										checkList.insertAgenda(Integer.parseInt(agendaItems[i]), info[0][14].substring(11,16).trim(), info[0][13].substring(11,16).trim(), theDate, "session", info[0][3], info[0][13], "prepopulated","",Integer.parseInt(info[0][26]));	
	
								
					        }
					        // Both the checklist and the event database are closed only after
					        // every agenda item is copied.
					        checkList.close();
					        
							db.close();
							
							SharedPreferences.Editor editor = settings.edit();
							// opening is set to "yes" only after the checklist has been populated.
							editor.putString("opening", "yes");					
							
							editor.commit();

							
							// Fire-and-forget; success is reported without waiting for this
							// request.
							registerChat();
							responseValue="success";
							
				        }else{
			        		responseValue="failed";

				        }
				        // Returns the raw body, but onPostExecute ignores it, so callers rely on
				        // responseValue.
				        return stringResult;
							        
	    	}catch(ClientProtocolException e) {
	    	    e.printStackTrace();
	    	}catch(IOException e) {
	    	    e.printStackTrace();
	    	}
		// Reached only after a ClientProtocolException or IOException, which is printed and
		// reported as failed.
		responseValue="failed";
		return null;
		}
 
		@Override
		protected void onPostExecute(String result) {

	        
		}   	
    }
}
