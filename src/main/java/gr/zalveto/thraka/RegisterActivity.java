/*
 * Registration form that checks the fields on a button press. It gathers every problem into one
 * message shown in a toast, or else sends the data to a web service in a background task. That
 * task leaves its outcome in newUID, which onPostExecute reads on the UI thread. A positive id
 * shows a success toast, then after 500 ms saves the id and email globally and opens the address
 * form with action 0. A 0 shows the connection error, and any other value reports that the user
 * already exists.
 */
package gr.zalveto.thraka;

import Parsers.JSONParser;
import Parsers.sendDataWS;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import org.json.JSONObject;

public class RegisterActivity extends Activity{

	/**
	 * -1 when the server refuses the user (email taken), 0 when the request fails. Only values
	 * above 0 count as success.
	 */
	int newUID = -1;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		
		//Event to execute when register button is clicked
		ImageButton register = (ImageButton)findViewById(R.id.btnRegister);
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Verify text
				String msg = verifyData().toString();
				// An empty string means every check passed; otherwise msg holds one line per
				// failed check.
				if(msg.equals("")){
					
					//Register
					new registerUser().execute();
				}else{
					//Show toast
					Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	//Verify text in fields
	private String verifyData(){
		
		// Each failed check appends its own line. For example, an empty first name and mismatched
		// passwords give two lines in one toast.
		String verify = "";
		
		//Get edit text views.
		EditText fname = (EditText)findViewById(R.id.register_txtFName);
		EditText lname = (EditText)findViewById(R.id.register_txtLName);
		EditText email = (EditText)findViewById(R.id.register_txtEmail);
		EditText password = (EditText)findViewById(R.id.register_txtPassword);
		EditText cpassword = (EditText)findViewById(R.id.register_txtCPassword);
		EditText telephone = (EditText)findViewById(R.id.register_txtTelephone);
		
		//Fname
		if(fname.getText().toString().equals("")){
			verify = verify + "Παρακαλώ συμπληρώστε Όνομα!\n";
		}
		
		//Lname
		if(lname.getText().toString().equals("")){
			verify = verify + "Παρακαλώ συμπληρώστε Επώνυμο!\n";
		}
		
		//Email
		if(email.getText().toString().equals("")){
			verify = verify + "Παρακαλώ συμπληρώστε Email!\n";
		}
		
		// An empty email also fails this pattern check, so it produces both the "fill in" and the
		// "correct email" lines.
		if(!isValidEmail(email.getText().toString())){
		    verify = verify + "Παρακαλώ συμπληρώστε ένα σωστό Email!\n";
		}
		
		//Password
		if(password.getText().toString().equals("")){
			verify = verify + "Παρακαλώ συμπληρώστε κωδικό πρόσβασης!\n";
		}
		
		//Cpassword
		if(!cpassword.getText().toString().equals(password.getText().toString())){
			verify = verify + "Σφάλμα επαλήθευσης κωδικού!\n";
		}
		
		//Telephone
		if(telephone.getText().toString().equals("")){
			verify = verify + "Παρακαλώ συμπληρώστε Τηλέφωνο!\n";
		}
		
		return verify;
	}
	
	//function that checks if a string is a valid email address
	public final static boolean isValidEmail(String target) {
		// null is rejected before matching, since the Patterns matcher needs a non-null input.
		if (target == null) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}	
	
	//Async Task to register User
	private class registerUser extends AsyncTask<String, Void, Void>{
		
		private final ProgressDialog dialog = new ProgressDialog(RegisterActivity.this);
		
		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Καταχώρηση στοιχείων.");
		    this.dialog.show();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(dialog.isShowing()){
				// Only values above 0 are taken as a new user id, as the field's rule states.
				if(newUID > 0){
					
					 final EditText email = (EditText)findViewById(R.id.register_txtEmail);
					 Toast.makeText(RegisterActivity.this, "Επιτυχή καταχώρηση των στοιχείων σας!", Toast.LENGTH_LONG).show();
					 // The handler is created on the UI thread, so run executes there 500 ms
					 // later. At that point it reads the email field again and passes newUID to
					 // RegisterAddressActivity together with action 0.
					 Handler handler = new Handler();
					 handler.postDelayed(new Runnable() {
					      @Override
					      public void run() {
					        
					        //Save User Id globally
					        MyAppData.setUserID(newUID);
					        MyAppData.setUserEmail(email.getText().toString());
					        //Launch address registration
					        Intent myIntent = new Intent(RegisterActivity.this,RegisterAddressActivity.class);
					        myIntent.putExtra("newUID", newUID);
					        myIntent.putExtra("action",0);
							startActivity(myIntent);
					      }
					 }, 500);
					 
				}else if(newUID == 0){
					MyAppData.showConnectionError(RegisterActivity.this);
				}else{
					Toast.makeText(RegisterActivity.this, "Ο χρήστης υπάρχει ήδη.", Toast.LENGTH_LONG).show();
				}
				
				//Close Progress Dialog
				dialog.dismiss();
			}	
		}

		@Override
		protected Void doInBackground(String... params) {
			
			// Stays 0 unless the server's answer is read: a failed request is not a taken email.
			newUID = 0;
			try{
				EditText fname = (EditText)findViewById(R.id.register_txtFName);
				EditText lname = (EditText)findViewById(R.id.register_txtLName);
				EditText email = (EditText)findViewById(R.id.register_txtEmail);
				EditText password = (EditText)findViewById(R.id.register_txtPassword);
				EditText telephone = (EditText)findViewById(R.id.register_txtTelephone);
				
				//Send Web Service request
				sendDataWS sd = new sendDataWS();
				JSONObject jObj =  sd.registerUser(email.getText().toString(), password.getText().toString(), 
						fname.getText().toString(), lname.getText().toString(), telephone.getText().toString());
				// A null answer keeps the 0 set above. Otherwise the parsed value, positive or
				// refused, decides the branch in onPostExecute.
				if (jObj != null)
					newUID = JSONParser.parseRegisterUser(jObj);
				
			}catch(Exception e){
			}
			return null;
		}
	}
}
