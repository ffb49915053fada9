/*
 * Shows the login screen, prefilling both fields from saved preferences when a stored user ID
 * above zero exists, and wires buttons for login, a web link and registration. Login runs
 * verifyMe: onPreExecute shows a progress dialog, doInBackground reads the fields and asks
 * getDataWS to verify them, filling the shared user field, and onPostExecute uses user to either
 * save the credentials and open ChooseDeliveryMethod, show a connection error, or report wrong
 * details. On creation it also checks connectivity, showing a blocking alert that repeats until a
 * network is present or the app is closed, and warns outside ordering hours.
 */
package gr.zalveto.thraka;

import Models.User;

import Parsers.JSONParser;
import Parsers.getDataWS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.Calendar;

import org.json.JSONObject;

public class MainActivity extends Activity {
	
	
	/**
	 * Written by doInBackground and read by onPostExecute: null means the service could not be
	 * reached or its answer parsed, while a user whose ID is 0 or less means the credentials were
	 * rejected.
	 */
	User user = null;
	SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// These keys must match the ones written in onPostExecute, including the spelling
		// "ThrakUsername", or the prefill falls back to the defaults.
		settings = getSharedPreferences("ThrakaPref", MODE_PRIVATE);
		int id = settings.getInt("ThrakaUserID",0);
		String uname = settings.getString("ThrakUsername", "");
		String pass = settings.getString("ThrakaPassword", "");
		
		// 0 is the default when nothing was ever saved, so the fields stay empty on first launch.
		if (id>0) {
		   EditText txtUsername = (EditText) findViewById(R.id.login_txtUsername);
		   EditText txtPassword = (EditText) findViewById(R.id.login_txtPassword);
		   txtUsername.setText(uname);
		   txtPassword.setText(pass);
		}
		
		//Εισοδος σε υπαρχων λογαριασμο
		ImageButton login = (ImageButton) findViewById(R.id.btnEisodos);
		login.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				EditText txtUsername = (EditText) findViewById(R.id.login_txtUsername);
				EditText txtPassword = (EditText) findViewById(R.id.login_txtPassword);
				
				// matches("") is true only for an empty string, so a field holding just spaces
				// still passes and is sent for verification.
				if (!txtUsername.getText().toString().matches("") && !txtPassword.getText().toString().matches(""))
					new verifyMe().execute();
				else
					Toast.makeText(MainActivity.this, "Δεν έχετε συμπληρώσει όνομα χρήστη ή/και κωδικό πρόσβασης!", Toast.LENGTH_LONG).show();
				
			}
		});
		
		ImageButton ourSite = (ImageButton) findViewById(R.id.login_chromeweb);
		ourSite.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse("http://www.vendor.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				
			}
		});
	
        ImageButton register = (ImageButton) findViewById(R.id.btnEggrafi);
        register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
				startActivity(intent);	
			}
		});
        //Ελεγχος για ενεργη συνδεση στο internet
        boolean isConnected = hasActiveInternetConnection(this);
        // Checked once at creation; later checks happen only through the dialog's retry button.
        if (!isConnected) {
        	 showAlertDialogBox();
        }
        
        //Εμφάνισε μήνυμα τις ώρες που δεν είναι διαθέσιμες οι παραγγελίες
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY); // 0 ... 23
 
        // True for hours 3 through 10: at 02:30 hour is 2 and nothing shows, at 10:59 hour is 10
        // and the notice shows.
        if (hour < 11 && hour > 2 ) {
        	Toast.makeText(MainActivity.this,"Ώρες λειτουργίας από τις 11:00 το πρωί έως τις 02:00 το βράδυ!", Toast.LENGTH_LONG).show();
        	final Handler handler = new Handler();
        	handler.postDelayed(new Runnable() {
        	  @Override
        	  public void run() {
        	  }
        	}, 3000);
        	
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	
	/**
	 * The String parameters are never used; the button calls execute() with no arguments and the
	 * fields are read directly.
	 */
	private class verifyMe extends AsyncTask<String, Void, Void> { 

		private final ProgressDialog dialog = new ProgressDialog (MainActivity.this); 

		@Override protected void onPreExecute() { 
			dialog.setMessage("Επαλήθευση χρήστη.");
			dialog.show();
		}

		@Override protected void onPostExecute(final Void unused) { 
		    // The result is acted on only while the progress dialog is still showing; if it was
		    // already dismissed, nothing is done.
		    if (dialog.isShowing()) {
		    	// A null user maps to 0, so the branches below must test id > 0 first and then
		    	// user == null to tell a failed request from rejected credentials.
		    	int id = user != null ? user.getUserID() : 0;
		    	EditText usrname = (EditText) findViewById(R.id.login_txtUsername);
		    	EditText pass = (EditText) findViewById(R.id.login_txtPassword);
		    	
		    	if (id > 0) {
			    	   		
			    	   		//Αποθηκευση στα local variables της εφαρμογης				
							SharedPreferences.Editor editor = settings.edit();
							// Saving under the keys onCreate reads lets the next launch prefill
							// the fields; commit writes synchronously before the next screen
							// starts.
							editor.putInt("ThrakaUserID", user.getUserID());
							editor.putString("ThrakUsername", usrname.getText().toString());
							editor.putString("ThrakaPassword", pass.getText().toString());
							editor.commit();
							// Also kept in MyAppData's static fields for later screens; the
							// username field's text is stored as the email.
							MyAppData.setUserID(id);
							MyAppData.setUserEmail(usrname.getText().toString());
							
							Intent intent = new Intent(MainActivity.this, ChooseDeliveryMethod.class);
			        		startActivity(intent);
			        	
		    	} else if (user == null) {
		    		MyAppData.showConnectionError(MainActivity.this);
		    	} else { 
		        	Toast.makeText(MainActivity.this, "Λάθος στοιχεία σύνδεσης.", Toast.LENGTH_LONG).show();
		        }  
		        
				// Reached on every branch, so the dialog closes whether login succeeded or not.
				dialog.dismiss(); 
		    }  
		}

		@Override protected Void doInBackground(final String...args) {
					
				EditText usrname = (EditText) findViewById(R.id.login_txtUsername);
				EditText password = (EditText) findViewById(R.id.login_txtPassword);
				
				String usr = usrname.getText().toString();
				String pass = password.getText().toString();
				
				 // Making a request to url and getting response 
                getDataWS gd = new getDataWS();
                JSONObject obj;
                // Stays null when the shop cannot be reached or read, not the last attempt's user.
                user = null;
				// Any exception from the request or the parse leaves user null, just like a null
				// response, so onPostExecute shows the connection error.
				try {
					 obj = gd.verifyUser(usr,pass);
					 if (obj != null)
						 user = JSONParser.parseVerifyUser(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
                
				return null; 
		} 
	
	}
	
	//Ελέγχει αν υπάρχει συνδέση στο internet
	public boolean hasActiveInternetConnection(Context context) {
		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A null result, meaning no active network, is treated the same as a network that is not
		// connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()){
			return true;
		}
	    return false;
	}
	    
	/**
	 * The dialog cannot be cancelled, so only its two buttons close it; retry calls this method
	 * again while still offline, so a fresh dialog appears each time until a connection exists.
	 */
	private void showAlertDialogBox() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle("Σφάλμα επικοινωνίας");
        // set dialog message
        
        alertDialogBuilder
                .setMessage("Η εφαρμογή χρειάζεται ενεργή σύνδεση δεδομένων, παρακαλούμε ελέγξτε την σύνδεση σας στο internet.")
                .setCancelable(false)
                .setPositiveButton("Επανάληψη",
                              new DialogInterface.OnClickListener() {
                           
						public void onClick(
                                         DialogInterface dialog,
                                         int id) {
                              //Επανέλεγχος σύνδεσης στο internet
                        	  boolean isConnected = hasActiveInternetConnection(MainActivity.this);
                              if (!isConnected) {
                             	 showAlertDialogBox();
                              }
                              
                }
                             })
                .setNegativeButton("Κλείσιμο",
                              new DialogInterface.OnClickListener() {
                            // Closing finishes the activity, which ends the app from the login
                            // screen.
                            public void onClick(
                                         DialogInterface dialog,
                                         int id) {
                                     //Κλεισε την εφαρμογη
                                    MainActivity.this.finish();
                                     dialog.cancel();
                            }
                         });
         // create alert dialog
         AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
