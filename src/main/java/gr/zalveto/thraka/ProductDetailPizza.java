/*
 * Lets the user configure a pizza and add it to the cart. onCreate shows the product passed in the
 * intent and starts a background fetch of its ingredients and extras. When the fetch finishes, a
 * chain of dialogs runs: size, then type, then optionally ingredients, then extras, each OK
 * opening the next step. The dialogs share the activity's fields: the label arrays, their tick
 * flags, the chosen size, apola and the strings later copied into the cart item. The price label
 * holds the running unit price, raised and lowered as extras are ticked, and the cart button
 * multiplies it by the quantity.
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
import android.graphics.Bitmap;
import android.hardware.Camera;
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

public class ProductDetailPizza extends Activity {
	
	/**
	 * Replaced in onCreate by the product from the intent; the fetch is keyed on its getCID and
	 * getPID values.
	 */
	Products selProduct = new Products();
	/**
	 * Filled by the background fetch and turned into dialog labels in onPostExecute;
	 * launchSizeSelect rebuilds the extra labels from lstExtras.
	 */
	ArrayList<Uliko> lstUlika = new ArrayList<Uliko>();
	ArrayList<Extra> lstExtras = new ArrayList<Extra>();
	ArrayList<Camera.Size> lstSizes = new ArrayList<Camera.Size>();
	/**
	 * Neither list is ever filled; each is only tested for null, which marks the first opening of
	 * the ingredients or extras dialog.
	 */
	ArrayList<String> lstSelectedUlika = null;
	ArrayList<String> lstSelectedExtras = null;
	/**
	 * Index i of selectedUlika or selectedExtras is the tick for item i of ulika_check or
	 * extra_check, and the multi-choice listeners write each tap into these arrays.
	 */
	boolean[] selectedUlika = null;
	boolean[] selectedExtras = null;
	boolean[] selectedSizes = null;
	
	/**
	 * Comma-joined names copied to the cart: the removed ingredients and the ticked extras. Each
	 * is null until its dialog's OK; ulika goes back to null when the type step picks index 0,
	 * extras when a size is confirmed.
	 */
	String ulika_selected_checkout = null;
	String extra_selected_checkout = null;
	String size_selected_checkout = null;
	
	/**
	 * ulika_check holds ingredient names; extra_check holds "name, price€" labels whose price
	 * depends on the chosen size.
	 */
	String[] ulika_check = null;
	String[] extra_check = null;
	String[] size_check = null;
	
	boolean apola = true; // 0 = apola, 1 = uliko
	/**
	 * Default size, matching index 0 of the size dialog.
	 */
	String sizeSelected = "Οικογενειακή";
	
	private OnClickListener selectTypeListener = new OnClickListener() {
    	public void onClick(View v) {
    		launchSelect();
    	}
    };
    
    private OnClickListener selectUlikaListener = new OnClickListener() {
    	public void onClick(View v) {
    		launchAddUlika();
    	}
    };
    
    private OnClickListener selectExtraListener = new OnClickListener() {
    	public void onClick(View v) {
    		launchAddExtras();
    	}
    };
    
    private OnClickListener selectSizeListener = new OnClickListener() {
    	public void onClick(View v) {
    		launchSizeSelect();
    	}
    };
    
    /**
     * The quantity label is the only store for the count and is parsed on every tap, so it must
     * always hold a plain integer.
     */
    private OnClickListener addProductQuantity = new OnClickListener() {
    	public void onClick(View v) {
    		TextView qnty = (TextView) findViewById (R.id.pd_pizza_txtQuantity);
    		int quant = Integer.valueOf(qnty.getText().toString());
    		qnty.setText(String.valueOf(quant+1));
    	}
    };
    
    private OnClickListener minusProductQuantity = new OnClickListener() {
    	public void onClick(View v) {
    		TextView qnty = (TextView) findViewById (R.id.pd_pizza_txtQuantity);
    		int quant = Integer.valueOf(qnty.getText().toString());
    		// A count of 0 stays 0, so the quantity never goes negative.
    		if (quant > 0) {
    			quant--;
    		}
    		else {
    			quant = 0;
    		}
    		qnty.setText(String.valueOf(quant));
    	}
    };
    
    private OnClickListener addProductToCart = new OnClickListener() {
    	public void onClick(View v) {
    		TextView qnty = (TextView) findViewById (R.id.pd_pizza_txtQuantity);
    		TextView txtPrice = (TextView) findViewById (R.id.pd_pizza_txtProductPrice);
    		TextView txtComments = (TextView) findViewById (R.id.pd_pizza_txtComments);
    		// A quantity of 0 is refused here, so no cart item is built with it.
    		if (Integer.valueOf(qnty.getText().toString()) > 0) {
    			// The unit price is read back from the price text, so it already holds the chosen
    			// size and any checked extras. For example, a quantity of 2 at 10.0€ gives "20.0".
    			// Rounding to cents drops float noise, so 3 at 9.6€ gives "28.8", not "28.800001".
    			String finalPrice = String.valueOf(Math.round(Integer.valueOf(qnty.getText().toString()) * Float.parseFloat(txtPrice.getText().toString().replace("€", "")) * 100) / 100f);
    			// The bonus is integer multiplication: quantity 3 with a bonus of 5 gives "15".
    			String finalBonus = String.valueOf(Integer.valueOf(qnty.getText().toString()) * selProduct.getBonus());
    			
	    		CartItem ci = new CartItem();
	    		ci.setItemID(selProduct.getPID());
	    		ci.setComments(txtComments.getText().toString());
	    		ci.setQuantity(Integer.valueOf(qnty.getText().toString()));
	    		ci.setProduct(selProduct);
	    		ci.setUlikaSelected(ulika_selected_checkout);
	    		ci.setFinalPrice(finalPrice);
	    		ci.setFinalBonus(finalBonus);
	    		ci.setExtraSelected(extra_selected_checkout);
	    		ci.setSizeSelected(sizeSelected);
	    		// The boolean becomes the cart item's 0 or 1 code.
	    		if (apola) {
	    			ci.setApoOla(0);
	    		}
	    		else {
	    			ci.setApoOla(1);
	    		}
	    		
	    		// The application object must be a MyAppData, which holds the cart.
	    		MyAppData my = (MyAppData)getApplicationContext();
	    		my.addItemToCart(ci);
	    		Toast.makeText(ProductDetailPizza.this, "Προστέθηκε στο καλάθι!", Toast.LENGTH_SHORT).show();
	    		finish();
    		} else {
    			Toast.makeText(ProductDetailPizza.this, "Δέν έχετε επιλέξει σωστή ποσότητα!", Toast.LENGTH_SHORT).show();
    		}
    	}
    };

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pd_pizza_layout);
		
		// The caller must put the product under "selectedProduct"; the toString calls below need
		// title, price and description to be non-null.
		selProduct = (Products)getIntent().getSerializableExtra("selectedProduct");
		
		TextView txtProdTitle = (TextView)findViewById(R.id.pd_pizza_txtProductTitle);
        TextView txtProdPrice = (TextView)findViewById(R.id.pd_pizza_txtProductPrice);
        TextView txtProdDescr = (TextView)findViewById(R.id.pd_pizza_txtProductDescr);
        ImageView goBack = (ImageView)findViewById(R.id.pd_pizza_back);
        
        txtProdTitle.setText(selProduct.getTitle().toString());
        // Every price parse in this class strips this "€" suffix.
        txtProdPrice.setText(selProduct.getPrice().toString() + "€");
        txtProdDescr.setText(selProduct.getDescr().toString());
        
        // The label arrays stay null until this task's onPostExecute fills them; its modal
        // progress dialog covers the screen until then.
        new getProductDetails().execute();
        
        ImageButton addQnty = (ImageButton)findViewById(R.id.pd_pizza_imgPlusQnty);
        ImageButton minusQnty = (ImageButton)findViewById(R.id.pd_pizza_imgMinusQnty);
        ImageButton addToCart = (ImageButton)findViewById(R.id.pd_pizza_btnAddToCart);
        
        TextView txtType = (TextView)findViewById(R.id.pd_pizza_txtTypeSelected);
        TextView txtUlika = (TextView)findViewById(R.id.pd_pizza_txtUlikaSelected);
        TextView txtExtra = (TextView)findViewById(R.id.pd_pizza_txtExtraSelected);
        TextView txtSize = (TextView)findViewById(R.id.pd_pizza_txtSizeSelected);

        addQnty.setOnClickListener(addProductQuantity);
        
        minusQnty.setOnClickListener(minusProductQuantity);
        
        addToCart.setOnClickListener(addProductToCart);
        
        // Tapping any of these four labels reopens that step, and OK in the size, type and
        // ingredient steps also opens the next step.
        txtType.setOnClickListener(selectTypeListener);
        txtUlika.setOnClickListener(selectUlikaListener);
        txtExtra.setOnClickListener(selectExtraListener);
        txtSize.setOnClickListener(selectSizeListener);
        
        goBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
	}
	
	public void launchAddUlika() {
		
		// ulika_check must already be filled by onPostExecute.
		final CharSequence[] items = ulika_check;
		
		// On the first opening every ingredient is ticked, so nothing is removed; later openings
		// show the ticks left from the last one.
		if (lstSelectedUlika == null) {
			selectedUlika = new boolean[ulika_check.length];
			lstSelectedUlika = new ArrayList<String>();
		
			for (int i=0; i < selectedUlika.length; i++)
				selectedUlika[i] = true;
		}
	    
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("Επιλέξτε υλικά")
         .setMultiChoiceItems(items, selectedUlika, 
                 new DialogInterface.OnMultiChoiceClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which, 
                 boolean isChecked) {
             if (isChecked) {
                 selectedUlika[which] = true;
             } else {             
            	 selectedUlika[which] = false;
             }
      }
     });
     ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int id) {
	    	  String ulika = "";
	    	  TextView txtUlika = (TextView)findViewById(R.id.pd_pizza_txtUlikaSelected);
	    	  
	    	  // collect the unchecked (removed) ingredients
	    	  for (int j=0; j < selectedUlika.length; j++) {
	    		  if (!selectedUlika[j]) {
	    			  ulika += ulika_check[j] + ",";
	    		  }
	    	  }
	    	  
	    	  // Trims the last comma: with A, B and C where B and C are unticked, "B,C," becomes
	    	  // "B,C". With nothing unticked the string stays empty.
	    	  if (ulika.length() > 0) {
	    		  ulika = ulika.substring(0, ulika.length()-1);
	    	  }
	    	  ulika_selected_checkout = ulika;
	    	  txtUlika.setText(ulika);
	    	  // After ingredients the chain goes on to extras.
	    	  launchAddExtras();
	    	      
	      }
      });
    
      // CANCEL leaves ulika_selected_checkout as it was.
      ab.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
 	   public void onClick(DialogInterface dialog, int id) {
	      }
      });
      ab.create();
      ab.show();
		
	}
	
	public void launchSelect() {
		// Index 0 stands for apola true, index 1 for apola false.
		final CharSequence[] items = {"Απ'όλα", "Επιλογή υλικών"};
		
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		// The dialog opens on the current choice, so OK without a tap keeps what it shows.
		ab.setTitle("Επιλογή")
		.setSingleChoiceItems(items, apola ? 0 : 1,
			      new DialogInterface.OnClickListener() {
			      // Each tap updates apola at once; OK then acts on it.
			      public void onClick(DialogInterface dialog, int which) {
			    	  if (which == 1)
			    		  apola = false;
			    	  else
			    		  apola = true;
			      }
		      })
		      
		// Positive button
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int id) {
	    	  TextView txtType = (TextView)findViewById(R.id.pd_pizza_txtTypeSelected);
	    	  
	    	  // Index 0 skips the ingredients dialog and goes straight to extras.
	    	  if (apola) {
	    		  apola = true;
	    		  // No ingredient is left out any more.
	    		  ulika_selected_checkout = null;
	    		  txtType.setText("Απ'όλα");
	    		  TextView txtYlika = (TextView)findViewById(R.id.pd_pizza_txtUlikaSelected);
	    		  
	    		  txtYlika.setText("Όλα τα υλικά");
	    		  launchAddExtras();
	    	  } else {
	    		  // Index 1 opens the ingredients dialog, whose OK then opens extras.
	    		  launchAddUlika();
	    		  apola = false;
	    		  txtType.setText("Επιλογή υλικών");
	    	  }
	    		  
	      }
      });
    
      // CANCEL here closes the whole screen, not only the dialog.
      ab.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
 	   public void onClick(DialogInterface dialog, int id) {
 		   finish();
	      }
      });
      ab.create();
      ab.show();
	}
	
public void launchAddExtras() {
		
		
		// extra_check must hold the labels built for the current size.
		final CharSequence[] items = extra_check;
		
		// On the first opening every flag starts false, so no extra is ticked.
		if (lstSelectedExtras == null) {
			selectedExtras = new boolean[extra_check.length];
			lstSelectedExtras = new ArrayList<String>();
		}
		// CANCEL or back puts these back, so the price and the ticks stay with the recorded extras.
		final boolean[] extrasBefore = selectedExtras.clone();
		final String priceBefore = ((TextView) findViewById(R.id.pd_pizza_txtProductPrice)).getText().toString();
		
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("Επιλέξτε extras")
         .setMultiChoiceItems(items, selectedExtras, 
                 new DialogInterface.OnMultiChoiceClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which, 
                 boolean isChecked) {
             // Each tick changes the price label at once, so it always shows the base price plus
             // the ticked extras.
             if (isChecked) {
            	 selectedExtras[which] = true;
            	 String[] tokens = extra_check[which].split(",");
            	 TextView txtPrice = (TextView) findViewById (R.id.pd_pizza_txtProductPrice);
            	 // The extra's label is "name, price€", so tokens[1] is " price€";
            	 // Float.parseFloat ignores the leading space once the € is removed. An extra name
            	 // must contain no comma, or tokens[1] would be part of the name. The sum is rounded
            	 // to cents, so float noise such as "10.400001" never shows.
            	 float sum = Math.round((Float.parseFloat(txtPrice.getText().toString().replace("€", "")) + Float.parseFloat(tokens[1].replace("€", ""))) * 100) / 100f;
     			 txtPrice.setText(String.valueOf(sum) + "€");
             } else {             
            	 selectedExtras[which] = false;
            	 String[] tokens = extra_check[which].split(",");
            	 TextView txtPrice = (TextView) findViewById (R.id.pd_pizza_txtProductPrice);
            	 // Unticking subtracts the same amount: unticking "X, 1.5€" at 10.0€ brings the
            	 // price back to 8.5€.
            	 float sum = Math.round((Float.parseFloat(txtPrice.getText().toString().replace("€", "")) - Float.parseFloat(tokens[1].replace("€", ""))) * 100) / 100f;
     			 txtPrice.setText(String.valueOf(sum) + "€");
             }
      }
     });
     ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int id) {
	    	  String extra = "";
	    	  TextView txtExtra = (TextView)findViewById(R.id.pd_pizza_txtExtraSelected);
	    	  // Only the name before the comma is kept, so ticked "X, 1.5€" and "Y, 0.8€" give
	    	  // "X,Y,".
	    	  for (int j=0; j < selectedExtras.length; j++) {
	    		  if (selectedExtras[j]) {
	    			  String[] tokens = extra_check[j].split(",");
	    			  extra += tokens[0] + ",";
	    		  }
	    	  }
	    	  
	    	  // This strips the trailing comma. When no extra is checked, the label text and
	    	  // extra_selected_checkout become empty.
	    	  if (extra.length() > 1) {
		    	  extra = extra.substring(0, extra.length()-1);
	    	  }
	    	  extra_selected_checkout = extra;
	    	  txtExtra.setText(extra);
	      }
      });
    
      ab.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
 	   public void onClick(DialogInterface dialog, int id) {
 		   // cancel() runs the cancel listener below, the same path the back key takes.
 		   dialog.cancel();
	      }
      });
      ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
 	   public void onCancel(DialogInterface dialog) {
 		   // The restored array is what the next opening of this dialog shows.
 		   selectedExtras = extrasBefore;
 		   ((TextView) findViewById(R.id.pd_pizza_txtProductPrice)).setText(priceBefore);
	      }
      });
      ab.create();
      ab.show();
		
	}

	public void launchSizeSelect() {
		
		// Index 0 and index 1 are the only sizes; sizeSelected holds one of these two strings.
		final CharSequence[] items = {"Οικογενειακή", "Γίγας"};
		// CANCEL or back puts the size back. The dialog opens on the size already chosen.
		final String sizeBefore = sizeSelected;
		
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("Επιλέξτε μέγεθος")
		.setSingleChoiceItems(items, sizeSelected.equals("Γίγας") ? 1 : 0,
			      new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			    	  // Each tap updates sizeSelected at once; OK applies it and cancel undoes it.
			    	  if (which == 0)
			    		  sizeSelected = "Οικογενειακή";
			    	  else if (which == 1) { 
			    		  sizeSelected = "Γίγας";
			    	  }
			      }
		      })
		      
		// Positive button
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int id) {
	    	  TextView txtSize = (TextView)findViewById(R.id.pd_pizza_txtSizeSelected);
	    	  TextView txtPrice = (TextView)findViewById(R.id.pd_pizza_txtProductPrice);
	    	  // The price is reset to the base price before any extras are rebuilt, so extras
	    	  // checked for the previous size are no longer counted in the price, nor recorded.
	    	  txtPrice.setText(selProduct.getPrice() + "€");
	    	  extra_selected_checkout = null;
	    	  ((TextView)findViewById(R.id.pd_pizza_txtExtraSelected)).setText("");
	    	  // j counts only non-null extras, so the filled labels sit at the front of both
	    	  // arrays.
	    	  int j = 0;
	    	  // The first size keeps getPrice as the base and prices extras with getPrice1; the
	    	  // second uses getPrice2 for both. An extra with prices 1.0 and 1.5 gets "X, 1.0€" or
	    	  // "X, 1.5€".
	    	  if (sizeSelected.equals("Οικογενειακή")) {
	    		  txtSize.setText("Οικογενειακή");
	    		  extra_check = new String[lstExtras.size()];
	    		  selectedExtras = new boolean[lstExtras.size()];
	    		  for (Extra e : lstExtras) {
	    			  if (e != null) {
	    				  extra_check[j] = e.getName().toString() + ", " + e.getPrice1().toString() + "€";
	    				  selectedExtras[j] = false;
	    				  j++;
	    			  }
	    		  }
	    	  } else if (sizeSelected.equals("Γίγας")) {
	    		  txtSize.setText("Γίγας");
	    		  txtPrice.setText(selProduct.getPrice2() + "€");
	    		  extra_check = new String[lstExtras.size()];
	    		  selectedExtras = new boolean[lstExtras.size()];
	    		  for (Extra e : lstExtras) {
	    			  if (e != null) {
	    				  extra_check[j] = e.getName().toString() + ", " + e.getPrice2().toString() + "€";
	    				  selectedExtras[j] = false;
	    				  j++;
	    			  }
	    		  }
	    	  }
	    	  
	    	 // Confirming a size goes on to the type step.
	    	 launchSelect();
	    	      
	      }
      });
    
      ab.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
 	   public void onClick(DialogInterface dialog, int id) {
 		   dialog.cancel();
	      }
      });
      ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
 	   public void onCancel(DialogInterface dialog) {
 		   // The price and extras are rebuilt only on OK, so restoring the size string is enough.
 		   sizeSelected = sizeBefore;
	      }
      });
      ab.create();
      ab.show();
	}
	
	/**
	 * Fetches ingredients and extras off the main thread, then fills the dialog arrays and starts
	 * the size dialog. doInBackground always returns null; onPostExecute works from the fields it
	 * set.
	 */
	private class getProductDetails extends AsyncTask<String, Void, Bitmap> {
		
		/**
		 * Modal progress dialog; onPostExecute does its work only while it is showing.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ProductDetailPizza.this);
		/**
		 * Set when the details could not be fetched or read.
		 */
		private boolean failed = false;
    	
    	@Override
    	protected void onPreExecute ( ) {
    	    dialog.setMessage ( "Ανάκτηση δεδομένων." );
    	    dialog.show( );
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
    	}
			
		@Override
		protected void onPostExecute ( final Bitmap result ) {
			if (dialog.isShowing( ) ) {
				if (failed) {
					// Without the ingredients and extras no right cart item can be built.
					dialog.dismiss();
					MyAppData.showConnectionError(ProductDetailPizza.this);
					finish();
					return;
				}
                int i = 0;
                int j = 0;
                // The ingredient flags start false here, but launchAddUlika sets them all true on
                // its first opening.
                ulika_check = new String[lstUlika.size()];
                selectedUlika = new boolean[lstUlika.size()];
                for (Uliko u : lstUlika) {
      			  if (u != null) {
      				  ulika_check[i] = u.getName().toString();
      				  selectedUlika[i] = false;
      				  i++;
      				  }
      			  }
                
                // Extras start at getPrice1, matching the default size.
                extra_check = new String[lstExtras.size()];
                selectedExtras = new boolean[lstExtras.size()];
                for (Extra e : lstExtras) {
      			  if (e != null) {
      				  extra_check[j] = e.getName().toString() + ", " + e.getPrice1().toString() + "€";
      				  selectedExtras[j] = false;
      				  j++;
      				  }
      			  }
               
               
                dialog.dismiss();
                // Starts the dialog chain with the size step.
                launchSizeSelect();
			}
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			
			// products
        	dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
        	getDataWS gd = new getDataWS();
        	try {
    			// Only the first object of the returned array is used. Both lists are parsed from
    			// that same object. A failed request (null), an empty answer or one the parsers
    			// cannot read ends in the catch.
    			JSONObject obj = gd.getProductDetails(selProduct.getCID(), selProduct.getPID()).getJSONObject(0);
    			lstUlika = JSONParser.parseUlikaInPizza(obj.toString());
    			lstExtras = JSONParser.parseExtraInPizza(obj.toString());
    			
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    			// Tells onPostExecute to show the error and close the screen.
    			failed = true;
    		}
        	return null;
		}
		
	}
}
