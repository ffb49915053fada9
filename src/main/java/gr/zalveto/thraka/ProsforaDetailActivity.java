/*
 * Lets a customer put together one of the offers numbered 0 to 4, chosen by the integer
 * "prosforaSelected" intent extra, and add it to the cart. onCreate sets the title, description
 * and visible selection rows, then starts getProsforaItems, which fetches the offer's product
 * lists through getDataWS and parses them with JSONParser. When the task finishes, the lists
 * become label arrays and a chain of single-choice dialogs walks through the pizzas, or a pizza,
 * salad and drink. Each choice stores the chosen Prosfora in a field and updates the price text.
 * The price TextView carries the running total from dialog to dialog, so each step reads what the
 * previous one wrote; add to cart checks quantity and choices, then hands a CartItem to MyAppData.
 */
package gr.zalveto.thraka;

import Models.CartItem;
import Models.Products;
import Models.Prosfora;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProsforaDetailActivity extends Activity {
	
	/**
	 * Offer number, set from the intent in onCreate; each branch in this class tests it against 0
	 * to 4, so any other value sets no texts and fetches nothing.
	 */
	int prosforaSelected = -1;
	
	/**
	 * Product lists per selection row, filled in the background by getProsforaItems; for offers 0
	 * and 1 the pizza lists end up as one shared list object.
	 */
	ArrayList<Prosfora> lstProsforaPizza1 = new ArrayList<Prosfora>();
	ArrayList<Prosfora> lstProsforaPizza2 = new ArrayList<Prosfora>();
	ArrayList<Prosfora> lstProsforaPizza3 = new ArrayList<Prosfora>();
	ArrayList<Prosfora> lstProsforaSalad = new ArrayList<Prosfora>();
	ArrayList<Prosfora> lstProsforaAnaps = new ArrayList<Prosfora>();
	
	/**
	 * Dialog labels built in onPostExecute, one per list entry and in the same order, so a clicked
	 * index picks the matching Prosfora from the list.
	 */
	String[] pizza1 = null;
	String[] pizza2 = null;
	String[] pizza3 = null;
	String[] salates = null;
	String[] anapsuktika = null;
	
	// selected
	String selectedProsfora ="";
	
	/**
	 * Choices made in the dialogs; each stays null until picked, and addProductToCart refuses to
	 * build an item while a choice the offer needs is still null.
	 */
	Prosfora selectedPizza1 = null;
	Prosfora selectedPizza2 = null;
	Prosfora selectedPizza3 = null;
	Prosfora selectedSalata = null;
	Prosfora selectedAnapsuktiko = null;
	
	/**
	 * Configures the screen for the chosen offer before any data arrives; the selection dialogs
	 * only open once the background fetch has finished.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pd_prosfora_layout);
		
		// A missing extra falls back to 0, so the screen then shows the first offer.
		prosforaSelected = getIntent().getIntExtra("prosforaSelected", 0);
		
		LinearLayout pizza1 = (LinearLayout) findViewById(R.id.pd_prosfora_pizza1);
		LinearLayout pizza2 = (LinearLayout) findViewById(R.id.pd_prosfora_pizza2);
		LinearLayout pizza3 = (LinearLayout) findViewById(R.id.pd_prosfora_pizza3);
		LinearLayout salata = (LinearLayout) findViewById(R.id.pd_prosfora_salata);
		LinearLayout anapsuktiko = (LinearLayout) findViewById(R.id.pd_prosfora_anapsuktiko);
		
		TextView txtProsforaDescr = (TextView) findViewById(R.id.pd_prosfora_txtProductDescr);
		TextView txtProsforaTitle = (TextView) findViewById(R.id.pd_prosfora_txtProductTitle);
		TextView txtProsforaPrice = (TextView) findViewById(R.id.pd_prosfora_txtProductPrice);
		
		// Offer 0 uses all three pizza rows and hides salad and drink.
		if (prosforaSelected == 0) {
			txtProsforaTitle.setText("Προσφορά Pizza");
			txtProsforaDescr.setText("Με 2 οικογενειακές πίτσες, 1 πίτσα ίσης ή μικρότερης αξίας δώρο");
			selectedProsfora = "Προσφορές Πίτσες Προσφορά 1";
			salata.setVisibility(View.GONE);
			anapsuktiko.setVisibility(View.GONE);
		}
		
		// Offer 1 uses two pizza rows.
		if (prosforaSelected == 1) {
			txtProsforaTitle.setText("Προσφορά Pizza");
			txtProsforaDescr.setText("Με 1 οικογενειακή πίτσα, η δεύτερη πίτσα στη μισή τιμή");
			selectedProsfora = "Προσφορές Πίτσες Προσφορά 2";
			pizza3.setVisibility(View.GONE);
			salata.setVisibility(View.GONE);
			anapsuktiko.setVisibility(View.GONE);
		}
		
		
		// Offer 2 uses one pizza row plus the salad and drink rows.
		if (prosforaSelected == 2) {
			txtProsforaTitle.setText("Προσφορά Pizza");
			txtProsforaDescr.setText("Με 1 πίτσα γίγας, 1 σαλάτα του Καίσαρα & 1 Coca Cola 1,5lt δώρο");
			selectedProsfora = "Προσφορές Πίτσες Προσφορά 3";
			pizza2.setVisibility(View.GONE);
			pizza3.setVisibility(View.GONE);
		}
		
		
		// Offer 3 uses two pizza rows; the task fills the first from the "gigas" list and the
		// second from the "normal" list.
		if (prosforaSelected == 3) {
			txtProsforaTitle.setText("Προσφορά Pizza");
			txtProsforaDescr.setText("Με 1 πίτσα γίγας, 1 οικογενειακή πίτσα αξίας έως 7€ δώρο");
			selectedProsfora = "Προσφορές Πίτσες Προσφορά 4";
			pizza3.setVisibility(View.GONE);
			salata.setVisibility(View.GONE);
			anapsuktiko.setVisibility(View.GONE);
		}
		
		// Offer 4 has nothing to choose: all rows are hidden and the price is written straight
		// into the text, which addProductToCart later parses after stripping the euro sign.
		if (prosforaSelected == 4) {
			txtProsforaTitle.setText("Προσφορά με το κιλό");
			txtProsforaPrice.setText("11€");
			txtProsforaDescr.setText("1 κοτόπουλο σούβλας, πατάτες & αναψυκτικό");
			selectedProsfora = "Προσφορά με το κιλό";
			pizza1.setVisibility(View.GONE);
			pizza2.setVisibility(View.GONE);
			pizza3.setVisibility(View.GONE);
			salata.setVisibility(View.GONE);
			anapsuktiko.setVisibility(View.GONE);
		}
		
		
		
		ImageButton addQnty = (ImageButton) findViewById(R.id.pd_prosfora_imgPlusQnty);
		ImageButton minusQnty = (ImageButton) findViewById(R.id.pd_prosfora_imgMinusQnty);
		ImageButton addToCart = (ImageButton) findViewById(R.id.pd_prosfora_btnAddToCart);
		
		ImageView goBack = (ImageView) findViewById(R.id.pd_prosfora_back);
		
		// Quantity and cart buttons share the listener fields defined at the end of the class.
		addQnty.setOnClickListener(addProductQuantity);
		minusQnty.setOnClickListener(minusProductQuantity);
		addToCart.setOnClickListener(addProductToCart);
		goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // read products from web service
        new getProsforaItems().execute();
	}
	
	/**
	 * Runs the web-service requests off the UI thread in doInBackground, then builds labels and
	 * opens the first dialog on the UI thread in onPostExecute.
	 */
	private class getProsforaItems extends AsyncTask<String, Void, Bitmap> {
		   /**
		    * Not cancelable, so the user cannot leave the screen while the fetch runs;
		    * onPostExecute only does its work while this dialog is still showing.
		    */
		   private final ProgressDialog dialog = new ProgressDialog(ProsforaDetailActivity.this);
		   // Set when a request could not reach or read the shop.
		   private boolean failed = false;
		   
		   protected void onPreExecute() {
	          dialog.setMessage("Ανάκτηση προιόντων προσφοράς.");
	          dialog.show();
	          dialog.setCanceledOnTouchOutside(false);
	          dialog.setCancelable(false);
		   }
		   @Override
		   protected Bitmap doInBackground(String... args) {
			   dialog.setCanceledOnTouchOutside(false);	  
			   dialog.setCancelable(false);
			   try {
				   
				   getDataWS gd = new getDataWS();
				   
				   
				   // Offer 0 fetches the "normal" list once and uses it for all three pizza rows.
				   if(prosforaSelected == 0) {
					   JSONObject pizzaRes = gd.getProsforaPizza("normal");
					   // A null response marks the whole fetch as failed.
					   failed = pizzaRes == null;
					   
					   lstProsforaPizza1 = new ArrayList<Prosfora>();
					   lstProsforaPizza2 = new ArrayList<Prosfora>();
					   lstProsforaPizza3 = new ArrayList<Prosfora>();
					   lstProsforaPizza1 = Parsers.JSONParser.parseProsforesObj(pizzaRes);
					   lstProsforaPizza2 = lstProsforaPizza1;
					   lstProsforaPizza3 = lstProsforaPizza1;
				   }
				   
				   if(prosforaSelected == 1) {
					   JSONObject pizzaRes = gd.getProsforaPizza("normal");
					   failed = pizzaRes == null;
					   
					   lstProsforaPizza1 = new ArrayList<Prosfora>();
					   lstProsforaPizza2 = new ArrayList<Prosfora>();
					   lstProsforaPizza1 = Parsers.JSONParser.parseProsforesObj(pizzaRes);
					   lstProsforaPizza2 = lstProsforaPizza1;
				   }
				   
				   // Offer 2 needs three requests; a null from any one of them marks the fetch as
				   // failed.
				   if(prosforaSelected == 2) {
					   JSONObject pizzaRes = gd.getProsforaPizza("gigas");
					   JSONObject salateRes = gd.getProsforaSalates();
					   JSONObject anapsRes = gd.getProsforaAnapsuktika();
					   failed = pizzaRes == null || salateRes == null || anapsRes == null;
					   
					   lstProsforaPizza1 = new ArrayList<Prosfora>();
					   lstProsforaSalad = new ArrayList<Prosfora>();
					   lstProsforaAnaps = new ArrayList<Prosfora>();
					   lstProsforaPizza1 = Parsers.JSONParser.parseProsforesObj(pizzaRes);
					   lstProsforaSalad = Parsers.JSONParser.parseProsforesObj(salateRes);
					   lstProsforaAnaps = Parsers.JSONParser.parseProsforesObj(anapsRes);
				   }
				   
				   if(prosforaSelected == 3) {
					   JSONObject pizzaRes1 = gd.getProsforaPizza("gigas");
					   JSONObject pizzaRes2 = gd.getProsforaPizza("normal");
					   failed = pizzaRes1 == null || pizzaRes2 == null;
					   
					   lstProsforaPizza1 = new ArrayList<Prosfora>();
					   lstProsforaPizza2 = new ArrayList<Prosfora>();
					   lstProsforaPizza1 = Parsers.JSONParser.parseProsforesObj(pizzaRes1);
					   lstProsforaPizza2 = Parsers.JSONParser.parseProsforesObj(pizzaRes2);
				   }
				   
			   } catch (Exception e) {
				   // Any exception from the requests or parsing is handled like a null response,
				   // so onPostExecute shows the connection error and closes the screen.
				   e.printStackTrace();
				   failed = true;
			   }
			   
			   return null;
		   }
		    
		   @Override
		   protected void onPostExecute(final Bitmap bitmap) {
			   // Without the offer's products no right cart item can be built.
			   if (failed) {
				   // The progress dialog is closed before the error is shown and the activity
				   // finishes.
				   dialog.dismiss();
				   MyAppData.showConnectionError(ProsforaDetailActivity.this);
				   finish();
				   return;
			   }
			   
			   // Offer 4 matches none of the branches below, so for it the dialog is only
			   // dismissed.
			   if (dialog.isShowing()) {
				   int j = 0;
				   if(prosforaSelected == 0) {
					   j = 0;
					   // Pizza labels read "description, price€", so the customer sees each price
					   // before choosing.
					   pizza1 = new String[lstProsforaPizza1.size()];
						for(Prosfora pros : lstProsforaPizza1) {
							pizza1[j] = pros.getDescr() + ", " + pros.getPrice() + "€";
							j++;
						}
						// pizza2 and pizza3 end up as the same array as pizza1, matching the
						// shared list.
						pizza2 = new String[pizza1.length];
						pizza2 = pizza1;
						pizza3 = new String[pizza1.length];
						pizza3 = pizza1;
						
						// launch selections
						launchSelectionPizza1();
				   }
				   
				   if(prosforaSelected == 1) {
					   j = 0;
					   pizza1 = new String[lstProsforaPizza1.size()];
						for(Prosfora pros : lstProsforaPizza1) {
							pizza1[j] = pros.getDescr() + ", " + pros.getPrice() + "€";
							j++;
						}
						pizza2 = new String[pizza1.length];
						pizza2 = pizza1;
						// launch selection
						launchSelectionPizza1();
				   }
				   
				   if(prosforaSelected == 2) {
					   j = 0;
					   pizza1 = new String[lstProsforaPizza1.size()];
						for(Prosfora pros : lstProsforaPizza1) {
							pizza1[j] = pros.getDescr() + ", " + pros.getPrice() + "€";
							j++;
						}
						
						j = 0;
						// Salad and drink labels carry no price because launchSelectionSalata
						// keeps the total at the pizza's price.
						salates = new String[lstProsforaSalad.size()];
						for(Prosfora sal : lstProsforaSalad) {
							salates[j] = sal.getDescr();
							j++;
						}
						
						j = 0;
						anapsuktika = new String[lstProsforaAnaps.size()];
						for(Prosfora anaps : lstProsforaAnaps) {
							anapsuktika[j] = anaps.getDescr();
							j++;
						}
						
						// launch selections
						launchSelectionPizza1();
				   }
				   
				   if(prosforaSelected == 3) {
					   j = 0;
					   pizza1 = new String[lstProsforaPizza1.size()];
						for(Prosfora pros : lstProsforaPizza1) {
							pizza1[j] = pros.getDescr() + ", " + pros.getPrice() + "€";
							j++;
						}
						
						j = 0;
						pizza2 = new String[lstProsforaPizza2.size()];
						for(Prosfora pros : lstProsforaPizza2) {
							pizza2[j] = pros.getDescr() + ", " + pros.getPrice() + "€";
							j++;
						}
						
						// launch selection
						launchSelectionPizza1();
				   }
				   
				   
	               // Reached after the first selection dialog is shown; later steps are driven by
	               // the dialogs' own click handlers.
	               dialog.dismiss();
			   }
		   }
	}
	
	/**
	 * First step of every chain: it overwrites the price text with the first pizza's price, then
	 * opens the second-pizza dialog for offers 0, 1 and 3 or the salad dialog for offer 2.
	 * Dismissing with back ends the chain without a choice.
	 */
	public void launchSelectionPizza1() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ProsforaDetailActivity.this);
		builder.setTitle("Επιλέξτε 1η Pizza");
		builder.setItems(pizza1, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	TextView txtPizza1 = (TextView) findViewById(R.id.pd_prosfora_txtPizza1Selected);
		    	TextView txtPrice = (TextView) findViewById(R.id.pd_prosfora_txtProductPrice);
		    	
		    	// The clicked index lines up with lstProsforaPizza1 because pizza1 was built from
		    	// it in order.
		    	selectedPizza1 = lstProsforaPizza1.get(item);
		    	
		    	txtPizza1.setText(lstProsforaPizza1.get(item).getDescr());
		    	txtPrice.setText(lstProsforaPizza1.get(item).getPrice() + "€");
		    	if(prosforaSelected == 0 || prosforaSelected == 1 || prosforaSelected == 3)
		    		launchSelectionPizza2();
		    	else if(prosforaSelected == 2)
		    		launchSelectionSalata();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	/**
	 * Adds the second pizza's share to the total left by the first step. Offer 0 adds the full
	 * price and goes on to the third pizza, offer 1 adds half and offer 3 applies the discount
	 * below; for offers 1 and 3 this step ends the chain.
	 */
	public void launchSelectionPizza2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ProsforaDetailActivity.this);
		builder.setTitle("Επιλέξτε 2η Pizza");
		builder.setItems(pizza2, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	TextView txtPizza2 = (TextView) findViewById(R.id.pd_prosfora_txtPizza2Selected);
		    	TextView txtPrice = (TextView) findViewById(R.id.pd_prosfora_txtProductPrice);
		    	
		    	selectedPizza2 = lstProsforaPizza2.get(item);
		    	
		    	txtPizza2.setText(lstProsforaPizza2.get(item).getDescr());
		    	
		    	if(prosforaSelected == 0) {
		    		
		    		// Reads the running total back from the text, e.g. "10.0€" becomes "10.0"; for
		    		// offer 0 a second pizza of 8 gives 18.0.
		    		String pri = txtPrice.getText().toString().replace("€", "");
		    		float finalPrice = Float.valueOf(lstProsforaPizza2.get(item).getPrice()) + Float.valueOf(pri);
		    		txtPrice.setText(String.valueOf(finalPrice) + "€");
		    		
		    		launchSelectionPizza3();
		    	}
		    	
		    	if(prosforaSelected == 1) {
		    		String pri = txtPrice.getText().toString().replace("€", "");
		    		// Offer 1 example: first pizza 10 and second 8 give 10 + 8 / 2 = 14.0.
		    		float finalPrice = (Float.valueOf(lstProsforaPizza2.get(item).getPrice()) / 2) + Float.valueOf(pri);
		    		txtPrice.setText(String.valueOf(finalPrice) + "€");
		    	}
		    	
		    	if(prosforaSelected == 3) {
		    		String pri = txtPrice.getText().toString().replace("€", "");
		    		
		    		// Offer 3: 7 is taken off the second pizza's price, e.g. gigas 14 and second 9
		    		// give 14 + (9 - 7) = 16.0; a second pizza of up to 7 is free.
		    		float finalPrice = Math.max(Float.valueOf(lstProsforaPizza2.get(item).getPrice()) - 7, 0) + Float.valueOf(pri);
		    		
		    		txtPrice.setText(String.valueOf(finalPrice) + "€");
		    		
		    		
		    	}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	/**
	 * Only reached for offer 0, after both earlier pizzas are set, because its pricing reads
	 * selectedPizza1 and selectedPizza2.
	 */
	public void launchSelectionPizza3() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ProsforaDetailActivity.this);
		builder.setTitle("Επιλέξτε 3η Pizza");
		builder.setItems(pizza3, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	TextView txtPizza3 = (TextView) findViewById(R.id.pd_prosfora_txtPizza3Selected);
		    	TextView txtPrice = (TextView) findViewById(R.id.pd_prosfora_txtProductPrice);
		    	
		    	selectedPizza3 = lstProsforaPizza3.get(item);
		    	
		    	txtPizza3.setText(lstProsforaPizza3.get(item).getDescr());
		    	
		    	if(prosforaSelected == 0) {
		    		String pri = txtPrice.getText().toString().replace("€", "");
		    		
		    		// The third pizza is free unless it costs more than the dearer of the first
		    		// two. Then the difference to the cheaper one is added: pizzas of 10 and 8
		    		// (total 18) and a third of 12 give 18 + (12 - 8) = 22.0, while a third of 9
		    		// leaves 18. With equal prices the else branch applies.
		    		if(Float.valueOf(selectedPizza1.getPrice()) > Float.valueOf(selectedPizza2.getPrice())) {
		    			if(Float.valueOf(lstProsforaPizza3.get(item).getPrice()) > Float.valueOf(selectedPizza1.getPrice())) {
		    				float finalPrice = (Float.valueOf(lstProsforaPizza3.get(item).getPrice()) - Float.valueOf(selectedPizza2.getPrice())) + Float.valueOf(pri);
			    			txtPrice.setText(String.valueOf(finalPrice) + "€");
		    			}
		    		} else {
		    			if(Float.valueOf(lstProsforaPizza3.get(item).getPrice()) > Float.valueOf(selectedPizza2.getPrice())) {
		    				float finalPrice = (Float.valueOf(lstProsforaPizza3.get(item).getPrice()) - Float.valueOf(selectedPizza1.getPrice())) + Float.valueOf(pri);
			    			txtPrice.setText(String.valueOf(finalPrice) + "€");
		    			}
		    		}
		    	}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	/**
	 * Offer 2 only: resets the total to the pizza's price, so salad and drink add nothing, then
	 * opens the drink dialog.
	 */
	public void launchSelectionSalata() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ProsforaDetailActivity.this);
		builder.setTitle("Επιλέξτε σαλάτα");
		builder.setItems(salates, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	TextView txtSalata = (TextView) findViewById(R.id.pd_prosfora_txtSalataSelected);
		    	
		    	selectedSalata = lstProsforaSalad.get(item);
		    	
		    	txtSalata.setText(lstProsforaSalad.get(item).getDescr());
		    	
		    	TextView txtPrice = (TextView) findViewById(R.id.pd_prosfora_txtProductPrice);
	    		// Overwrites rather than adds, so picking again keeps the price at the pizza's
	    		// price.
	    		float finalPrice = Float.valueOf(selectedPizza1.getPrice());
	    		txtPrice.setText(String.valueOf(finalPrice) + "€");
		    	
		    	launchSelectionAnapsuktika();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	/**
	 * Last step of offer 2; it records the drink without touching the price.
	 */
	public void launchSelectionAnapsuktika() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ProsforaDetailActivity.this);
		builder.setTitle("Επιλέξτε αναψυκτικό");
		builder.setItems(anapsuktika, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	TextView txtAnapsuktiko = (TextView) findViewById(R.id.pd_prosfora_txtAnapsuktikoSelected);
		    	
		    	selectedAnapsuktiko = lstProsforaAnaps.get(item);
		    	
		    	txtAnapsuktiko.setText(lstProsforaAnaps.get(item).getDescr());
		    	
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	/**
	 * Raises the quantity shown on screen by one; the value is kept only in the text.
	 */
	private View.OnClickListener addProductQuantity = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView qnty = (TextView) findViewById(R.id.pd_prosfora_txtQuantity);
			// The quantity text must hold an integer, since it is parsed on every click.
			int quant = Integer.valueOf(qnty.getText().toString());
			quant++;
			
			qnty.setText(String.valueOf(quant));
		}
	};
	
	/**
	 * Lowers the quantity but never below 0.
	 */
	private View.OnClickListener minusProductQuantity = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView qnty = (TextView) findViewById(R.id.pd_prosfora_txtQuantity);
			int quant = Integer.valueOf(qnty.getText().toString());
			if(quant > 0)
				quant--;
			else
				quant = 0;
			
			qnty.setText(String.valueOf(quant));
		}
	};
	
	/**
	 * Builds the cart item from the screen's state: quantity text, comments, the price text as the
	 * dialogs left it, and the chosen Prosfora fields.
	 */
	private View.OnClickListener addProductToCart = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView qnty = (TextView) findViewById(R.id.pd_prosfora_txtQuantity);
			TextView txtComments = (TextView) findViewById(R.id.pd_prosfora_txtComments);
			TextView txtPrice = (TextView) findViewById(R.id.pd_prosfora_txtProductPrice);
			
			int quant = Integer.valueOf(qnty.getText().toString());
			// A quantity of 0 adds nothing and shows the wrong-quantity toast instead.
			if(quant > 0) {
				// A selection dialog dismissed with back leaves its choice null: nothing is added.
				if(prosforaSelected != 4 && (selectedPizza1 == null || (prosforaSelected != 2 && selectedPizza2 == null)
						|| (prosforaSelected == 0 && selectedPizza3 == null)
						|| (prosforaSelected == 2 && (selectedSalata == null || selectedAnapsuktiko == null)))) {
					Toast.makeText(ProsforaDetailActivity.this, "Δέν έχετε επιλέξει όλα τα προϊόντα της προσφοράς!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Every offer branch below fills the same CartItem fields; offers 0 to 3 also
				// record the chosen items as text.
				CartItem ci = new CartItem();
				
				if(prosforaSelected == 4) {
					Products prod = new Products();
					// Offer 4's cart product is identified by this fixed id; each other offer has
					// its own fixed id below.
					prod.setPID(791);
					prod.setTitle("Προσφορά με το κιλό");
					
					ci.setComments(txtComments.getText().toString());
					ci.setQuantity(Integer.valueOf(qnty.getText().toString()));
					// The price is kept as text with the euro sign stripped, e.g. "11€" becomes
					// "11".
					ci.setFinalPrice(txtPrice.getText().toString().replace("€", ""));
					ci.setFinalBonus("0");
					ci.setProduct(prod);
					ci.setComments(txtComments.getText().toString());
				}
				
				if(prosforaSelected == 0) {
					Products prod = new Products();
					prod.setPID(232);
					prod.setTitle("Προσφορά 1");
					
					ci.setComments(txtComments.getText().toString());
					ci.setQuantity(Integer.valueOf(qnty.getText().toString()));
					ci.setFinalPrice(txtPrice.getText().toString().replace("€", ""));
					ci.setFinalBonus("0");
					ci.setProduct(prod);
					ci.setComments(txtComments.getText().toString());
					
					// Offer 0 carries all three chosen pizzas.
					ci.setProsforaStr("Pizza1:" + selectedPizza1.getDescr() + " Pizza2:" + selectedPizza2.getDescr() + " Pizza3:" + selectedPizza3.getDescr());
				}
				
				if(prosforaSelected == 1) {
					Products prod = new Products();
					prod.setPID(230);
					prod.setTitle("Προσφορά 2");
					
					ci.setComments(txtComments.getText().toString());
					ci.setQuantity(Integer.valueOf(qnty.getText().toString()));
					ci.setFinalPrice(txtPrice.getText().toString().replace("€", ""));
					ci.setFinalBonus("0");
					ci.setProduct(prod);
					ci.setComments(txtComments.getText().toString());
					
					// Offers 1 and 3 record the two chosen pizzas.
					ci.setProsforaStr("Pizza1:" + selectedPizza1.getDescr() + " Pizza2:" + selectedPizza2.getDescr());
				}
				
				if(prosforaSelected == 2) {
					Products prod = new Products();
					prod.setPID(231);
					prod.setTitle("Προσφορά 3");
					
					ci.setComments(txtComments.getText().toString());
					ci.setQuantity(Integer.valueOf(qnty.getText().toString()));
					ci.setFinalPrice(txtPrice.getText().toString().replace("€", ""));
					ci.setFinalBonus("0");
					ci.setProduct(prod);
					ci.setComments(txtComments.getText().toString());
					
					// Offer 2 records its pizza, salad and drink.
					ci.setProsforaStr("Pizza1:" + selectedPizza1.getDescr() + " salad:" + selectedSalata.getDescr() + " anapsiktiko:" + selectedAnapsuktiko.getDescr());
				}
				
				if(prosforaSelected == 3) {
					Products prod = new Products();
					prod.setPID(233);
					prod.setTitle("Προσφορά 4");
					
					ci.setComments(txtComments.getText().toString());
					ci.setQuantity(Integer.valueOf(qnty.getText().toString()));
					ci.setFinalPrice(txtPrice.getText().toString().replace("€", ""));
					ci.setFinalBonus("0");
					ci.setProduct(prod);
					ci.setComments(txtComments.getText().toString());
					
					ci.setProsforaStr("Pizza1:" + selectedPizza1.getDescr() + " Pizza2:" + selectedPizza2.getDescr());
				}
				
				// The offer's product carries the price of one offer, and the final price is
				// quantity times that price, as on the product screens.
				ci.getProduct().setPrice(ci.getFinalPrice());
				// Uses the single-offer price set in the branch above, so the product price must
				// be set from it first: "14.0" with quantity 3 gives product price "14.0" and
				// final price "42.0".
				ci.setFinalPrice(String.valueOf(quant * Float.parseFloat(ci.getFinalPrice())));
				
				// The cart is held by the application object, so it outlives this activity.
				MyAppData my = (MyAppData) getApplicationContext();
				my.addItemToCart(ci);
				Toast.makeText(ProsforaDetailActivity.this, "Προστέθηκε στο καλάθι!", Toast.LENGTH_SHORT).show();
				// Closes the screen once the item is added, returning to the previous one.
				finish();
			} else {
				Toast.makeText(ProsforaDetailActivity.this, "Δέν έχετε επιλέξει σωστή ποσότητα!", Toast.LENGTH_SHORT).show();
			}
			
		}
	};

}
