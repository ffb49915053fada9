/*
 * Shows one product passed in by the caller, loads its ingredients and extras from the web service
 * in the background, and lets the user build a cart line from them. Once loading ends, a chain of
 * dialogs runs: the choice between all ingredients and picking them, then the ingredient list when
 * picking, then the extras list. The dialogs share state through fields: label arrays filled by
 * the background task, tick arrays aligned with them, and the checkout strings that the OK buttons
 * build. Ticking extras changes the price label itself. Adding to the cart reads that label, the
 * quantity label and the fields into a CartItem stored in the application object.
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

import org.json.JSONObject;

public class ProductDetailLarge extends Activity{
	
	CartItem selCartItem = new CartItem();
	Products selProduct = new Products();
	/**
	 * Both lists start empty and are replaced by the lists the background task parses.
	 */
	ArrayList<Uliko> lstUlika = new ArrayList<Uliko>();
	ArrayList<Extra> lstExtras = new ArrayList<Extra>();
	
	/**
	 * Each is only ever set to an empty list and checked for null, so it works as a flag that its
	 * dialog has been opened once; that first open sets up the tick array.
	 */
	ArrayList<String> lstSelectedUlika = null;
	ArrayList<String> lstSelectedExtras = null;
	
	
	/**
	 * Tick arrays, index-aligned with ulika_check and extra_check and handed to the dialogs, which
	 * write ticks into them. For ingredients true means kept; for extras true means added.
	 */
	boolean[] selectedUlika = null;
	boolean[] selectedExtras = null;
	
	/**
	 * Built by the dialogs' OK buttons and copied into the cart item: removed ingredient names and
	 * added extra names, each joined by commas. They stay null until the matching OK is pressed,
	 * and choosing all ingredients resets the first to null.
	 */
	String ulika_selected_checkout = null;
	String extra_selected_checkout = null;
	
	/**
	 * Dialog labels filled in onPostExecute: ingredient names, and extras as "name, price€", which
	 * the extras dialog splits on the comma.
	 */
	String[] ulika_check = null;
	String[] extra_check = null;
	
	/**
	 * True while the user keeps all ingredients; it picks the starting row of the type dialog and
	 * becomes ApoOla 0 or 1 on the cart item.
	 */
	boolean apola = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pd_large_layout);
		Intent myIntent = getIntent();
		// The caller must put a Products under "selectedProduct"; its title, price and description
		// are read at once, so a missing one fails here.
		selProduct = (Products) myIntent.getSerializableExtra("selectedProduct");
		selCartItem = (CartItem) myIntent.getSerializableExtra("selectedCartItem");
		TextView txtProdTitle = (TextView) findViewById(R.id.pd_large_txtProductTitle);
		TextView txtProdPrice = (TextView) findViewById(R.id.pd_large_txtProductPrice);
		TextView txtProdDescr = (TextView) findViewById(R.id.pd_large_txtProductDescr);
		ImageView goBack = (ImageView) findViewById(R.id.pd_large_back);
		
		txtProdTitle.setText(selProduct.getTitle().toString());
		// This label becomes the running price: the extras dialog adds to it and the cart reads
		// it, each time stripping the euro sign before parsing.
		txtProdPrice.setText(selProduct.getPrice().toString() + "€");
		txtProdDescr.setText(selProduct.getDescr().toString());
		
		// When the fetch succeeds, its onPostExecute fills the dialog labels and opens the type
		// dialog, so the dialogs below rely on it finishing first.
		new getProductDetails().execute();
		
		ImageButton addQnty = (ImageButton) findViewById(R.id.pd_large_imgPlusQnty);
		ImageButton minusQnty = (ImageButton) findViewById(R.id.pd_large_imgMinusQnty);
		ImageButton addToCart = (ImageButton) findViewById(R.id.pd_large_btnAddToCart);
		TextView txtType = (TextView) findViewById(R.id.pd_large_txtTypeSelected);
		TextView txtUlika = (TextView) findViewById(R.id.pd_large_txtUlikaSelected);
		TextView txtExtra = (TextView) findViewById(R.id.pd_large_txtExtraSelected);
		
		addQnty.setOnClickListener(addProductQuantity);
		minusQnty.setOnClickListener(minusProductQuantity);
		addToCart.setOnClickListener(addProductToCart);
		txtType.setOnClickListener(selectTypeListener);
		txtUlika.setOnClickListener(selectUlikaListener);
		txtExtra.setOnClickListener(selectExtraListener);
		goBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void launchAddUlika() {
       // ulika_check is filled only after getProductDetails finishes.
       String items[] = ulika_check;
       if (lstSelectedUlika == null) {
    	   // The first open overrides the all-false ticks from onPostExecute, so every ingredient
    	   // starts kept; later opens reuse the ticks left in the array.
    	   selectedUlika = new boolean[ulika_check.length];
    	   lstSelectedUlika = new ArrayList<String>();
    	   for (int i = 0; i < selectedUlika.length; i++) {
    		   selectedUlika[i] = true;
    	   }
       }
       AlertDialog.Builder ab=new AlertDialog.Builder(ProductDetailLarge.this);
       ab.setTitle("Επιλέξτε υλικά").setMultiChoiceItems(items, selectedUlika, new DialogInterface.OnMultiChoiceClickListener() {
    	   
    	   public void onClick(DialogInterface dialog, int which,
                   boolean isChecked) {
    		   if (isChecked) {
    			   selectedUlika[which] = true;
    			   
    		   }
    		   else {
    			   selectedUlika[which] = false;
    		   }
    	   }
       }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
           	String ulika = "";
           	TextView txtUlika = (TextView) findViewById(R.id.pd_large_txtUlikaSelected);

           	// unchecked ingredients are the ones removed from the product
           	for (int j = 0; j < selectedUlika.length; j++) {
           		if (selectedUlika[j] == false)
           			ulika += ulika_check[j] + ",";
           	}
           	// For example, with "Onion" and "Tomato" unticked the loop yields "Onion,Tomato," and
           	// this trim leaves "Onion,Tomato"; with nothing unticked the string stays empty.
           	if (ulika.length() > 0)
           		ulika = ulika.substring(0, (ulika.length() - 1));
           	ulika_selected_checkout = ulika;
           	txtUlika.setText(ulika);
           	// Confirming ingredients always continues to the extras dialog, the same step that
           	// choosing all ingredients leads to.
           	launchAddExtras();
           }
       })
       .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

           // CANCEL only closes: the label, the checkout string and the extras step are left as
           // they were.
           public void onClick(DialogInterface dialog, int id) {
           }
       });
       ab.create();
       ab.show();
	}

	public void launchSelect() {
        String items[] = {"Απ'όλα","Επιλογή υλικών"};
        AlertDialog.Builder ab=new AlertDialog.Builder(ProductDetailLarge.this);
        // A tap only records the choice and updates the label. OK then acts on apola. The dialog
        // opens on the current choice, so OK without a tap keeps what it shows.
        ab.setTitle("Επιλογή").setSingleChoiceItems(items, apola ? 0 : 1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            	if (arg1 == 1) {
            		apola = false;
            		TextView txtType = (TextView) findViewById(R.id.pd_large_txtTypeSelected);
                    txtType.setText("Επιλογή υλικών");
            	}
            	else {
            		apola = true;
            		TextView txtType = (TextView) findViewById(R.id.pd_large_txtTypeSelected);
                    txtType.setText("Απ'όλα");
            	}
            }
        }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	if (apola == true) {
            		apola = true;
            		// No ingredient is left out any more.
            		ulika_selected_checkout = null;
            		TextView txtType = (TextView) findViewById(R.id.pd_large_txtTypeSelected);
                    txtType.setText("Απ'όλα");
                	TextView txtYlika = (TextView) findViewById(R.id.pd_large_txtUlikaSelected);

                	txtYlika.setText("'Ολα τα υλικά");
                	launchAddExtras();
            	}
            	else {
            		// The ingredient dialog's OK goes on to extras, so both branches end in the
            		// extras dialog unless a dialog is cancelled.
            		launchAddUlika();
            		apola = false;
            		TextView txtType = (TextView) findViewById(R.id.pd_large_txtTypeSelected);
                    txtType.setText("Επιλογή υλικών");
            	}
            }
        })
        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            	// CANCEL closes the whole product screen without adding anything to the cart; this
            	// dialog opens by itself after loading.
            	finish();
            }
        });
        ab.create();
        ab.show();
}
	
	public void launchAddExtras() {
       String items[] = extra_check;
       if (lstSelectedExtras == null) {
    	   // Extras start all unchecked on the first open. Later opens show the ticks last
    	   // confirmed, and the price they added carries over.
    	   selectedExtras = new boolean[extra_check.length];
    	   lstSelectedExtras = new ArrayList<String>();
    	   
       }
       // CANCEL or back puts these back, so the price and the ticks stay with the recorded extras.
       final boolean[] extrasBefore = selectedExtras.clone();
       final String priceBefore = ((TextView) findViewById(R.id.pd_large_txtProductPrice)).getText().toString();
       AlertDialog.Builder ab=new AlertDialog.Builder(ProductDetailLarge.this);
       ab.setTitle("Επιλέξτε extras").setMultiChoiceItems(items, selectedExtras, new DialogInterface.OnMultiChoiceClickListener() {
    	   
    	   public void onClick(DialogInterface dialog, int which,
                   boolean isChecked) {
    		   if (isChecked) {
    			   selectedExtras[which] = true;
    			   String tokens[] = extra_check[which].split(",");
    			   TextView txtPrice = (TextView) findViewById(R.id.pd_large_txtProductPrice);
    			   // The price label holds a running total, so each tick adds and each untick
    			   // subtracts this extra's price. For example, "5.0€" with a "Cheese, 0.5€" extra
    			   // becomes "5.5€". tokens[1] is " 0.5€"; parseFloat ignores the leading space.
    			   // An extra name must not contain a comma, or tokens[1] is no longer the price.
    			   // The sum is rounded to cents, so float noise such as "10.400001" never shows.
    			   float sum = Math.round((Float.parseFloat(txtPrice.getText().toString().replace("€", "")) + Float.parseFloat(tokens[1].replace("€", ""))) * 100) / 100f;
    				txtPrice.setText(String.valueOf(sum) + "€");
    		   }
    		   else {
    			   selectedExtras[which] = false;
    			   // Mirror of the tick branch: "5.5€" with "Cheese, 0.5€" unticked goes back to
    			   // "5.0€".
    			   String tokens[] = extra_check[which].split(",");
    			   TextView txtPrice = (TextView) findViewById(R.id.pd_large_txtProductPrice);
    			   float sum = Math.round((Float.parseFloat(txtPrice.getText().toString().replace("€", "")) - Float.parseFloat(tokens[1].replace("€", ""))) * 100) / 100f;
    			   txtPrice.setText(String.valueOf(sum) + "€");
    		   }
    	   }
       }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
           	String extra = "";
           	TextView txtExtra = (TextView) findViewById(R.id.pd_large_txtExtraSelected);
           	
           	for (int j = 0; j < selectedExtras.length; j++) {
           		if (selectedExtras[j] == true) {
           			// tokens[0] is the extra's name without its price.
           			String tokens[] = extra_check[j].split(",");
           			extra += tokens[0] + ",";
           		}
           	}

           	// Drops the trailing comma. If no extra is checked, both become empty.
           	if (extra.length() > 1) {
           		extra = extra.substring(0, (extra.length() - 1));
           	}
           	extra_selected_checkout = extra;
           	txtExtra.setText(extra);
           }
       })
       .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

           public void onClick(DialogInterface dialog, int id) {
           	// cancel() is used rather than a bare close because it fires the cancel listener
           	// below, which restores the ticks and the price.
           	dialog.cancel();
           }
       })
       .setOnCancelListener(new DialogInterface.OnCancelListener() {

           public void onCancel(DialogInterface dialog) {
           	// The saved copy becomes the tick array again, so the next open shows the ticks from
           	// before this dialog.
           	selectedExtras = extrasBefore;
           	((TextView) findViewById(R.id.pd_large_txtProductPrice)).setText(priceBefore);
           }
       });
       ab.create();
       ab.show();
	}
	
	private OnClickListener selectUlikaListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			launchAddUlika();
			
		}
	};
	
	private OnClickListener selectExtraListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			launchAddExtras();
			
		}
	};
	
	
	private OnClickListener selectTypeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			launchSelect();
			
		}
	};
	
	
	
	private OnClickListener addProductQuantity = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TextView qnty = (TextView) findViewById(R.id.pd_large_txtQuantity);
    		// The label must hold a whole number, or Integer.valueOf throws. There is no upper
    		// limit.
    		int quant = Integer.valueOf(qnty.getText().toString());
    		quant++;
    		qnty.setText(String.valueOf(quant));
			
		}
	};
	
	private OnClickListener minusProductQuantity = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TextView qnty = (TextView) findViewById(R.id.pd_large_txtQuantity);
    		int quant = Integer.valueOf(qnty.getText().toString());
    		// Floors at zero: 1 becomes 0 and 0 stays 0.
    		if (quant > 0)
    			quant--;
    		else
    			quant = 0;
    		qnty.setText(String.valueOf(quant));
			
		}
	};
	
	private OnClickListener addProductToCart = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TextView qnty = (TextView) findViewById(R.id.pd_large_txtQuantity);
			TextView txtPrice = (TextView) findViewById(R.id.pd_large_txtProductPrice);
			TextView txtComments = (TextView) findViewById(R.id.pd_large_txtComments);
			// A quantity of zero only shows a warning and keeps the screen open.
			if (Integer.valueOf(qnty.getText().toString()) > 0) {
				// The line total uses the displayed price, which already includes the checked
				// extras. For example, quantity 2 at "5.5€" gives "11.0". Rounding to cents drops
				// float noise, so 3 at "6.3€" gives "18.9", not "18.900002".
				String finalPrice = String.valueOf(Math.round(Integer.valueOf(qnty.getText().toString()) * Float.parseFloat(txtPrice.getText().toString().replace("€","")) * 100) / 100f);
				// The bonus scales with quantity only; the extras do not change it.
				String finalBonus = String.valueOf(Integer.valueOf(qnty.getText().toString()) * selProduct.getBonus());
				
				CartItem ci = new CartItem();
				ci.setItemID(selProduct.getPID());
				ci.setComments(txtComments.getText().toString());
				ci.setQuantity(Integer.valueOf(qnty.getText().toString()));
				ci.setProduct(selProduct);
				
				// These stay null when the matching dialog was never confirmed, and the ingredient
				// string is also null when all ingredients are kept.
				ci.setUlikaSelected(ulika_selected_checkout);
				ci.setFinalPrice(finalPrice);
				ci.setFinalBonus(finalBonus);
				ci.setExtraSelected(extra_selected_checkout);
				// ApoOla is 0 for all ingredients and 1 when the user picked them.
				if (apola) 
					ci.setApoOla(0);
				else
					ci.setApoOla(1);
				
				// The cart lives in the application object, so the item outlives this activity,
				// which closes right after.
				MyAppData my = (MyAppData) getApplicationContext();
				my.addItemToCart(ci);
				
				Toast.makeText(ProductDetailLarge.this, "Προστέθηκε στο καλάθι!", Toast.LENGTH_SHORT).show();
				finish();
			}
			else {
				Toast.makeText(ProductDetailLarge.this, "Δέν έχετε επιλέξει σωστή ποσότητα!", Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	/**
	 * Fetches the product's details off the UI thread, then fills the labels and starts the dialog
	 * chain; on failure it closes the screen instead. The task's result is always null; only the
	 * fields it sets carry data.
	 */
	private class getProductDetails extends AsyncTask<String, Void, Bitmap> {
    	
    	/**
    	 * Covers the screen while loading, and the user cannot dismiss it. onPostExecute only acts
    	 * while it is still showing.
    	 */
    	private final ProgressDialog dialog = new ProgressDialog(ProductDetailLarge.this);
    	/**
    	 * Set when the details could not be fetched or read.
    	 */
    	private boolean failed = false;
    	
        @Override
        protected void onPreExecute() {
            
        	this.dialog.setMessage("Ανάκτηση υλικών.");
            this.dialog.show();
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setCancelable(false);
        }

        // can use UI thread here
        @Override
        protected void onPostExecute(final Bitmap bitmap) {
        	// Separate write positions for the two arrays; null entries in a list are skipped, so
        	// each advances only when a name is stored.
        	int i = 0; 
        	int j = 0;
        	if (this.dialog.isShowing()) {
        		if (failed) {
        			// Without the ingredients and extras no right cart item can be built.
        			this.dialog.dismiss();
        			MyAppData.showConnectionError(ProductDetailLarge.this);
        			finish();
        			return;
        		}
        		// Populate selection ...
        		ulika_check = new String[lstUlika.size()];
            	selectedUlika = new boolean[lstUlika.size()];
            	
            	for (Uliko u : lstUlika) {
            		
            		if (u != null) {
            			ulika_check[i] = u.getName().toString();
            			selectedUlika[i] = false;
            			i++;
            		}
            	}
            	
            	extra_check = new String[lstExtras.size()];
            	selectedExtras = new boolean[lstExtras.size()];

            	for (Extra e : lstExtras) {
            		
            		if (e != null) {
            			// This "name, price€" format is what launchAddExtras splits: "Cheese" with
            			// price 0.5 becomes "Cheese, 0.5€".
            			extra_check[j] = e.getName().toString() + ", " + e.getPrice1().toString() + "€";
            			selectedExtras[j] = false;
            			j++;
            		}
            	}

                this.dialog.dismiss();
                // The type dialog opens by itself once the labels exist.
                launchSelect();
            }
        }

        // automatically done on worker thread (separate from UI thread)
        protected Bitmap doInBackground(final String... args) {
        	this.dialog.setCanceledOnTouchOutside(false);
        	this.dialog.setCancelable(false);
            getDataWS gd = new getDataWS();
            try {
                // Only the first object of the product details response is read. A failed request
                // (null), an empty answer or one the parsers cannot read ends in the catch.
                JSONObject obj = gd.getProductDetails(selProduct.getCID(), selProduct.getPID()).getJSONObject(0);
                // Both parsers read the same object and replace the lists, which the UI thread
                // then reads in onPostExecute.
                lstUlika = JSONParser.parseUlikaInProduct1(obj.toString());
                lstExtras = JSONParser.parseExtraInProduct1(obj.toString());
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    			// onPostExecute checks this, then shows the connection error and closes the
    			// screen.
    			failed = true;
    		}
            
            return null;
        }
    }
	
}
