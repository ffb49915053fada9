/*
 * Shows one product, either new or an item already in the cart, and lets the user set a quantity,
 * comments and which ingredients to leave out, then writes a CartItem to the application's cart.
 * onCreate fills the text views and starts getProductDetails, which loads the product's
 * ingredients in the background. Its onPostExecute turns them into ulika_check and selected and
 * opens the choice dialog from launchSelect, which can lead to launchAddUlika, whose OK stores the
 * unticked names in ulika_selected_checkout. The add button reads that field and apola, then
 * either adds a new cart entry or replaces the one at selectedCartIndex, and closes the screen.
 */
package gr.zalveto.thraka;

import Models.CartItem;
import Models.Extra;
import Models.Products;
import Models.Uliko;

import Parsers.JSONParser;
import Parsers.getDataWS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailMedium extends Activity{

	/**
	 * Both are overwritten in onCreate by the intent extras; whichever one is non-null decides
	 * whether the screen adds a new item or edits a cart item.
	 */
	CartItem selCartItem = new CartItem();
	Products selProduct = new Products();
	
	/**
	 * Ingredients of the product, replaced by getProductDetails on its background thread; it may
	 * hold null entries, which both loops over it skip.
	 */
	ArrayList<Uliko> lstUlika = new ArrayList<Uliko>();
	ArrayList<Extra> lstExtras = new ArrayList<Extra>();
	/**
	 * Stays null until launchAddUlika first runs and serves only as a flag that selected has been
	 * set up there, so later openings of the checklist keep the user's earlier ticks.
	 */
	ArrayList<String> lstSelectedUlika = null;
	/**
	 * One flag per non-null ingredient, true when ticked, kept at the same indices as ulika_check.
	 */
	boolean[] selected = null;
	/**
	 * Comma-separated names of the ingredients the user left unticked; null means nothing is left
	 * out.
	 */
	String ulika_selected_checkout = null;
	String[] ulika_check = null;
	/**
	 * True for all ingredients; it is stored in the cart item as 0, and false as 1.
	 */
	boolean apola = true;
	/**
	 * Position of the edited item in the cart, or -1 when the intent carries no such extra.
	 */
	int selectedCartIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.pd_medium_layout);
		
		// A caller passes either selectedProduct for a new item, or selectedCartItem together with
		// selectedCartIndex to edit an existing one.
		Intent myIntent = getIntent();
		selProduct = (Products)myIntent.getSerializableExtra("selectedProduct");
		selCartItem = (CartItem)myIntent.getSerializableExtra("selectedCartItem");
		selectedCartIndex = myIntent.getIntExtra("selectedCartIndex", -1);
		
		// Both branches start getProductDetails, so the choice dialog opens by itself once loading
		// finishes, with no click needed.
		if(selProduct != null)
			populateDefaultData(selProduct);
		else if(selCartItem != null)
			populateCartItemData(selCartItem);
		
		ImageButton addQnty = (ImageButton)findViewById(R.id.pd_medium_imgPlusQnty);
		ImageButton minusQnty = (ImageButton)findViewById(R.id.pd_medium_imgMinusQnty);
		ImageButton addToCart = (ImageButton)findViewById(R.id.pd_medium_btnAddToCart);
		TextView txtType = (TextView)findViewById(R.id.pd_medium_txtTypeSelected);
		TextView txtUlika = (TextView)findViewById(R.id.pd_medium_txtUlikaSelected);
		
		addQnty.setOnClickListener(addProductQuantity);
	    minusQnty.setOnClickListener(minusProductQuantity);
	    addToCart.setOnClickListener(addProductToCart);
	    txtType.setOnClickListener(selectTypeListener);
	    txtUlika.setOnClickListener(selectUlikaListener);
	    
	    ImageView goBack = (ImageView)findViewById(R.id.pd_medium_back);
	    goBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private OnClickListener selectTypeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			launchSelect();
		}	
	};
	
	private OnClickListener selectUlikaListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			launchAddUlika();
		}	
	}; 
	
	/**
	 * Shows a checklist of ulika_check; ticks are written into selected as they change, and OK
	 * turns the unticked ones into ulika_selected_checkout.
	 */
	public void launchAddUlika()
	{
		int i=0;
		
		// ulika_check is only filled by getProductDetails.onPostExecute, so this dialog relies on
		// that task having finished.
		final String[] items = ulika_check;
		
		if(lstSelectedUlika == null)
		{
			// The first time, every ingredient starts ticked, so nothing is excluded until the
			// user unticks something.
			selected = new boolean[ulika_check.length];
			
			lstSelectedUlika = new ArrayList<String>();
			
			for(i=0;i<selected.length;i++)
			{
				selected[i] = true;
			}
		}
		
		Builder ab = new AlertDialog.Builder(this);
		
		ab.setTitle("Επιλέξτε υλικά")
		.setMultiChoiceItems(items, selected, new DialogInterface.OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) 
			{
				// Because selected is written on each tap, pressing CANCEL afterwards does not
				// undo ticks changed in the dialog.
				if(isChecked) //If the element is selected
				{
					selected[which] = true;
				}
				else //If the element is not selected
					selected[which] = false;
				
			}
		})
		.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{	
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				String ulika = "";
				int i = 0;
				TextView txtUlika = (TextView)findViewById(R.id.pd_medium_txtUlikaSelected);
				// Collect the names of the unchecked ingredients
				for(Uliko u: lstUlika)
				{
					if(u != null)
					{
						if(selected[i]==false)
						{
							ulika += u.getName().toString()+",";
						}
						i++;
					}
				}
				
				// Drops the trailing comma, so "onion,tomato," becomes "onion,tomato"; when all
				// are ticked the empty string stays and the label is cleared.
				if(ulika.length() > 0)
					ulika = ulika.substring(0, ulika.length() - 1);
				ulika_selected_checkout = ulika;
				txtUlika.setText(ulika);
			}
		})
		.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				// User cancelled the dialog
			}
		});
		ab.create();
		ab.show();
	}
	
	/**
	 * Asks whether the item keeps all ingredients or a chosen subset; it opens after loading and
	 * again from the type label.
	 */
	public void launchSelect()
	{
		final String[] items_select = { "Απ'όλα", "Επιλογή υλικών"};
		// The dialog opens on the current choice, so OK without a tap keeps what it shows.
		int selectedOption = apola ? 0 : 1;
		
		Builder ab_select = new AlertDialog.Builder(this);
		
		ab_select.setTitle("Επιλογή")
		.setSingleChoiceItems(items_select, selectedOption, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Index 1 is "Επιλογή υλικών"; any other index means all ingredients. If OK is
				// pressed without tapping an item, apola keeps its previous value, the one shown.
				if(which == 1)
					 apola = false;
				else 
					apola = true;
			}
		})
		.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				// On the all-ingredients path earlier exclusions are cleared, but selected keeps
				// its ticks for a later reopening of the checklist.
				if(apola)
				{	
					TextView txtType = (TextView)findViewById(R.id.pd_medium_txtTypeSelected);
					TextView txtUlikaSelected = (TextView)findViewById(R.id.pd_medium_txtUlikaSelected);
					
					apola = true;
					// No ingredient is left out any more.
					ulika_selected_checkout = null;
					
					txtType.setText("Απ'όλα");
					txtUlikaSelected.setText("Όλα τα υλικά");
				}
				else
				{
					// The checklist opens on top of this dialog; apola and the label are set right
					// away, before the user answers the checklist.
					launchAddUlika();
					
					apola = false;
					TextView txtType = (TextView)findViewById(R.id.pd_medium_txtTypeSelected);
					txtType.setText("Επιλογή υλικών");
				}
			}
		})
		.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				// Cancelling this dialog closes the whole screen without touching the cart.
				finish();
				// User cancelled the dialog
			}
		});
		ab_select.create();
		ab_select.show();
	}
	
	private OnClickListener addProductQuantity = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			TextView qnty = (TextView)findViewById(R.id.pd_medium_txtQuantity);
			// The quantity is kept only in the text view and is parsed again on each click.
			int quant = Integer.valueOf(qnty.getText().toString());
			qnty.setText(String.valueOf(quant + 1));
		}	
	};
	
	private OnClickListener minusProductQuantity = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			TextView qnty = (TextView)findViewById(R.id.pd_medium_txtQuantity);
			int quant = Integer.valueOf(qnty.getText().toString());
			// Clamps at zero; adding to the cart then refuses a zero quantity.
			if(quant > 0)
				quant -= 1;
			else
				quant = 0;
			qnty.setText(String.valueOf(quant));
		}	
	};
	
	private void populateDefaultData(Products prod)
	{
		TextView txtProdTitle = (TextView)findViewById(R.id.pd_medium_txtProductTitle);
		TextView txtProdPrice = (TextView)findViewById(R.id.pd_medium_txtProductPrice);
		TextView txtProdDescr = (TextView)findViewById(R.id.pd_medium_txtProductDescr);
		
		txtProdTitle.setText(prod.getTitle().toString());
		txtProdPrice.setText(prod.getPrice().toString() + "€");
		txtProdDescr.setText(prod.getDescr().toString());
		
		new getProductDetails().execute();
	}
	
	private void populateCartItemData(CartItem ci)
	{
		TextView txtProdTitle = (TextView)findViewById(R.id.pd_medium_txtProductTitle);
		TextView txtProdPrice = (TextView)findViewById(R.id.pd_medium_txtProductPrice);
		TextView txtProdDescr = (TextView)findViewById(R.id.pd_medium_txtProductDescr);
		TextView txtComments =  (TextView)findViewById(R.id.pd_medium_txtComments);
		
		txtProdTitle.setText(ci.getProduct().getTitle().toString());
		txtProdPrice.setText(ci.getProduct().getPrice().toString() + "€");
		txtProdDescr.setText(ci.getProduct().getDescr().toString());
		txtComments.setText(ci.getComments());
		
		// getApoOla 0 means all ingredients, matching how addProductToCart stores apola; the field
		// apola itself is not set here and keeps its value.
		TextView txtType = (TextView)findViewById(R.id.pd_medium_txtTypeSelected);
		if(ci.getApoOla() == 0) txtType.setText("Απ'όλα");
		else txtType.setText("Επιλογή υλικών");
				
		new getProductDetails().execute();
	}
	
	private OnClickListener addProductToCart = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			TextView qnty = (TextView)findViewById(R.id.pd_medium_txtQuantity);
			TextView txtComments =  (TextView)findViewById(R.id.pd_medium_txtComments);
			
			// Only a positive quantity builds a cart item; zero shows the error toast and leaves
			// the screen open.
			if(Integer.valueOf(qnty.getText().toString()) > 0)
			{
				CartItem ci = new CartItem();
				String finalPrice = "0.00";
				String finalBonus = "0";
				
				// selProduct is checked first, as in onCreate, so a new product takes precedence
				// if both extras were sent.
				if(selProduct != null)
				{
					float price = Float.parseFloat(selProduct.getPrice());
					int bonus = selProduct.getBonus();
					int qn = Integer.valueOf(qnty.getText().toString());
					
					// Three items at price "2.50" give "7.5"; String.valueOf does not pad to two
					// decimals. Rounding to cents drops float noise, so 3 × "2.10" gives "6.3", not
					// "6.2999997". Bonus 10 each gives "30".
					finalPrice = String.valueOf(Math.round(qn * price * 100) / 100f);
					finalBonus = String.valueOf(qn * bonus);
					
					//Populate the Cart Item
					ci.setItemID(selProduct.getPID());
					ci.setComments(txtComments.getText().toString());
					ci.setQuantity(Integer.valueOf(qnty.getText().toString()));
					ci.setProduct(selProduct);
					ci.setUlikaSelected(ulika_selected_checkout);
					ci.setFinalPrice(finalPrice);
					ci.setFinalBonus(finalBonus);
					
					if(apola) ci.setApoOla(0);
					else ci.setApoOla(1);
					
					// The application object is cast to MyAppData, which holds the cart.
					MyAppData my = (MyAppData)getApplicationContext();
					//Add the new item to the cart
					my.addItemToCart(ci);
				}
				else if (selCartItem != null)
				{
					float price = Float.parseFloat(selCartItem.getProduct().getPrice());
					int bonus = selCartItem.getProduct().getBonus();
					int qn = Integer.valueOf(qnty.getText().toString());
					
					// Same rounding to cents as in the new-product branch.
					finalPrice = String.valueOf(Math.round(qn * price * 100) / 100f);
					finalBonus = String.valueOf(qn * bonus);
					
					ci.setItemID(selCartItem.getProduct().getPID());
					ci.setComments(txtComments.getText().toString());
					ci.setQuantity(Integer.valueOf(qnty.getText().toString()));
					ci.setProduct(selCartItem.getProduct());
					ci.setUlikaSelected(ulika_selected_checkout);
					ci.setFinalPrice(finalPrice);
					ci.setFinalBonus(finalBonus);
					
					if(apola) ci.setApoOla(0);
					else ci.setApoOla(1);
					
					MyAppData my = (MyAppData)getApplicationContext();
					// Replaces the edited item at the index the cart passed in
					my.updateItemToCart(ci, selectedCartIndex);
				}
								
				Toast.makeText(ProductDetailMedium.this, "Προστέθηκε στο καλάθι!", Toast.LENGTH_SHORT).show();
				
				finish();
			}
			else
			{
				Toast.makeText(ProductDetailMedium.this, "Δεν έχετε επιλέξει σωστή ποσότητα!", Toast.LENGTH_SHORT).show();
			}
		}	
	};

	/**
	 * Loads the ingredient list off the UI thread; the Bitmap result is always null, so results
	 * reach onPostExecute through lstUlika and failed.
	 */
	private class getProductDetails extends AsyncTask<String, Void, Bitmap>
	{
		/**
		 * Modal progress dialog that cannot be dismissed by the user; onPostExecute acts only
		 * while it is still showing.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ProductDetailMedium.this);
		/**
		 * Set when the details could not be fetched or read.
		 */
		private boolean failed = false;

		@Override
		protected void onPreExecute()
		{
			dialog.setMessage("Ανάκτηση υλικών.");
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) 
		{
			if(dialog.isShowing())
			{
				if(failed)
				{
					// Without the ingredients no right cart item can be built.
					dialog.dismiss();
					MyAppData.showConnectionError(ProductDetailMedium.this);
					finish();
					return;
				}
				 int i = 0;
				
				 // Both arrays are rebuilt unticked here; launchAddUlika ticks them all the first
				 // time it opens.
				 ulika_check = new String[lstUlika.size()];
				 selected = new boolean[lstUlika.size()];
				 
				for(Uliko u: lstUlika)
				{
					if(u != null)
					{
						ulika_check[i] = u.getName().toString();
						selected[i] = false;
						i++;
					}
				}
				
				dialog.dismiss();
				launchSelect();
			}	
		}

		@Override
		protected Bitmap doInBackground(String... args)
		{
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			getDataWS gd = new getDataWS();
			
			try
			{
				JSONArray res = null;
				
				// Here selCartItem is checked first; either way the request uses the category and
				// product IDs from getCID and getPID of the chosen product.
				if(selCartItem != null)
					res = gd.getProductDetails(selCartItem.getProduct().getCID(), selCartItem.getProduct().getPID());
				else if(selProduct != null)
					res = gd.getProductDetails(selProduct.getCID(), selProduct.getPID());
				
				// The first element of the response holds the product. A failed request (null), an
				// empty answer or one the parser cannot read ends in the catch and is reported.
				JSONObject obj = res.getJSONObject(0);
				lstUlika =  JSONParser.parseUlikaInProduct1(obj.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				failed = true;
			}
			
			return null;
		}	
	}
}
