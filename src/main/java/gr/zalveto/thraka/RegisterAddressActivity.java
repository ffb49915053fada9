/*
 * Lets a user register a delivery address. The typed street, with a fixed suffix appended, is
 * geocoded and the hit is marked on the map. Its great-circle distance from a fixed reference
 * point picks a minimum-order tier, and only an address inside a tier enables saving. The find
 * handler stores the chosen coordinates in selectedLat and selectedLon, and the background save
 * task reads them together with the form fields. The task validates the form, sends it with the
 * current user ID, and on success opens the screen chosen by the action extra, then finishes.
 */
package gr.zalveto.thraka;

import Parsers.sendDataWS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class RegisterAddressActivity extends Activity {

	/**
	 * Set once in onCreate. Every lookup adds its marker to this map without clearing the old
	 * ones, so markers pile up.
	 */
	private GoogleMap mMap;
	/**
	 * User ID sent with the new address; it stays -1 until onCreate reads it from MyAppData.
	 */
	int newUID = -1;
	/**
	 * Any other value still finishes after a successful save, but opens no screen.
	 */
	int action = -1; // 0: go to MainActivity after saving
						// 1: return to ChooseUserAddress after saving

	String selectedLat = "";
	/**
	 * Both coordinates stay empty until a lookup succeeds, then keep the last successful values;
	 * an empty one makes validation fail.
	 */
	String selectedLon = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_address);

		Intent intent = getIntent();
		// A missing extra gives 0, so by default the next screen after saving is MainActivity.
		action = intent.getIntExtra("action", 0);

		newUID = MyAppData.getUserID();
		// Get a handle to the Map Fragment
		mMap = ((MapFragment) getFragmentManager().findFragmentById(
				R.id.register_address_map)).getMap();
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// Reference point for the distance tiers; the find handler measures from the same
		// coordinates.
		LatLng dataKentro = new LatLng(35.504099, 24.018766);
		mMap.addMarker(new MarkerOptions().position(dataKentro)
				.title("Κεντρικό κατάστημα, Παραδείγματος 20000-00000"));

		ImageButton btnSaveAddress = (ImageButton) findViewById(R.id.register_address_btnSave);
		// Saving stays off until a lookup lands inside a delivery tier.
		btnSaveAddress.setEnabled(false);

		ImageButton btnFindAddress = (ImageButton) findViewById(R.id.register_address_btnFindAddress);
		btnFindAddress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Geocoder geoCoder = new Geocoder(RegisterAddressActivity.this);

				TextView txtAddress = (TextView) findViewById(R.id.register_address_txtOdos);
				TextView txtElaxPoso = (TextView) findViewById(R.id.register_address_txtMinParag);
				String addressStr = "";

				// The fixed suffix is appended to whatever street text the user typed before it
				// goes to the geocoder.
				addressStr = txtAddress.getText().toString()
						+ ",Χανιά 73 100,Ελλάδα";
				ImageButton btnSaveAddress = (ImageButton) findViewById(R.id.register_address_btnSave);

				try {
					// Blocking lookup for at most 5 matches, of which only the first is used;
					// lookup or network errors also end in the catch below.
					List<Address> address = geoCoder.getFromLocationName(
							addressStr, 5);
					// With no match, get(0) throws and the catch below disables saving.
					Address location = address.get(0);
					address.add(location);
					LatLng add1 = new LatLng(location.getLatitude(),
							location.getLongitude());

					double default_home_lat = 35.504099;
					double default_home_lon = 24.018766;

					// Kept as strings because the save task copies them straight into the address
					// model.
					selectedLat = String.valueOf(location.getLatitude());
					selectedLon = String.valueOf(location.getLongitude());

					// Example: a match about 3 km away gives apot ≈ 3.0, which falls in the 10
					// tier below.
					double apot = distFrom(location.getLatitude(),
							location.getLongitude(), default_home_lat,
							default_home_lon);
					mMap.addMarker(new MarkerOptions().position(add1).title(
							"Απόσταση : " + String.valueOf(apot)));
					// Centres the map on the match at street-level zoom 16.
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(location.getLatitude(), location
									.getLongitude()), 16));
					String minElaxistiParagelia = getMinimumOrderAmount(apot);
					// -1 means no delivery to the selected address
					int minOrder = Integer.parseInt(minElaxistiParagelia);
					if (minOrder == -1) {
						Toast.makeText(
								RegisterAddressActivity.this,
								"Λυπούμαστε αλλά δεν γίνεται delivery στην περιοχή σας. "
										+ "Εισάγετε μία πιο κοντινή διεύθυνση ή παραλάβετε την παραγγελία σας από το κατάστημα μας.",
								Toast.LENGTH_LONG).show();
						txtElaxPoso.setText("");
						btnSaveAddress.setEnabled(false);
					} else {
						txtElaxPoso.setText(minElaxistiParagelia);
						btnSaveAddress.setEnabled(true);
					}
				} catch (Exception e) {
					// The earlier lookup's location and tier must not be saved with this street.
					Toast.makeText(RegisterAddressActivity.this,
							"Η διεύθυνση δεν βρέθηκε. Ελέγξτε την οδό και δοκιμάστε ξανά.",
							Toast.LENGTH_LONG).show();
					txtElaxPoso.setText("");
					btnSaveAddress.setEnabled(false);
				}
			}
		});

		btnSaveAddress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new saveNewAddress().execute();
			}
		});

	}

	private class saveNewAddress extends AsyncTask<String, Void, Void> {

		/**
		 * Created with the activity as context, one per save click, because each click builds a
		 * new task.
		 */
		private final ProgressDialog dialog = new ProgressDialog(
				RegisterAddressActivity.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Αποθήκευση διέυθυνσης.");
			this.dialog.show();
			// Cancel is disabled so the user cannot leave the dialog while the upload runs.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Skips dismiss when the dialog is no longer showing.
			if (this.dialog.isShowing())
				this.dialog.dismiss();
		}

		@Override
		protected Void doInBackground(String... arg0) {

			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);

			// The form values are read here, in the worker, just before validation.
			TextView txtFilOnomasia = (TextView) findViewById(R.id.register_address_txtFilikiOnomasia);
			TextView txtOdos = (TextView) findViewById(R.id.register_address_txtOdos);
			TextView txtOrofos = (TextView) findViewById(R.id.register_address_txtOrofos);
			TextView txtMinParag = (TextView) findViewById(R.id.register_address_txtMinParag);
			TextView txtTilefwno = (TextView) findViewById(R.id.register_address_txtTilefwno);
			TextView txtKoudouni = (TextView) findViewById(R.id.register_address_txtOnomaKoudouni);
			TextView txtSxolia = (TextView) findViewById(R.id.register_address_txtSxolia);

			Models.Address newAdd = new Models.Address();

			newAdd.setFilikiOnomasia(txtFilOnomasia.getText().toString());
			newAdd.setOdos(txtOdos.getText().toString());
			newAdd.setOrofos(txtOrofos.getText().toString());
			newAdd.setElaxistiParaggelia(txtMinParag.getText().toString());
			newAdd.setTilefwno(txtTilefwno.getText().toString());
			newAdd.setOnomaKoudouni(txtKoudouni.getText().toString());
			newAdd.setProsthetaStoixeia(txtSxolia.getText().toString());
			newAdd.setLatitude(selectedLat);
			newAdd.setLongitude(selectedLon);

			// An empty message means every check passed.
			String errMsg = validateUserAddress(newAdd);
			if (errMsg.equalsIgnoreCase("")) {
				sendDataWS sendData = new sendDataWS();
				// Only a result above 0 counts as saved; 0 or a negative result shows a toast
				// instead.
				if (sendData.sendUserAddress(newUID, newAdd) > 0) {
					if (action == 0) {
						Intent myIntent = new Intent(RegisterAddressActivity.this,
								MainActivity.class);
						startActivity(myIntent);
					} else if (action == 1) {
						Intent myIntent = new Intent(RegisterAddressActivity.this,
								ChooseUserAddress.class);
						startActivity(myIntent);
					}

					// Runs after any successful save, whatever the action value, so the form
					// leaves the back stack.
					RegisterAddressActivity.this.finish();
				} else {
					// Toasts and dialogs need the UI thread, not this worker.
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(
							RegisterAddressActivity.this,
							"Η διεύθυνση που καταχωρήσατε υπάρχει ήδη!",
							Toast.LENGTH_LONG).show();
					}});
				}
			} else {
				runOnUiThread(new Runnable() { public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						RegisterAddressActivity.this);
				alertDialogBuilder.setTitle("Σφάλμα καταχώρησης!");
				alertDialogBuilder
						.setMessage(errMsg)
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Both buttons only close the dialog, leaving the form as
										// it was for correction.
										dialog.cancel();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
				}});
			}

			return null;
		}

	}

	/**
	 * Builds the error text by appending one entry for each empty field, so an empty result means
	 * valid. An empty minimum order, latitude or longitude adds only a newline: saving is still
	 * blocked, but the dialog shows no text for those fields. Example: an empty floor and phone
	 * give two lines.
	 */
	private static String validateUserAddress(Models.Address addr) {
		String msg = "";
		if (addr.getFilikiOnomasia().toString().equals("")) {
			msg = "Δέν έχετε εισάγει φιλική ονομασία διεύθυνσης! \n";
		}
		if (addr.getOdos().toString().equals("")) {
			msg += "Δέν έχετε εισάγει οδό! \n";
		}
		if (addr.getOrofos().toString().equals("")) {
			msg += "Δέν έχετε εισάγει όροφο! \n";
		}
		if (addr.getElaxistiParaggelia().toString().equals("")) {
			msg += "\n";
		}
		if (addr.getTilefwno().toString().equals("")) {
			msg += "Δέν έχετε εισάγει τηλέφωνο κατοικίας! \n";
		}
		if (addr.getOnomaKoudouni().toString().equals("")) {
			msg += "Δέν έχετε εισάγει όνομα στο κουδούνι! \n";
		}
		if (addr.getLatitude().toString().equals("")) {
			msg += "\n";
		}
		if (addr.getLongitude().toString().equals("")) {
			msg += "\n";
		}

		return msg;
	}

	// Returns a double value representing the approximate distance between the
	// supplied points in km
	public static double distFrom(double lat1, double lng1, double lat2,
			double lng2) {
		// Mean Earth radius, so the result is in km.
		double earthRadius = 6370.96; // in km
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		// Haversine term: the squared half-chord between the two points on a unit sphere.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Central angle in radians; times the radius gives the arc length. Example: two points 1°
		// of latitude apart on one meridian give about 111.2 km.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;

		return dist;
	}

	/**
	 * Maps a distance to a tier: km ≤ 2 gives "5", 2 < km < 4 gives "10", and 4 km or more gives
	 * "-1". Example: 3.5 gives "10", and exactly 4.0 gives "-1". The result is a string because
	 * the caller shows it in the form and parses it back.
	 */
	private static String getMinimumOrderAmount(double km) {

		int borders = 2;
		int borders_max = 4;
		int min_order_a = 5;
		int min_order_b = 10;

		int min = -1; // means too far away
		if (km <= borders) {
			min = min_order_a;
		} else if (km > borders && km < borders_max) {
			min = min_order_b;
		}

		return String.valueOf(min);
	}
}
