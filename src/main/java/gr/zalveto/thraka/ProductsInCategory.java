/*
 * Lists the products of one category, whose id and name come from the launching intent, under a
 * header with the cart's item count and sum taken from the application object. onCreate fills the
 * header and starts a background task that fetches the products from a web service, parses them
 * and builds the adapter. The task's onPostExecute then attaches that adapter and the row-click
 * listener to the list on the UI thread. A tapped row opens one of several detail screens chosen
 * by the category id, and onResume redraws the cart header each time the screen comes back.
 */
package gr.zalveto.thraka;

import Models.Products;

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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProductsInCategory extends Activity{

	private ProductsAdapter m_adapter;
	ArrayList<Products> lstProducts;
	/**
	 * Category id, -1 until onCreate parses it from the "mcID" extra. The same value picks the web
	 * service call, the price format in each row and the detail screen a tap opens.
	 */
	int mcID = -1;
	String name = "";
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.products_in_main_category);
		
		//get passed data
		Intent myIntent = getIntent();
		// The extra must be a decimal string such as "14". A missing or non-numeric value makes
		// Integer.valueOf throw NumberFormatException out of onCreate.
		mcID = Integer.valueOf(myIntent.getStringExtra("mcID"));
		name = myIntent.getStringExtra("name");
		
		//Set Cart Data
		TextView txtCartSum = (TextView)findViewById(R.id.main_category_cartSum);
		TextView txtCatTitle = (TextView)findViewById(R.id.products_in_category_txtCatTitle);
		ImageView goBack = (ImageView)findViewById(R.id.products_in_category_back);
		
		// If the application object cannot be cast to MyAppData, the exception is caught here. In
		// that case the product fetch below is never started and the list stays empty.
		try{
			MyAppData my = (MyAppData)getApplicationContext();
		
			//Update cart info
			ImageView cartImg = (ImageView)findViewById(R.id.main_category_cartImage);
			// The item count is only written here when the cart is non-empty; onResume, which
			// follows, writes 0 for an empty cart.
			if(my.getCartSize()>0){
				//Cart has items
				cartImg.setBackgroundResource(R.drawable.btn_cart_full);
				TextView txtCartNumbItems = (TextView)findViewById(R.id.cart_partial_txtNumbOfItemsInCart);
				txtCartNumbItems.setText(String.valueOf(my.getCartSize()));
			}else{
				//Cart is empty
				cartImg.setBackgroundResource(R.drawable.btn_cart_empty);
			}
			// Besides the count, onResume also rewrites this sum, since it runs after onCreate.
			txtCartSum.setText(String.valueOf(my.getCartSum())+" € ");
			txtCatTitle.setText(name);
			
			//Get products in category
			new getProducts().execute();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//Events
		LinearLayout cartLayout = (LinearLayout)findViewById(R.id.main_category_cartlayout);
		// The cart screen can change the cart; onResume redraws the header when this screen
		// returns.
		cartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Launch cart
				Intent myIntent = new Intent(ProductsInCategory.this,UserCart.class);
				startActivity(myIntent);
			}
		});
		
		// The title and the back image both just close this screen, returning to whatever started
		// it.
		txtCatTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * Runs after onCreate on first start and again on each return, so the header follows any cart
	 * change. Unlike onCreate, an empty cart also resets the count text to "0" here.
	 */
	@Override
    protected void onResume() {
    	super.onResume();
    	//Update cart info
    	MyAppData my = (MyAppData)getApplicationContext();
    	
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

	//Event to check whenever Product is selected
	private AdapterView.OnItemClickListener productSelected = new AdapterView.OnItemClickListener(){
		// arg2 is the tapped position, and the product is read back through the list view's
		// adapter. Each category id appears in only one of the groups below, so at most one detail
		// screen starts; an id in no group makes the tap do nothing.
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			
			ListView listView = (ListView)findViewById(R.id.lstProductsInCategory);
			Products product = (Products)listView.getItemAtPosition(arg2);

			//Check for Product Type Clicked
			//Very-Simple Products
			if(mcID == 23 || mcID == 11 || mcID == 28 || mcID == 27 || mcID == 25 || mcID == 24 || mcID == 20 || 
					mcID == 13|| mcID == 67|| mcID == 74|| mcID == 77|| mcID == 72 || mcID == 67 || mcID == 71){
				Intent myIntent = new Intent(ProductsInCategory.this, ProductDetailSimple.class);
				myIntent.putExtra("selectedProduct", product);
				startActivity(myIntent);
			}
			//Medium-Simple Products
			if(mcID == 43 || mcID == 22 || mcID == 32 ){
				Intent myIntent = new Intent(ProductsInCategory.this, ProductDetailMedium.class);
				myIntent.putExtra("selectedProduct", product);
				startActivity(myIntent);	
			}
			//Large-Simple Products
			if(mcID == 16 || mcID == 42){
				Intent myIntent = new Intent(ProductsInCategory.this, ProductDetailLarge.class);
				myIntent.putExtra("selectedProduct", product);
				startActivity(myIntent);
			}
			
			//Pitta
			if(mcID == 31 || mcID == 17){
				Intent myIntent = new Intent(ProductsInCategory.this, ProductDetailPites.class);
				myIntent.putExtra("selectedProduct", product);
				startActivity(myIntent);
			}
			
			//Pizza
			if(mcID == 14){
				Intent myIntent = new Intent(ProductsInCategory.this, ProductDetailPizza.class);
				myIntent.putExtra("selectedProduct", product);
				startActivity(myIntent);
			}
			
		}
	};
	
	//Products Adapter
	private class ProductsAdapter extends ArrayAdapter<Products> {

        private ArrayList<Products> items;

        /**
         * Keeps the same list it hands to ArrayAdapter, and getCount and getItem read that list
         * directly.
         */
        public ProductsAdapter(Context context, int textViewResourceId, ArrayList<Products> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public int getCount(){
            return items.size();
        }
        
        @Override
        public Products getItem(int position){
            // Position -1 yields null instead of an index exception.
            return (-1 == position) ? null : items.get(position);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row view is reused; a new one is inflated only when none is given.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.products_lst_item, null);
                }
                Products eggrafo = items.get(position);
                if (eggrafo != null) {
                        TextView name = (TextView) v.findViewById(R.id.lstp_txtProductName);
                        TextView descr = (TextView) v.findViewById(R.id.lstp_txtProductDescr);
                        TextView price = (TextView)v.findViewById(R.id.lstp_txtProductPrice);
                       
                        // The tag carries the product id as a string, e.g. id 305 becomes "305".
                        name.setTag(String.valueOf(eggrafo.getPID()));
                        name.setText(eggrafo.getTitle());
                        descr.setText(eggrafo.getDescr());
                        
                        //Δεν έχουν τιμή τα επιλεγμένα 
                        if(mcID == 27 || mcID == 28 || mcID == 67 || mcID == 71){
                        	price.setText("");
                        }else{
                            price.setText(eggrafo.getPrice()+"€");	
                        }
                        
                        //Pizza πολλαπλό κόστος
                       if(mcID == 14){
                    	   price.setText(eggrafo.getPrice()+"€ | " + eggrafo.getPrice2()+"€");
                       }
                }
                return v;
        }
	}
	
    //Async Task to get Products
	private class getProducts extends AsyncTask<String, Void, Void>{

		private final ProgressDialog dialog = new ProgressDialog(ProductsInCategory.this);
		
		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Ανάκτηση προϊόντων.");
		    this.dialog.show();
		    this.dialog.setCanceledOnTouchOutside(false);
		    this.dialog.setCancelable(false);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The dialog cannot be cancelled, so it is normally still showing here. If the fetch
			// threw before the adapter was built, m_adapter is still null and the list shows
			// nothing.
			if(dialog.isShowing()){
		    	
		    	//Connect products to adapter
		    	ListView lv = (ListView)findViewById(R.id.lstProductsInCategory);
		    	lv.setAdapter(m_adapter);
		    	lv.setOnItemClickListener(productSelected);
		    	
		    	//Close Progress Dialog
		    	dialog.dismiss();
			}		      
		}
		
		@Override
		protected Void doInBackground(String... params) {
			
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			
			try {
				getDataWS gd = new getDataWS();
				// A fresh list is made on each fetch, so rows from an earlier run are not kept.
				lstProducts = new ArrayList<Products>();
				
				JSONObject jObj;
				// Categories 27 and 28 use a second service call with its own parser; both build
				// the same Products list.
				if(mcID == 27 || mcID == 28){
					//Call the alternate WebService
					jObj =  gd.getProductsInCategory2(mcID);
					lstProducts = JSONParser.parseProductsInCategory2(jObj);
				}else{
					//Call with normal WebService
					jObj =  gd.getProductsInCategory(mcID);
					lstProducts = JSONParser.parseProductsInCategory(jObj);
				}
				
				//Create Adapter
				m_adapter = new ProductsAdapter(ProductsInCategory.this, R.layout.products_lst_item,lstProducts);
			} catch (Exception e) {
			    	e.printStackTrace();
		    }
			return null;
		}
	}
}
