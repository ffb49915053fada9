/*
 * Shows the shop's main categories in a list and opens the right screen when one is tapped.
 * onCreate shows the cart's item count and sum from the shared application object and makes the
 * cart area open UserCart. It then starts getMainCategories, which fetches and parses the
 * categories on a background thread into lstMainCategories and builds m_adapter. onPostExecute
 * attaches that adapter and the click listener on the UI thread, so the list cannot be tapped
 * until the fetch finishes. onResume refreshes the cart display each time the screen comes back to
 * the front.
 */
package gr.zalveto.thraka;

import Models.MainCategory;

import Parsers.JSONParser;
import Parsers.getDataWS;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class mainCategory extends Activity {

	/**
	 * Filled by the background task and passed to the adapter, which keeps the same list object.
	 */
	ArrayList<MainCategory> lstMainCategories;
	/**
	 * Built off the UI thread in doInBackground and attached in onPostExecute; it stays null until
	 * the task has run.
	 */
	private MainCategoriesAdapter m_adapter;
	
	private OnItemClickListener categoryClicked = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			ListView listView = (ListView)findViewById(R.id.lstMainCategories);
			// getItemAtPosition on a ListView asks its adapter, so this resolves through
			// MainCategoriesAdapter.getItem(position).
			MainCategory category = (MainCategory) listView.getItemAtPosition(position);
			
			// The ID travels as text, e.g. 7 becomes "7", which is the form ProductsInCategory
			// receives under "mcID".
			String mcID = Integer.toString(category.getMCID());
			String name = category.getCategoryName();
			
			// Two category IDs open ChooseProsfora instead of a product list: 29 passes
			// eidosSelected 0 and 76 passes 1. Every other ID opens ProductsInCategory with its ID
			// and name.
			if(category.getMCID() == 29){
				Intent myIntent = new Intent(mainCategory.this, ChooseProsfora.class);
				myIntent.putExtra("eidosSelected", 0);
	        	startActivity(myIntent);
			}else if(category.getMCID() == 76){
				Intent myIntent = new Intent(mainCategory.this, ChooseProsfora.class);
				myIntent.putExtra("eidosSelected", 1);
	        	startActivity(myIntent);
			}else{
				Intent myIntent = new Intent(mainCategory.this, ProductsInCategory.class);
				myIntent.putExtra("mcID", mcID);
				myIntent.putExtra("name", name);
	        	startActivity(myIntent);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_category);
		
		try{
			// Cart state lives in the application object, so it is shared with other screens such
			// as UserCart.
			MyAppData my = (MyAppData) getApplicationContext();
			
			ImageView cartImg = (ImageView)findViewById(R.id.main_category_cartImage);
			if(my.getCartSize()>0){
				cartImg.setBackgroundResource(R.drawable.btn_cart_full);
				TextView txtCartNumbItems = (TextView)findViewById(R.id.cart_partial_txtNumbOfItemsInCart);
				txtCartNumbItems.setText(String.valueOf(my.getCartSize()));
			}else{
				cartImg.setBackgroundResource(R.drawable.btn_cart_empty);
			}
			TextView txtCartSum = (TextView)findViewById(R.id.main_category_cartSum);
			txtCartSum.setText(String.valueOf(my.getCartSum())+" € ");
			
			// Started inside the try, so a failure while setting up the cart views is printed and
			// skips the fetch, leaving the list empty.
			new getMainCategories().execute();
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// Set outside the try, so the cart still opens even when the block above failed.
		LinearLayout cartLayout = (LinearLayout) findViewById(R.id.main_category_cartlayout);
		cartLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(mainCategory.this, UserCart.class);
	        	startActivity(myIntent);
			}
		});
	}
	
	/**
	 * Runs after onCreate and again whenever the user returns, e.g. from UserCart, so cart changes
	 * made elsewhere show here. Unlike onCreate, an empty cart also resets the count text to "0"
	 * so a stale number does not remain.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		
		MyAppData my = (MyAppData) getApplicationContext();
		
		ImageView cartImg = (ImageView)findViewById(R.id.main_category_cartImage);
		if(my.getCartSize()>0){
			cartImg.setBackgroundResource(R.drawable.btn_cart_full);
			TextView txtCartNumbItems = (TextView)findViewById(R.id.cart_partial_txtNumbOfItemsInCart);
			txtCartNumbItems.setText(String.valueOf(my.getCartSize()));
		}else{
			cartImg.setBackgroundResource(R.drawable.btn_cart_empty);
			((TextView)findViewById(R.id.cart_partial_txtNumbOfItemsInCart)).setText("0");
		}
		TextView txtCartSum = (TextView)findViewById(R.id.main_category_cartSum);
		txtCartSum.setText(String.valueOf(my.getCartSum())+"€");
		
	}
	
	private class MainCategoriesAdapter extends ArrayAdapter<MainCategory>{

        /**
         * getCount and getView read this list directly rather than going through ArrayAdapter's
         * own storage.
         */
        private ArrayList<MainCategory> items;

        public MainCategoriesAdapter(Context context, int textViewResourceId, ArrayList<MainCategory> lstMainCategories) {
                super(context, textViewResourceId, lstMainCategories);
                this.items = lstMainCategories;
        }
        
        @Override
        public int getCount(){
        	return items.size();
        }
        
        @Override
        public MainCategory getItem(int i)
        {
                // getItem(-1) gives null and getItem(0) the first category; any other out-of-range
                // position throws from ArrayList.get.
                return i == -1 ? null : items.get(i);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Reuses a recycled row when the list offers one and inflates
                // main_category_lst_item only otherwise.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.main_category_lst_item, null);
                }
                MainCategory eggrafo = items.get(position);
                if (eggrafo != null) {
                	TextView txtName = (TextView)v.findViewById(R.id.lstc_txtCategoryName);
                    // The tag holds the category ID as text, e.g. "29".
                    txtName.setTag(String.valueOf(eggrafo.getMCID()));
                    txtName.setText(eggrafo.getCategoryName());
                }
                return v;
        }
	}
	
	private class getMainCategories extends AsyncTask<String, Void, Void> {

		/**
		 * Created with the activity as its context so it can be shown from onPreExecute on the UI
		 * thread.
		 */
		private final ProgressDialog dialog = new ProgressDialog(mainCategory.this);
		
		// Set when the categories could not be fetched or read.
		private boolean failed = false;
		
		// can use UI thread here
	    @Override
	    protected void onPreExecute() {
	        
	    	this.dialog.setMessage("Ανάκτηση κατηγοριών.");
	        this.dialog.show();
	        // Not cancelable, so the user cannot dismiss it before the task ends, which would make
	        // onPostExecute skip the list wiring.
	        this.dialog.setCanceledOnTouchOutside(false);
	        this.dialog.setCancelable(false);
	    }

	    @Override
	    protected void onPostExecute(final Void unused) {
	    	 // The list is wired up only while the dialog is still showing. If the fetch failed,
	    	 // the list stays empty and the connection error is shown.
	    	 if (dialog.isShowing()) {
	    		ListView lv = (ListView)findViewById(R.id.lstMainCategories);
		        lv.setAdapter(m_adapter);
		        lv.setOnItemClickListener(categoryClicked);
		        dialog.dismiss();
	         }
	    	 if (failed)
	    		 MyAppData.showConnectionError(mainCategory.this);
	    	 
	    }

	    @Override
	    protected Void doInBackground(final String... args) {
	       
	    	this.dialog.setCanceledOnTouchOutside(false);
	    	this.dialog.setCancelable(false);

	    	try{
	    	
	    		getDataWS dataWs = new getDataWS();
				
				// The network call runs here on the background thread, keeping the UI thread free
				// while the dialog shows.
				JSONObject res = dataWs.getMainCategories();
				// null when the shop cannot be reached or its answer cannot be read
				failed = res == null;
				lstMainCategories = new ArrayList<MainCategory>();
				// The parser's result becomes lstMainCategories and backs the adapter built next.
				lstMainCategories = JSONParser.parseMainCategories(res);
		
				m_adapter = new MainCategoriesAdapter(mainCategory.this, R.layout.main_category_lst_item, lstMainCategories);
				
	    	}catch(Exception ex){
	    		ex.printStackTrace();		
	    		// Any exception, parsing included, marks the fetch as failed so that onPostExecute
	    		// shows the connection error rather than leaving a silent empty list.
	    		failed = true;
	    	}
	    	
	    	return null;

	    }
	}
	
}
