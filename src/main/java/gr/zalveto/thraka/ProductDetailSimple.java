/*
 * Shows one product's detail screen and turns the user's choices into a cart entry, either for a
 * new product or for an item already in the cart. onCreate reads whichever of the two arrived in
 * the intent and fills the views from it. For four category ids it also opens a size dialog, whose
 * OK handler stores the chosen label and price in fields. The add button later reads those fields
 * with the quantity and comments to build a CartItem, which it adds, updates or removes through
 * the application object before closing. The dialog and its list builder must produce the same
 * option order, because the dialog stores only an index.
 */
package gr.zalveto.thraka;

import Models.CartItem;
import Models.Extra;
import Models.Products;
import Models.Uliko;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;

public class ProductDetailSimple extends Activity {

	/**
	 * Both are replaced in onCreate by the intent extras, so either may be null afterwards. A
	 * non-null selProduct selects the new-product path everywhere; otherwise selCartItem drives
	 * the edit path.
	 */
	CartItem selCartItem = new CartItem();
	Products selProduct = new Products();
	ArrayList<Uliko> lstProductUlika = new ArrayList<Uliko>();
	ArrayList<Extra> lstProductExtras = new ArrayList<Extra>();
	/**
	 * Category id of the shown product. It stays -1 when neither extra is present, which matches
	 * none of the size categories, so no dialog opens and the size row stays hidden.
	 */
	int mcID = -1;
	
	/**
	 * Empty until the size dialog's OK is pressed, or the edited cart item's size. Holds the label
	 * chosen there.
	 */
	String sizeSelected = "";
	/**
	 * The chosen size's price with "€" appended, as shown on screen. Every reader strips the sign
	 * with replace before parsing. On the new-product path, an empty value means no size was
	 * confirmed.
	 */
	String priceForSizeSelected = "";
	/**
	 * Position of the edited item in the cart, or -1 when the intent did not supply one. It is
	 * passed unchanged to the cart update and remove calls.
	 */
	int selectedCartIndex;
	/**
	 * Index into the list from createSizeList that the dialog's radio buttons last picked. It
	 * starts at 0, which matches the item the dialog pre-checks, and it is not reset between
	 * dialogs.
	 */
	int selectedChoice = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pd_simple_layout);
		
		Intent myIntent=getIntent();
		selProduct = (Products) myIntent.getSerializableExtra("selectedProduct");
		selCartItem = (CartItem) myIntent.getSerializableExtra("selectedCartItem");
		selectedCartIndex = myIntent.getIntExtra("selectedCartIndex", -1);
		
		if (selProduct != null) {
			// mcID must be set before populating, since both populate methods branch on it to
			// decide whether to open the size dialog.
			mcID = selProduct.getCID();
			populateDefaultData(selProduct);
		} else if (selCartItem != null) {
			mcID = selCartItem.getProduct().getCID();
			populateCartItemData(selCartItem);
		}
		
		ImageButton addQnty = (ImageButton) findViewById(R.id.pd_simple_imgPlusQnty);
		ImageButton minusQnty = (ImageButton) findViewById(R.id.pd_simple_imgMinusQnty);
		ImageButton addToCart = (ImageButton) findViewById(R.id.pd_simple_btnAddToCart);
		ImageView goBack = (ImageView) findViewById(R.id.pd_simple_back);
		
		addQnty.setOnClickListener(addProductQuantity);
		minusQnty.setOnClickListener(minusProductQuantity);
		addToCart.setOnClickListener(addProductToCart);
		goBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Categories that offer a size/type choice
		if (mcID == 27 || mcID == 28 || mcID == 67 || mcID == 71) {
			LinearLayout layout = (LinearLayout)findViewById(R.id.pd_simple_layoutSizeSelect);
			layout.setVisibility(View.VISIBLE);
		
		} else {
			LinearLayout layout = (LinearLayout)findViewById(R.id.pd_simple_layoutSizeSelect);
			layout.setVisibility(View.GONE);
		}
		
	}
	
	private void populateDefaultData(Products prod) {
		TextView txtProdTitle = (TextView) findViewById(R.id.pd_simple_txtProductTitle);
		TextView txtProdPrice = (TextView) findViewById(R.id.pd_simple_txtProductPrice);
		TextView txtProdDescr = (TextView) findViewById(R.id.pd_simple_txtProductDescr);
		
		txtProdTitle.setText(prod.getTitle());
		// This first shows the base price. For the size categories, the dialog's OK replaces it
		// with the chosen option's price.
		txtProdPrice.setText(prod.getPrice() + "€");
		txtProdDescr.setText(prod.getDescr());
		
		// New products in the size categories get the dialog straight away. Cancelling it leaves
		// priceForSizeSelected empty, which the add button later rejects.
		if (mcID == 27 || mcID == 28 || mcID == 67 || mcID == 71) {
			launchSizeSelect();
		}
	}
	
	private void populateCartItemData(CartItem itm) {
		TextView txtProdTitle = (TextView) findViewById(R.id.pd_simple_txtProductTitle);
		TextView txtProdPrice = (TextView) findViewById(R.id.pd_simple_txtProductPrice);
		TextView txtProdDescr = (TextView) findViewById(R.id.pd_simple_txtProductDescr);
		TextView txtComments = (TextView) findViewById(R.id.pd_simple_txtComments);
		EditText txtQnty = (EditText) findViewById(R.id.pd_simple_txtQuantity);
		TextView txtSize = (TextView) findViewById(R.id.pd_simple_txtSizeSelected);
		
		txtProdTitle.setText(itm.getProduct().getTitle());
		txtProdDescr.setText(itm.getProduct().getDescr());
		txtComments.setText(itm.getComments());
		// The quantity is prefilled, so the plus, minus and add buttons all start from the item's
		// saved count.
		txtQnty.setText(String.valueOf(itm.getQuantity()));
		
		// Only categories 27 and 28 reopen the size dialog here. So only they show the saved size
		// and price. Other items show their product's price.
		if (mcID == 27) {
			txtSize.setText(itm.getSizeSelected());
			txtProdPrice.setText(itm.getSizePriceSelected() + "€");
			
		} else if (mcID == 28) {
			txtSize.setText(itm.getSizeSelected());
			txtProdPrice.setText(itm.getSizePriceSelected() + "€");
			
		} else {
			txtProdPrice.setText(itm.getProduct().getPrice() + "€");
		}
		
		if (mcID == 27 || mcID == 28) {
			// The saved size and price stay if the dialog is cancelled.
			sizeSelected = itm.getSizeSelected();
			priceForSizeSelected = itm.getSizePriceSelected() + "€";
			launchSizeSelect();
		}
	}
	
	private OnClickListener addProductQuantity = new View.OnClickListener() { 
		public void onClick(View v) { 
			TextView qnty = (TextView) findViewById(R.id.pd_simple_txtQuantity);
			// A cleared quantity field counts as zero.
		    int quant = qnty.getText().length() == 0 ? 0 : Integer.valueOf(qnty.getText().toString());
		    quant++;
		    qnty.setText(String.valueOf(quant));
		    
		}
	};
	
	private OnClickListener minusProductQuantity = new View.OnClickListener() { 
		public void onClick(View v) { 
			TextView qnty = (TextView) findViewById(R.id.pd_simple_txtQuantity);
		    int quant = qnty.getText().length() == 0 ? 0 : Integer.valueOf(qnty.getText().toString());
		    // The quantity never goes below zero. A zero on an edited item later means removal.
		    if (quant > 0) quant--;
		    else quant = 0;
		    qnty.setText(String.valueOf(quant));
		}
	};
	
	private OnClickListener addProductToCart = new View.OnClickListener() { 
		public void onClick(View v) { 
			TextView qnty = (TextView) findViewById(R.id.pd_simple_txtQuantity);
			TextView txtComments = (TextView) findViewById(R.id.pd_simple_txtComments);
			// A cleared quantity field adds nothing and removes nothing.
			if (qnty.getText().length() == 0) {
				Toast.makeText(ProductDetailSimple.this, "Δεν έχετε επιλέξει σωστή ποσότητα!",
		                Toast.LENGTH_SHORT).show();
				return;
			}
		    int numQnty = Integer.valueOf(qnty.getText().toString());
		    
		    // Positive quantities build a fresh CartItem on both paths; zero goes to the removal
		    // branch below.
		    if (numQnty > 0) {
		    	CartItem ci = new CartItem();
		    
		    	if (selProduct != null) {
		    		// Base total: the quantity times the product's price string parsed as a float.
		    		// For example, quantity 3 and price "2.50" give 7.5, stored as the string
		    		// "7.5". The bonus is scaled by quantity the same way.
		    		String finalPrice = String.valueOf(Integer.valueOf(qnty.getText().toString()) * Float.parseFloat(selProduct.getPrice()));
				    String finalBonus = String.valueOf(Integer.valueOf(qnty.getText().toString()) * selProduct.getBonus());
				    
				    if (mcID == 27 || mcID == 28 || mcID == 67 || mcID == 71) {
				    	// The size dialog was cancelled or dismissed: nothing is added.
				    	if (priceForSizeSelected.equals("")) {
				    		Toast.makeText(ProductDetailSimple.this, "Δεν έχετε επιλέξει μέγεθος!",
					                Toast.LENGTH_SHORT).show();
				    		return;
				    	}
					    ci.setSizeSelected(sizeSelected);
					    ci.setSizePriceSelected(priceForSizeSelected.replace("€", ""));
					    // For the size categories the total is recomputed from the chosen size's price. This
					    // replaces the base total above.
					    finalPrice = String.valueOf(Integer.valueOf(qnty.getText().toString()) * Float.parseFloat(priceForSizeSelected.replace("€", "")));
					    
					    // 67 and 71 reopen no size dialog when edited in the cart, so their product
					    // carries the chosen size's price, which the edit screen shows. 27 and 28 keep
					    // the base price, which their size dialog reads again when the item is edited.
					    if (mcID == 67 || mcID == 71) selProduct.setPrice(priceForSizeSelected.replace("€", ""));
					    
				    }
		    		
		    		// New entries always set this to 0, while the edit path copies it from the
		    		// existing item.
		    		ci.setApoOla(0);
					ci.setItemID(selProduct.getPID());
					ci.setComments(txtComments.getText().toString());
					ci.setQuantity(Integer.valueOf(qnty.getText().toString()));
					// The product object is stored as is, including any price changed just above
					// for 67 and 71.
					ci.setProduct(selProduct);
					ci.setFinalPrice(finalPrice);
					ci.setFinalBonus(finalBonus);
				     
				     // The cart is reached through the application object, which outlives this
				     // activity.
				     MyAppData my = (MyAppData) getApplicationContext();
				     my.addItemToCart(ci);
		    		
		    	} else if (selCartItem != null) {
		    		// The unit price is the edited item's own, with the size and extras chosen on
		    		// its screen: its total over its quantity.
		    		String finalPrice = String.valueOf(Integer.valueOf(qnty.getText().toString()) * (Float.parseFloat(selCartItem.getFinalPrice()) / selCartItem.getQuantity()));
				    // For example, a saved total of "6.0" for quantity 2 gives a unit price of
				    // 3.0, so a new quantity of 5 yields "15.0". The bonus is taken per unit from
				    // the product instead.
				    String finalBonus = String.valueOf(Integer.valueOf(qnty.getText().toString()) * selCartItem.getProduct().getBonus());
				    
				    // The label is copied first, so other categories keep their saved one.
				    // Categories 27 and 28 then overwrite the label, size price and total, using
				    // the reopened dialog's choice or, if it was cancelled, the saved values.
				    ci.setSizeSelected(selCartItem.getSizeSelected());
				    if (mcID == 27 || mcID == 28) {
					    ci.setSizeSelected(sizeSelected);
					    ci.setSizePriceSelected(priceForSizeSelected.replace("€", ""));
					    finalPrice = String.valueOf(Integer.valueOf(qnty.getText().toString()) * Float.parseFloat(priceForSizeSelected.replace("€", "")));
				    }
				    
					ci.setItemID(selCartItem.getProduct().getPID());
					ci.setComments(txtComments.getText().toString());
					ci.setQuantity(Integer.valueOf(qnty.getText().toString()));
					ci.setProduct(selCartItem.getProduct());
					// The getProsforaStr, getUlikaSelected, getExtraSelected and getApoOla values
					// carry over from the edited item unchanged, so this screen can alter only the
					// quantity, comments and size.
					ci.setProsforaStr(selCartItem.getProsforaStr());
					ci.setUlikaSelected(selCartItem.getUlikaSelected());
					ci.setExtraSelected(selCartItem.getExtraSelected());
					ci.setApoOla(selCartItem.getApoOla());
					ci.setFinalPrice(finalPrice);
					ci.setFinalBonus(finalBonus);
				     
				     MyAppData my = (MyAppData) getApplicationContext();
				     // Uses the index from the intent rather than adding a new entry.
				     my.updateItemToCart(ci, selectedCartIndex);
		    	}
		    	
		    	Toast.makeText(ProductDetailSimple.this, "Προστέθηκε στο καλάθι!",
		                Toast.LENGTH_SHORT).show();
		    	
		    	// The screen closes only after an add or update. The early returns above keep it
		    	// open so the user can correct the input.
		    	finish();
		    } else {
		    	// A zero quantity on an existing cart item removes it
		    	if (selCartItem != null) {
			    	MyAppData my = (MyAppData) getApplicationContext();
			        // Uses the same intent index as the update call.
			        my.removeItemToCart(selCartItem, selectedCartIndex);
			        
			        finish();
		    	} else {
		    		// A zero quantity on a new product adds nothing and keeps the screen open.
		    		Toast.makeText(ProductDetailSimple.this, "Δεν έχετε επιλέξει σωστή ποσότητα!",
			                Toast.LENGTH_SHORT).show();
		    	}
		    }
		}
	};
	
	private class getProductDetails extends AsyncTask<String, Void, Bitmap> {
		private final ProgressDialog dialog = new ProgressDialog(ProductDetailSimple.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Ανάκτηση υλικών.");
			dialog.show();
		}

		protected void onPostExecute(Bitmap bitmap) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			getDataWS gd = new getDataWS();
			try {
				gd.getProductDetails(
						selProduct.getCID(), selProduct.getPID())
						.getJSONObject(0);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	public void launchSizeSelect() {
		// Options come from the product's nonzero prices. The label array keeps that order, so a
		// radio index maps back to the same label on OK.
		ArrayList<String> sizeList = createSizeList();
		
		CharSequence[] items = sizeList.toArray(new CharSequence[sizeList.size()]);
		
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("Επιλογή")
		.setSingleChoiceItems(items, 0,
		  new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface arg0, int arg1) {
		    	// Only the index is stored; the label and price are resolved when OK is pressed.
		    	selectedChoice = arg1;
		    } 
		})
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The list is rebuilt from the same fields used above, so selectedChoice points at
				// the label the user saw.
				ArrayList<String> sizeList = createSizeList();
				
				String selection = sizeList.get(selectedChoice);
				
				// Each category maps its labels to one of the product's price strings. The
				// new-product path reads selProduct, and the edit path reads the cart item's
				// product. A label that matches no branch leaves the previous size and price in
				// place.
				if (mcID == 27) {
					if (selCartItem == null) {
						if (selection.equals("330ml")) {
							sizeSelected = "330ml";
							priceForSizeSelected = selProduct.getPrice() + "€";
						}
						if (selection.equals("500ml")) {
							sizeSelected = "500ml";
							priceForSizeSelected = selProduct.getPrice2() + "€";
						}
						if (selection.equals("1.5lt")) {
							sizeSelected = "1.5lt";
							priceForSizeSelected = selProduct.getPrice3() + "€";
						}
					} else {
						if (selection.equals("330ml")) {
							sizeSelected = "330ml";
							priceForSizeSelected = selCartItem.getProduct().getPrice() + "€";
						}
						if (selection.equals("500ml")) {
							sizeSelected = "500ml";
							priceForSizeSelected = selCartItem.getProduct().getPrice2() + "€";
						}
						if (selection.equals("1.5lt")) {
							sizeSelected = "1.5lt";
							priceForSizeSelected = selCartItem.getProduct().getPrice3() + "€";
						}
					}
				} else if (mcID == 28) {
					if (selCartItem == null) {
						if (selection.equals("330ml")) {
							sizeSelected = "330ml";
							priceForSizeSelected = selProduct.getPrice() + "€";
						}
						if (selection.equals("500ml")) {
							sizeSelected = "500ml";
							priceForSizeSelected = selProduct.getPrice2() + "€";
						}
					} else {
						if (selection.equals("330ml")) {
							sizeSelected = "330ml";
							priceForSizeSelected = selCartItem.getProduct().getPrice() + "€";
						}
						if (selection.equals("500ml")) {
							sizeSelected = "500ml";
							priceForSizeSelected = selCartItem.getProduct().getPrice2() + "€";
						}
					}
					
				} else if (mcID == 67) {
					if (selCartItem == null) {
						if (selection.equals("Μικρό")) {
							sizeSelected = "Μικρό";
							priceForSizeSelected = selProduct.getPrice2() + "€";
						}
						if (selection.equals("Μεγάλο")) {
							sizeSelected = "Μεγάλο";
							priceForSizeSelected = selProduct.getPrice() + "€";
						}
					} else {
						if (selection.equals("Μικρό")) {
							sizeSelected = "Μικρό";
							priceForSizeSelected = selCartItem.getProduct().getPrice2() + "€";
						}
						if (selection.equals("Μεγάλο")) {
							sizeSelected = "Μεγάλο";
							priceForSizeSelected = selCartItem.getProduct().getPrice() + "€";
						}
					}
				} else if (mcID == 71) {
					if (selCartItem == null) {
						if (selection.equals("Απλές")) {
							sizeSelected = "Απλές";
							priceForSizeSelected = selProduct.getPrice() + "€";
						}
						if (selection.equals("Wedges")) {
							sizeSelected = "Wedges";
							priceForSizeSelected = selProduct.getPrice2() + "€";
						}
					} else {
						if (selection.equals("Απλές")) {
							sizeSelected = "Απλές";
							priceForSizeSelected = selCartItem.getProduct().getPrice() + "€";
						}
						if (selection.equals("Wedges")) {
							sizeSelected = "Wedges";
							priceForSizeSelected = selCartItem.getProduct().getPrice2() + "€";
						}
					}
				}
				
				TextView txtType = (TextView) findViewById(R.id.pd_simple_txtSizeSelected);
				TextView txtProdPrice = (TextView) findViewById(R.id.pd_simple_txtProductPrice);
				
				// The price text already carries the "€" sign, so it is set without adding one.
				txtType.setText(sizeSelected);
				txtProdPrice.setText(priceForSizeSelected);
				
			}
		})
		.setNegativeButton("CANCEL",
		new DialogInterface.OnClickListener() {
		          // Cancelling keeps whatever size and price were set before: empty for a new
		          // product, or the saved ones for an edited item in 27 or 28.
		          public void onClick(DialogInterface dialog, int id) {
		          }
		});
		ab.create();
		ab.show();
	}
	
	// Lists only the options whose price is not "0.00"
	private ArrayList<String> createSizeList() {
		ArrayList<String> sizeList = new ArrayList<String>();
		
		// For example, category 27 with prices "1.20", "0.00" and "3.00" yields 330ml and 1.5lt,
		// so index 1 on OK selects 1.5lt with getPrice3. Any other category id returns an empty
		// list.
		if (mcID == 27) {
			if (selCartItem == null) {
				if (!selProduct.getPrice().equalsIgnoreCase("0.00")) {
					sizeList.add("330ml");
				}
				if (!selProduct.getPrice2().equalsIgnoreCase("0.00")) {
					sizeList.add("500ml");
				}
				if (!selProduct.getPrice3().equalsIgnoreCase("0.00")) {
					sizeList.add("1.5lt");
				}
			} else {
				if (!selCartItem.getProduct().getPrice().equalsIgnoreCase("0.00")) {
					sizeList.add("330ml");
				}
				if (!selCartItem.getProduct().getPrice2().equalsIgnoreCase("0.00")) {
					sizeList.add("500ml");
				}
				if (!selCartItem.getProduct().getPrice3().equalsIgnoreCase("0.00")) {
					sizeList.add("1.5lt");
				}
			}
			
		} else if (mcID == 28) {
			if (selCartItem == null) {
				if (!selProduct.getPrice().equalsIgnoreCase("0.00")) {
					sizeList.add("330ml");
				}
				if (!selProduct.getPrice2().equalsIgnoreCase("0.00")) {
					sizeList.add("500ml");
				}
			} else {
				if (!selCartItem.getProduct().getPrice().equalsIgnoreCase("0.00")) {
					sizeList.add("330ml");
				}
				if (!selCartItem.getProduct().getPrice2().equalsIgnoreCase("0.00")) {
					sizeList.add("500ml");
				}
			}
			
		} else if (mcID == 67) {
			// Small is the second price and large the first, as the OK handler assigns them.
			if (selCartItem == null) {
				if (!selProduct.getPrice2().equalsIgnoreCase("0.00")) {
					sizeList.add("Μικρό");
				}
				if (!selProduct.getPrice().equalsIgnoreCase("0.00")) {
					sizeList.add("Μεγάλο");
				}
			} else {
				if (!selCartItem.getProduct().getPrice2().equalsIgnoreCase("0.00")) {
					sizeList.add("Μικρό");
				}
				if (!selCartItem.getProduct().getPrice().equalsIgnoreCase("0.00")) {
					sizeList.add("Μεγάλο");
				}
			}
		} else if (mcID == 71) {
			if (selCartItem == null) {
				if (!selProduct.getPrice().equalsIgnoreCase("0.00")) {
					sizeList.add("Απλές");
				}
				if (!selProduct.getPrice2().equalsIgnoreCase("0.00")) {
					sizeList.add("Wedges");
				}
			} else {
				if (!selCartItem.getProduct().getPrice().equalsIgnoreCase("0.00")) {
					sizeList.add("Απλές");
				}
				if (!selCartItem.getProduct().getPrice2().equalsIgnoreCase("0.00")) {
					sizeList.add("Wedges");
				}
			}
		}
		
		return sizeList;
	}
	
}
