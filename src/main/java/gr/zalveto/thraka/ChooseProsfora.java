/*
 * Shows the offers for one kind of product and opens ProsforaDetailActivity for the offer tapped.
 * The kind comes from the eidosSelected extra: 0, also used when the extra is missing, shows the
 * pizza block with four buttons, and 1 shows the single meToKilo block. Every offer button shares
 * the selectProsfora listener, which turns the button's tag into an index passed on as the
 * prosforaSelected extra. onResume repeats the setup from onCreate, so on first start it runs
 * twice with the same result.
 */
package gr.zalveto.thraka;

import Models.Prosfora;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ChooseProsfora extends Activity{
	int eidosSelected = -1;	
	ArrayList<Prosfora> lstProsfora =  new ArrayList<Prosfora>();

	/**
	 * Shared by the back image; finishing returns to whichever screen started this one.
	 */
	final View.OnClickListener backButton = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();			
		}
	};
	
	final View.OnClickListener selectProsfora = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tags are matched ignoring case: pizza1 to pizza4 give 0 to 3, and meToKilo1 gives 4.
			// Any other tag leaves -1, which is still sent to the detail screen.
			int prosforaSelected = -1;
			final String prosf = v.getTag().toString();
			if(prosf.equalsIgnoreCase("pizza1")){
				prosforaSelected = 0;
			}
			if(prosf.equalsIgnoreCase("pizza2")){
				prosforaSelected = 1;
			}
			if(prosf.equalsIgnoreCase("pizza3")){
				prosforaSelected = 2;
			}
			if(prosf.equalsIgnoreCase("pizza4")){
				prosforaSelected = 3;
			}
			if(prosf.equalsIgnoreCase("meToKilo1")){
				prosforaSelected = 4;
			}
	    	// The chosen index travels as an int extra named prosforaSelected; the detail activity
	    	// reads it from there.
	    	Intent myIntent = new Intent(ChooseProsfora.this,
	        		ProsforaDetailActivity.class);		
	    	myIntent.putExtra("prosforaSelected", prosforaSelected);
	    	ChooseProsfora.this.startActivity(myIntent);
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_prosfora);
		// A missing extra falls back to 0, which selects the pizza block.
		eidosSelected = getIntent().getIntExtra("eidosSelected", 0);
		final ImageView backBtn  = (ImageView) findViewById(R.id.choose_prosfora_back);
		final ImageButton pizza1 = (ImageButton) findViewById(R.id.choose_prosfora_pizza1);
		final ImageButton pizza2 = (ImageButton) findViewById(R.id.choose_prosfora_pizza2);
		final ImageButton pizza3 = (ImageButton) findViewById(R.id.choose_prosfora_pizza3);
		final ImageButton pizza4 = (ImageButton) findViewById(R.id.choose_prosfora_pizza4);
		final ImageButton meToKilo1 = (ImageButton) findViewById(R.id.choose_prosfora_metokilo1);


		// Only the buttons of the visible block get the listener. For any value other than 0 or 1,
		// neither block's visibility is changed and only the back button responds.
		if(eidosSelected == 0){
			LinearLayout pizzaLayout = (LinearLayout) findViewById(R.id.choose_prosfora_pizza);
			pizzaLayout.setVisibility(View.VISIBLE);
			LinearLayout meToKiloLayout = (LinearLayout) findViewById(R.id.choose_prosfora_metokilo);
			meToKiloLayout.setVisibility(View.GONE);
			pizza1.setOnClickListener(selectProsfora);
			pizza2.setOnClickListener(selectProsfora);
			pizza3.setOnClickListener(selectProsfora);
			pizza4.setOnClickListener(selectProsfora);
		}else if(eidosSelected == 1){
			LinearLayout meToKiloLayout = (LinearLayout) findViewById(R.id.choose_prosfora_metokilo);
			meToKiloLayout.setVisibility(View.VISIBLE);
			LinearLayout pizzaLayout = (LinearLayout) findViewById(R.id.choose_prosfora_pizza);
			pizzaLayout.setVisibility(View.GONE);
			meToKilo1.setOnClickListener(selectProsfora);
		}
		backBtn.setOnClickListener(backButton);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads getIntent() and redoes the same setup, so views and listeners end up as
		// onCreate left them unless the activity's intent has been replaced.
		eidosSelected = getIntent().getIntExtra("eidosSelected", 0);
		final ImageView backBtn  = (ImageView) findViewById(R.id.choose_prosfora_back);
		final ImageButton pizza1 = (ImageButton) findViewById(R.id.choose_prosfora_pizza1);
		final ImageButton pizza2 = (ImageButton) findViewById(R.id.choose_prosfora_pizza2);
		final ImageButton pizza3 = (ImageButton) findViewById(R.id.choose_prosfora_pizza3);
		final ImageButton pizza4 = (ImageButton) findViewById(R.id.choose_prosfora_pizza4);
		final ImageButton meToKilo1 = (ImageButton) findViewById(R.id.choose_prosfora_metokilo1);


		if(eidosSelected == 0){
			LinearLayout pizzaLayout = (LinearLayout) findViewById(R.id.choose_prosfora_pizza);
			pizzaLayout.setVisibility(View.VISIBLE);
			LinearLayout meToKiloLayout = (LinearLayout) findViewById(R.id.choose_prosfora_metokilo);
			meToKiloLayout.setVisibility(View.GONE);
			pizza1.setOnClickListener(selectProsfora);
			pizza2.setOnClickListener(selectProsfora);
			pizza3.setOnClickListener(selectProsfora);
			pizza4.setOnClickListener(selectProsfora);
		}else if(eidosSelected == 1){
			LinearLayout meToKiloLayout = (LinearLayout) findViewById(R.id.choose_prosfora_metokilo);
			meToKiloLayout.setVisibility(View.VISIBLE);
			LinearLayout pizzaLayout = (LinearLayout) findViewById(R.id.choose_prosfora_pizza);
			pizzaLayout.setVisibility(View.GONE);
			meToKilo1.setOnClickListener(selectProsfora);
		}
		backBtn.setOnClickListener(backButton);
	}
}
