/*
 * Shows the order confirmation: the order number from the intent, a delivery or pickup message
 * chosen by MyAppData.getDeliveryMethod, and the cart sum and bonus points read from MyAppData.
 * Back is ignored, so the user leaves through the close button, which opens MainActivity, or
 * through the website button.
 */
package gr.zalveto.thraka;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public class CompleteOrder extends Activity 
{
	MyAppData my = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.complete_order);
		
		// Falls back to 0 when the launching intent carries no newOrderID extra.
		int newOrderID = getIntent().getIntExtra("newOrderID", 0);
		my = (MyAppData) getApplicationContext();
		
		TextView txtNewOrderID = (TextView) findViewById(R.id.completeOrder_txtNewOrderID);
		// Only method 0 (delivery to the user's address) and method 1 (pickup from the shop) set a
		// message; any other value leaves the layout's own text.
		if(MyAppData.getDeliveryMethod() == 0) {
			txtNewOrderID.setText("Η παραγγελία με αριθμό " + String.valueOf(newOrderID) + " θα παραδωθεί στη διεύθυνσή σας. Ευχαριστούμε για την προτίμησή σας.");
		}
		else if(MyAppData.getDeliveryMethod() == 1) {
			txtNewOrderID.setText("Την παραγγελία με αριθμό " + String.valueOf(newOrderID) + " θα την παραλάβετε από το κατάστημα μας. Ευχαριστούμε για την προτίμησή σας.");	
		}
		
		TextView txtOrderSum = (TextView) findViewById(R.id.completeOrder_txtOrderSum);
		TextView txtOrderBonus = (TextView) findViewById(R.id.completeOrder_txtOrderBonus);
		
		// Read from the application object, so a cart sum of 12.5 is shown as "12.5€".
		txtOrderSum.setText("Σύνολο παραγγελίας: " + String.valueOf(my.getCartSum())  + "€");
		txtOrderBonus.setText("Σύνολο πόντων: " + String.valueOf(my.getCartBonus()));
		my = null;
		
		ImageButton imgCloseApp = (ImageButton) findViewById(R.id.complete_order_closeApp);
		imgCloseApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Finishing first and then starting MainActivity keeps this screen off the back
				// stack.
				finish();
				Intent intent = new Intent(CompleteOrder.this, MainActivity.class);
				startActivity(intent);
				
			}
		});
		
		ImageButton ourSite = (ImageButton) findViewById(R.id.complete_order_chromeweb);
		ourSite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the site in whichever app handles ACTION_VIEW for web addresses.
				Uri uri = Uri.parse("http://www.webstudio.example");
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * The empty body ignores the Back key on this screen.
	 */
	@Override
	public void onBackPressed() {
	    
	}
}
