/*
 * Shows one product passed as a serializable intent extra, loads its sizes, ingredients and extras
 * from a web service in the background, and then walks the user through a chain of choice dialogs
 * before adding a priced line to the app's shared cart. After loading, the size dialog opens. Its
 * OK opens the whole-or-custom choice, which leads either straight to the extras dialog or first
 * to the ingredient dialog. The dialogs share state through fields: tick arrays aligned with the
 * label arrays, the checkout strings, the apola flag and the chosen size. The price label is
 * shared state too: the size dialog sets it, the extras dialog adds to and subtracts from it, and
 * the cart button reads it back, so it must stay a number followed by €.
 */
package gr.zalveto.thraka;

import Models.CartItem;
import Models.Extra;
import Models.Products;
import Models.Size;
import Models.Uliko;

import Parsers.JSONParser;
import Parsers.getDataWS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailPites extends Activity{

	/**
	 * Replaced in onCreate by the intent extra. Its CID and PID key the details request, and its
	 * bonus feeds the cart item.
	 */
	Products selProduct = new Products();
	/**
	 * Replaced in doInBackground by the parser results. onPostExecute turns these lists into the
	 * dialog labels.
	 */
	ArrayList<Uliko> lstUlika = new ArrayList<Uliko>();
	ArrayList<Extra> lstExtras = new ArrayList<Extra>();
	ArrayList<Size> lstSizes = new ArrayList<Size>();
	
	/**
	 * These only mark whether the matching dialog has opened before. Null means the tick array is
	 * rebuilt on the next open.
	 */
	ArrayList<String> lstSelectedUlika = null;
	ArrayList<String> lstSelectedExtras = null;
	/**
	 * Tick arrays with one slot per label in the matching *_check array. The dialogs edit them in
	 * place, so ticks persist between opens.
	 */
	boolean[] selectedUlika = null;
	boolean[] selectedExtras = null;
	boolean[] selectedSizes = null;
	
	/**
	 * Confirmed choices copied into the cart item. The ingredient string lists removed ingredients
	 * and the extras string lists added extras, both comma-joined. Null means never confirmed or
	 * reset.
	 */
	String ulika_selected_checkout = null;
	String extra_selected_checkout = null;
	String size_selected_checkout = null;
	
	/**
	 * Dialog labels built in onPostExecute. Extras and sizes read "name, price€", and the extras
	 * dialog splits on the comma to get both parts back.
	 */
	String[] ulika_check = null;
	String[] extra_check = null;
	String[] size_check = null;
	
	/**
	 * True while the whole product is chosen. The cart item stores true as ApoOla 0 and false as
	 * 1.
	 */
	boolean apola = true;
	/**
	 * Empty until a size is picked. The size dialog's OK then falls back to the first size.
	 */
	String selectedSize = "";
	String selectedSizePrice = "";
	
	@Override
    protected void onCreate(final Bundle savedInstanceState){
		
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as Android rejects window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.pd_pites_layout);
		
        // The extra must be present with title, price and description set, since the next lines
        // call toString on each.
        selProduct = (Products) getIntent().getSerializableExtra("selectedProduct");
        
		TextView txtProdTitle = (TextView) findViewById(R.id.pd_pites_txtProductTitle);
		TextView txtProdPrice = (TextView) findViewById(R.id.pd_pites_txtProductPrice);
		TextView txtProdDescr = (TextView) findViewById(R.id.pd_pites_txtProductDescr);
		ImageView goBack = (ImageView) findViewById(R.id.pd_pites_back);
		
		txtProdTitle.setText(selProduct.getTitle().toString());
		// The label holds the base price plus €. The extras and cart handlers strip the € and
		// parse the rest as a float, so it has to keep this form.
		txtProdPrice.setText(selProduct.getPrice().toString()+"€");
		txtProdDescr.setText(selProduct.getDescr().toString());
		
		// Load ingredients, extras & sizes ---------------------------------------------------------------
		new getProductDetails().execute();
		// -----------------------------------------------------------------------------------------------
		
        final ImageButton addQnty = (ImageButton) findViewById(R.id.pd_pites_imgPlusQnty);
        final ImageButton minusQnty = (ImageButton) findViewById(R.id.pd_pites_imgMinusQnty);
        final ImageButton addToCart = (ImageButton) findViewById(R.id.pd_pites_btnAddToCart);
        final TextView txtType = (TextView) findViewById(R.id.pd_pites_txtTypeSelected);
        final TextView txtUlika = (TextView) findViewById(R.id.pd_pites_txtUlikaSelected);
        final TextView txtExtra = (TextView) findViewById(R.id.pd_pites_txtExtraSelected);
        final TextView txtSize = (TextView) findViewById(R.id.pd_pites_txtSizeSelected);
        
        // Each label below can reopen its dialog by hand, outside the chain started after loading.
        addQnty.setOnClickListener(this.addProductQuantity);
        minusQnty.setOnClickListener(this.minusProductQuantity);
        addToCart.setOnClickListener(this.addProductToCart);
        txtType.setOnClickListener(this.selectTypeListener);
        txtUlika.setOnClickListener(this.selectUlikaListener);
        txtExtra.setOnClickListener(this.selectExtraListener);
        txtSize.setOnClickListener(this.selectSizeListener);
        goBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ProductDetailPites.this.finish();
			}
        });
        
    }
	
	private View.OnClickListener selectTypeListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			launchSelect();
		}
	};

	private View.OnClickListener selectUlikaListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			launchAddUlika();
		}
	};
	
	private View.OnClickListener selectExtraListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			launchAddExtras();
		}
	};
	
	private View.OnClickListener selectSizeListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			launchSizeSelect();
		}
	};
	
	private View.OnClickListener addProductQuantity = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			int quant = 0;
			TextView qnty = (TextView) findViewById(R.id.pd_pites_txtQuantity);
			
			// The quantity label must hold a plain integer, or Integer.valueOf throws. No upper
			// bound is applied.
			quant = Integer.valueOf(qnty.getText().toString());
			qnty.setText(String.valueOf(quant+1));
		}
		
	};
	
	private View.OnClickListener minusProductQuantity = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			int quant = 0;
			TextView qnty = (TextView) findViewById(R.id.pd_pites_txtQuantity);
			quant = Integer.valueOf(qnty.getText().toString());
			// Clamps at zero, so 0 stays 0. The cart button then refuses the item.
			if(quant > 0){
				quant -= 1;
			}else{
				quant = 0;
			}
			qnty.setText(String.valueOf(quant));
		}
		
	};
	
	private View.OnClickListener addProductToCart = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			TextView qnty = (TextView) findViewById(R.id.pd_pites_txtQuantity);
			TextView txtPrice = (TextView) findViewById(R.id.pd_pites_txtProductPrice);
			TextView txtComments = (TextView) findViewById(R.id.pd_pites_txtComments);
			// A zero quantity only shows a toast, and the screen stays open.
			if(Integer.valueOf(qnty.getText().toString()) > 0){
				// The total is the price label, which by now holds the size price plus any checked
				// extras, times the quantity. For quantity 2 and a label of "4.5€" the stored
				// final price is "9.0". Rounding to cents drops float noise, so 3 at "4.3€" gives
				// "12.9", not "12.900001".
				String finalPrice = String.valueOf(Math.round(Integer.valueOf(qnty.getText().toString()) * Float.parseFloat(txtPrice.getText().toString().replace("€", "")) * 100) / 100f);
				// The bonus scales with the quantity: 3 items with a bonus of 2 give 6.
				String finalBonus = String.valueOf(Integer.valueOf(qnty.getText().toString()) * selProduct.getBonus());
				CartItem ci = new CartItem();
				ci.setItemID(selProduct.getPID());
				ci.setComments(txtComments.getText().toString());
				ci.setQuantity(Integer.valueOf(qnty.getText().toString()));
				ci.setProduct(selProduct);
				// May be null (whole product, or never confirmed) or empty (ingredient dialog
				// confirmed with nothing removed).
				ci.setUlikaSelected(ulika_selected_checkout);
				ci.setFinalPrice(finalPrice);
				ci.setFinalBonus(finalBonus);
				ci.setExtraSelected(extra_selected_checkout);
				// Only the size name is stored. Its price already reached finalPrice through the
				// price label.
				ci.setSizeSelected(selectedSize);
				if(apola){
					ci.setApoOla(0);
				}else{
					ci.setApoOla(1);
				}
				
				// The application object holds the cart across screens, so the item outlives this
				// activity, which closes right after.
				MyAppData my = (MyAppData)getApplicationContext();
				my.addItemToCart(ci);
				
				Toast.makeText(ProductDetailPites.this, "Προστέθηκε στο καλάθι!", Toast.LENGTH_SHORT).show();
				ProductDetailPites.this.finish();
			}else{
				Toast.makeText(ProductDetailPites.this, "Δέν έχετε επιλέξει σωστή ποσότητα!", Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
	
	public void launchAddUlika(){
		String[] items = ulika_check;
		// On first open every ingredient starts ticked, meaning nothing is removed. This replaces
		// the all-false array that onPostExecute built.
		if(lstSelectedUlika == null){
			selectedUlika = new boolean[ulika_check.length];
			lstSelectedUlika = new ArrayList<String>();
			for(int i=0; i<selectedUlika.length; i++){
				selectedUlika[i] = true;
			}
		}
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("Επιλέξτε υλικά")
		.setMultiChoiceItems(items, selectedUlika, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which,boolean isChecked) {
				if(isChecked){
					selectedUlika[which] = true;
				}else{
					selectedUlika[which] = false;
				}
			}
		})
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String ulika = "";
				TextView txtUlika = (TextView) findViewById(R.id.pd_pites_txtUlikaSelected);
				// Collect the ingredients that were unchecked (removed)
				for(int j=0; j<selectedUlika.length; j++) {
					if(selectedUlika[j] == false){
						ulika += ulika_check[j] + ",";
					}
				}
				if(ulika.length() > 0){
					// Drops the trailing comma. With B and C unticked out of A, B, C the loop
					// builds "B,C," and this leaves "B,C". With everything ticked the result stays
					// empty.
					ulika = ulika.substring(0, ulika.length()-1);
				}
				ulika_selected_checkout = ulika;
				txtUlika.setText(ulika);
				// Confirmed ingredients lead on to the extras, the next step in the chain.
				launchAddExtras();
			}
		})
		.setNegativeButton("CANCEL", new DialogInterface.OnClickListener(){
			// Ticks changed before CANCEL stay in selectedUlika and show on the next open, while
			// ulika_selected_checkout keeps its last confirmed value.
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});
		ab.create();
		ab.show();
	}
	
	public void launchSelect() {
		String[] items = { "Απ'όλα", "Επιλογή υλικών"};
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		// The dialog opens on the current choice, so OK without a tap keeps what it shows.
		ab.setTitle("Επιλογή")
		.setSingleChoiceItems(items, apola ? 0 : 1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			    // A tap updates apola and the type label at once. OK then only routes on to the
			    // next dialog.
			    if(which == 1){
			    	apola = false;
			    	TextView txtType = (TextView) findViewById(R.id.pd_pites_txtTypeSelected);
					txtType.setText("Επιλογή υλικών");
			    }else{
			    	apola = true;
			    	TextView txtType = (TextView) findViewById(R.id.pd_pites_txtTypeSelected);
					txtType.setText("Απ'όλα");
			    }
			}
		})
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The route follows the last tap. A whole product goes to extras, and a custom one
				// goes to the ingredients first.
				if(apola){
					apola = true;
					// No ingredient is left out any more.
					ulika_selected_checkout = null;
					TextView txtType = (TextView) findViewById(R.id.pd_pites_txtTypeSelected);
					txtType.setText("Απ'όλα");
					TextView txtYlika = (TextView) findViewById(R.id.pd_pites_txtUlikaSelected);
					txtYlika.setText("Όλα τα υλικά");
					launchAddExtras();
				}else{
					launchAddUlika();
					apola = false;
					TextView txtType = (TextView) findViewById(R.id.pd_pites_txtTypeSelected);
					txtType.setText("Επιλογή υλικών");
				}
			}
		})
		.setNegativeButton("CANCEL", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Cancelling this choice closes the whole screen, while cancelling the other
				// dialogs keeps the screen open.
				ProductDetailPites.this.finish();
			}
		});
		ab.create();
		ab.show();
	}

	public void launchAddExtras(){
		String[] items = extra_check;
		// lstSelectedExtras is only set here, so after the first open this branch is skipped. The
		// size dialog replaces selectedExtras itself when it resets the extras.
		if(lstSelectedExtras == null){
			// All extras start unchecked. Reopening the dialog shows the picks last confirmed.
			selectedExtras = new boolean[extra_check.length];
			lstSelectedExtras = new ArrayList<String>();
		}
		// CANCEL or back puts these back, so the price and the ticks stay with the recorded extras.
		final boolean[] extrasBefore = selectedExtras.clone();
		final String priceBefore = ((TextView) findViewById(R.id.pd_pites_txtProductPrice)).getText().toString();
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("Επιλέξτε extras")
		.setMultiChoiceItems(items, selectedExtras, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which,boolean isChecked) {
				// Each entry is "name, price€"; adjust the shown price accordingly
				if(isChecked){
					selectedExtras[which] = true;
					String[] tokens = extra_check[which].split(",");
					TextView txtPrice = (TextView) findViewById(R.id.pd_pites_txtProductPrice);
					// Each entry reads "name, price€", so tokens[1] is the price with a leading
					// space and the euro sign, and Float.parseFloat ignores the space. Checking
					// "X, 0.5€" while the label shows "3.5€" makes it "4.0€". Unchecking subtracts
					// the same amount again. The sum is rounded to cents, so float noise such as
					// "3.6999998" never shows.
					float sum = Math.round((Float.parseFloat(txtPrice.getText().toString().replace("€", "")) + Float.parseFloat(tokens[1].replace("€", ""))) * 100) / 100f;
					txtPrice.setText(String.valueOf(sum)+"€");
				}else{
					selectedExtras[which] = false;
					String[] tokens = extra_check[which].split(",");
					TextView txtPrice = (TextView) findViewById(R.id.pd_pites_txtProductPrice);
					float sum = Math.round((Float.parseFloat(txtPrice.getText().toString().replace("€", "")) - Float.parseFloat(tokens[1].replace("€", ""))) * 100) / 100f;
					txtPrice.setText(String.valueOf(sum)+"€");
				}
			}
		})
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String extra = "";
				TextView txtExtra = (TextView) findViewById(R.id.pd_pites_txtExtraSelected);
				// Rebuilds the whole string from the ticks, so extras unticked since the last OK
				// drop out of it.
				for(int j=0; j<selectedExtras.length; j++) {
					if(selectedExtras[j] == true){
						String[] tokens = extra_check[j].split(",");
						extra +=  tokens[0] + ",";
					}
				}
				// Drops the trailing comma. With nothing checked, the label and
				// extra_selected_checkout become empty.
				if(extra.length() > 1){
					extra = extra.substring(0, extra.length()-1);
				}
				extra_selected_checkout = extra;
				txtExtra.setText(extra);
			}
		})
		.setNegativeButton("CANCEL", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// cancel() fires the OnCancelListener below, so CANCEL and the back key share one
				// restore path.
				dialog.cancel();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				// Swapping in the clone also undoes ticks the dialog wrote into the old array.
				selectedExtras = extrasBefore;
				((TextView) findViewById(R.id.pd_pites_txtProductPrice)).setText(priceBefore);
			}
		});
		ab.create();
		ab.show();
	}

	public void launchSizeSelect() {
		String[] items = size_check;
		// The dialog opens on the size already chosen, or on the first one.
		int checked = 0;
		// The names are matched in order and the last match wins. checked stays 0 when nothing
		// matches, so the first row shows as picked before any size is recorded.
		for(int k=0; k<lstSizes.size(); k++) if(lstSizes.get(k).getName().equals(selectedSize)) checked = k;
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("Επιλέξτε τύλιγμα")
		.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TextView txtType = (TextView) findViewById(R.id.pd_pites_txtSizeSelected);
				// which indexes lstSizes directly, so size_check must list the sizes in the same
				// order.
				Size sel = lstSizes.get(which);
					selectedSize = sel.getName();
					selectedSizePrice = sel.getPrice();
					txtType.setText(selectedSize);
					TextView txtPrice = (TextView) findViewById(R.id.pd_pites_txtProductPrice);
					// Picking a size replaces the shown price rather than adding to it, so the
					// extras start over too and are offered again after this dialog.
					txtPrice.setText(selectedSizePrice+"€");
					selectedExtras = new boolean[extra_check.length];
					extra_selected_checkout = null;
					((TextView) findViewById(R.id.pd_pites_txtExtraSelected)).setText("");
			}
		})
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Nothing picked: fall back to the first size
				if(selectedSize.equals("")){
					// Needs at least one size, since an empty list makes get(0) throw.
					Size sel = lstSizes.get(0);
					selectedSize = sel.getName();
					selectedSizePrice = sel.getPrice();
					TextView txtType = (TextView) findViewById(R.id.pd_pites_txtSizeSelected);
					txtType.setText(selectedSize);
					TextView txtPrice = (TextView) findViewById(R.id.pd_pites_txtProductPrice);
					txtPrice.setText(selectedSizePrice+"€");
				}
				// A size always leads on to the whole-or-custom choice, whether it was tapped or
				// defaulted.
				launchSelect();
			}
		})
		.setNegativeButton("CANCEL", new DialogInterface.OnClickListener(){
			// CANCEL ends the chain. A size tapped before it stays, together with its price and
			// the cleared extras.
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});
		ab.create();
		ab.show();
	}
	
	private class getProductDetails extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Made non-cancelable in onPreExecute, so the user cannot act on the screen before the
		 * lists exist.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ProductDetailPites.this);
		/**
		 * Set when the details could not be fetched or read.
		 */
		private boolean failed = false;

		@Override
		protected void onPreExecute(){
			dialog.setMessage("Ανάκτηση δεδομένων.");
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap){
			if (dialog.isShowing()){
				if (failed){
					// Without sizes, ingredients and extras no right cart item can be built.
					dialog.dismiss();
					MyAppData.showConnectionError(ProductDetailPites.this);
					finish();
					return;
				}
		        // i, j and k count only non-null entries, so each one is the next free slot in its
		        // label array.
		        int i = 0,j = 0,k = 0;
		        
		        ulika_check = new String[lstUlika.size()];
		        selectedUlika = new boolean[lstUlika.size()];
		        for(Uliko u : lstUlika){
		        	if(u != null){
		        		ulika_check[i] = u.getName().toString();
		        		selectedUlika[i] = false;
		        		i++;
		        	}
		        }
		        extra_check = new String[lstExtras.size()];
		        selectedExtras = new boolean[lstExtras.size()];
		        for(Extra e : lstExtras){
		        	if(e != null){
		        		// Extra names must hold no comma, since the extras dialog splits on ","
		        		// and takes token 1 as the price.
		        		extra_check[j] = e.getName().toString() + ", " + e.getPrice1().toString() + "€";
		        		selectedExtras[j] = false;
		        		j++;
		        	}
		        }
		        
		        size_check = new String[lstSizes.size()];
		        selectedSizes = new boolean[lstSizes.size()];
		        for(Size e : lstSizes){
		        	if(e != null){
		        		size_check[k] = e.getName().toString() + ", " + e.getPrice().toString() + "€";
		        		selectedSizes[k] = false;
		        		k++;
		        	}
		        }
		        
				dialog.dismiss();
				
				// Starts the dialog chain only after all three label arrays exist, because the
				// dialogs index into them.
				launchSizeSelect();
			}
		}

		@Override
		protected Bitmap doInBackground(final String... args){
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			// Runs on a worker thread. The results go into the activity's list fields, which
			// onPostExecute reads on the UI thread after this returns.
			getDataWS gd = new getDataWS();
			try{
				JSONArray parentArr = gd.getProductDetails(selProduct.getCID(), selProduct.getPID());
				// Only the first object of the answer is used. Sizes, ingredients and extras are
				// all parsed from that one object.
				JSONObject obj = parentArr.getJSONObject(0);
				
				// A failed request (null), an empty answer or one the parsers cannot read ends in
				// the catch and is reported in onPostExecute. The returned bitmap is always null,
				// so only these lists matter.
				lstUlika = JSONParser.parseUlikaInProduct(obj.toString());
				lstExtras = JSONParser.parseExtraInProduct(obj.toString());
				lstSizes = JSONParser.parseSizeInProduct(obj.toString());
			} catch(Exception e){
				e.printStackTrace();
				failed = true;
			}
			return null;
		}
	}
	
}
