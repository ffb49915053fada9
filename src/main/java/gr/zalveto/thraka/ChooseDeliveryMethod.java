/*
 * Lets the user pick how the order is received, then moves on to mainCategory. Each button stores
 * its choice in MyAppData: 1 for the take-away button, 0 for the delivery button. CheckoutOrder
 * later reads this value and hides the address section when it is 1.
 */
package gr.zalveto.thraka;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

public class ChooseDeliveryMethod extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_delivery_method);

		final ImageButton takeAway = (ImageButton) findViewById(R.id.btnTakeAway);
		takeAway.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyAppData.setDeliveryMethod(1);
				Intent intent = new Intent(ChooseDeliveryMethod.this, mainCategory.class);        
				// This activity is not finished here, so going back from mainCategory returns to
				// this choice.
				startActivity(intent);
			}
		});
		final ImageButton delivery = (ImageButton) findViewById(R.id.btnDelivery);
		delivery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyAppData.setDeliveryMethod(0);
				Intent intent = new Intent(ChooseDeliveryMethod.this, mainCategory.class);        
				startActivity(intent);
			}
		});

	}
}
