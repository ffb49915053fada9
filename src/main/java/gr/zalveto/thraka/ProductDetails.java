package gr.zalveto.thraka;

import Models.Extra;
import Models.Products;
import Models.Uliko;

import Parsers.JSONParser;
import Parsers.getDataWS;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows one product passed in the "selectedProduct" extra and, once the background fetch ends,
 * adds a check box for each of its ulika and extras.
 */
public class ProductDetails extends Activity{

	Products selProduct = new Products();
	ArrayList<Uliko> lstProductUlika = new ArrayList<Uliko>(); 
	ArrayList<Extra> lstProductExtras =  new ArrayList<Extra>();
	
	protected void onCreate(Bundle savedInstanceState){
	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_details);
	
		//Get Extra data passed
		Intent myIntent = getIntent();
		// The caller must put a Products under "selectedProduct". The text fields below read it at
		// once, so a missing extra stops onCreate at getTitle.
		selProduct = (Products)myIntent.getSerializableExtra("selectedProduct");
		
		setTitle("Προσθήκη στο καλάθι");
		
		TextView txtProdTitle = (TextView)findViewById(R.id.prodDetail_txtProductTitle);
		TextView txtProdPrice = (TextView)findViewById(R.id.prodDetail_txtProductPrice);
		TextView txtProdDescr = (TextView)findViewById(R.id.prodDetail_txtProductDescr);
		
		txtProdTitle.setText(selProduct.getTitle());
		txtProdPrice.setText(selProduct.getPrice());
		txtProdDescr.setText(selProduct.getDescr());
		
		// Ulika and extras are fetched off the UI thread. The check boxes are only added in
		// onPostExecute.
		new getProductDetails().execute();
	}
	
	private void createSaladUI(){
		LinearLayout layoutUlika = (LinearLayout)findViewById(R.id.prodDetail_linearUlika);
		LinearLayout layoutExtra = (LinearLayout)findViewById(R.id.prodDetail_linearExtra);
		
		//Add Ulika items
		for (Uliko ul : lstProductUlika){
			CheckBox cb = new CheckBox(this);
			cb.setText(ul.getName());
			cb.setTag(ul.getName());
			layoutUlika.addView(cb);
		}
		//Add Extra Items
		for (Extra ex : lstProductExtras){
			CheckBox cb = new CheckBox(this);
			// Extra boxes get the extra ID both as view id and as a string tag, while ulika boxes
			// are tagged by name. Lookups on these boxes must use the same keys.
			cb.setId(ex.getID());
			cb.setText(ex.getName());
			cb.setTag(String.valueOf(ex.getID()));
			layoutExtra.addView(cb);
		}
	}
	
	private void createPizzaUI(){
		
	}
	
	//Async Task to get the product's ulika and extras
	private class getProductDetails extends AsyncTask<String, Void, Bitmap>{
		
		private final ProgressDialog dialog = new ProgressDialog(ProductDetails.this);
		// Set when the request could not reach or read the shop.
		private boolean failed = false;

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Ανάκτηση υλικών.");
			// Back must not dismiss it, or the check boxes are never built.
			this.dialog.setCancelable(false);
		    this.dialog.show();
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Without the options the screen is of no use.
			if(failed){
				dialog.dismiss();
				MyAppData.showConnectionError(ProductDetails.this);
				finish();
				return;
			}
			if(dialog.isShowing()){
				//What to do after download
				if(selProduct.getCID() == 16){
					//Salad
					createSaladUI();
				}
				
				// Tested separately from the CID 16 check. A CID matching neither adds no boxes,
				// even when the lists were parsed.
				if(selProduct.getCID() == 14){
					//Pizza
					createPizzaUI();
				}
				
				
				//Close Progress Dialog
				dialog.dismiss();
			}	
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			
			getDataWS gd = new getDataWS();
			try {
				// Only the first element of the returned array is used. Both lists are parsed from
				// this one object.
				JSONObject jObj =  gd.getProductDetails(selProduct.getCID(), selProduct.getPID()).getJSONObject(0);
				
				//Parse JSON and Parse Ulika and Extra
				lstProductUlika = JSONParser.parseUlikaInProduct(jObj.toString());
				lstProductExtras = JSONParser.parseExtraInProduct(jObj.toString());
				
			} catch (Exception e) {
				// A failed request (null) or an answer that cannot be read.
				e.printStackTrace();
				failed = true;
			}
			// Stays null. The Bitmap result only marks completion and onPostExecute does not read
			// it.
			return null;
		}
	}
}
