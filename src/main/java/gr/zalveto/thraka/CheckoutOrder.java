/*
 * Shows the checkout screen for the current cart and sends the order to a web service. onCreate
 * pulls the cart, its items, the saved addresses and the delivery method from the MyAppData
 * application object. It then fills in the totals, the chosen address and the item list, in that
 * order. Tapping the order button checks the clock and, if the hour is allowed, runs the sendOrder
 * task. That task posts the order header, then its items, and on success opens CompleteOrder with
 * the new order ID. The task and the activity share the orderSent and newOrderID fields: the
 * background step writes them before the UI step reads them.
 */
package gr.zalveto.thraka;

import Models.Address;
import Models.Cart;
import Models.CartItem;

import Parsers.HelperCl;
import Parsers.sendDataWS;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class CheckoutOrder extends Activity {
	/**
	 * Used only to build the item string sent with the order; the list view shows cItems instead.
	 */
	private Cart myCart = null;
	MyAppData my = null;
	ArrayList<CartItem> cItems = new ArrayList<CartItem>();
	/**
	 * Starts true and is overwritten by the result of the item upload in doInBackground;
	 * onPostExecute reads it to decide whether to move on.
	 */
	boolean orderSent = true;
	/**
	 * Stays -1 until the web service returns the ID of the created order, which is then used both
	 * for the item upload and as the extra for CompleteOrder.
	 */
	int newOrderID = -1;
	int deliveryMethod = -1;
	/**
	 * Static, so every instance of this activity shares it; each onCreate replaces it with the
	 * list held by MyAppData.
	 */
	private static ArrayList<Address> lstAddresses = new ArrayList<Address>();
	private CartItemsAdapter m_adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.checkout_order);
		// The cast throws ClassCastException unless the application object is a MyAppData.
		my = (MyAppData)getApplicationContext();
		myCart = my.getCart();
		cItems = my.getCartItems();
		lstAddresses = MyAppData.getAddressList();
        deliveryMethod = MyAppData.getDeliveryMethod();
		// Value 1 is the one ChooseDeliveryMethod stores for its take-away button; then the
		// address block is hidden, although fillInAddressData still fills its views.
		if(deliveryMethod == 1){
			LinearLayout layoutAddress = (LinearLayout)findViewById(R.id.checkout_order_address_layout);
			layoutAddress.setVisibility(View.GONE);
		}
		fillInDefaultData();
		fillInAddressData();
		fillInCartData();
	}
	private void fillInDefaultData(){
		final TextView txtTotalAmount = (TextView)findViewById(R.id.checkout_txtCartTotal);
		final TextView txtTotalBonus = (TextView)findViewById(R.id.checkout_txtCartBonus);
		txtTotalAmount.setText("Σύνολο: " + String.valueOf(my.getCartSum()) + "€");
		txtTotalBonus.setText("Σύνολο πόντων Bonus: " + String.valueOf(my.getCartBonus()));
		ImageButton makeOrder = (ImageButton)findViewById(R.id.checkout_btnMakeOrder);
		makeOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);

                // Orders are refused from 03:00 to 10:59. For example, hour 2 or hour 11 goes on
                // to send, while any hour from 3 to 10 shows the notice and closes the screen
                // without sending anything.
                if(hour < 11 && hour>2){
                    Toast.makeText(CheckoutOrder.this, "Ώρες λειτουργίας από τις 11:00 το πρωί έως τις 02:00 το βράδυ!", Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    // An AsyncTask instance can run only once, so each tap creates a new task.
                    new sendOrder().execute();
                }
			}
		});
	}
	private void fillInAddressData(){
		int selectedAddressID = MyAppData.getUserAddress();
		Address selectedAddress = new Address();
		// If several addresses share the ID, the last one wins. If none matches, the blank Address
		// built above is shown.
		for(Address address:lstAddresses){
			if(address.getID() == selectedAddressID){
				selectedAddress = address;
			}
		}
		final TextView odos  = (TextView) findViewById(R.id.checkout_txtOdos);
		final TextView sxoli  = (TextView) findViewById(R.id.checkout_txtSxolia);
		final TextView elaxis  = (TextView) findViewById(R.id.checkout_txtElaxParagg);
		final TextView changeAddress = (TextView) findViewById(R.id.checkout_txtSChangeAddress);
		odos.setText(selectedAddress.getOdos()+" Όροφος: "+ selectedAddress.getOrofos()+", Τηλέφωνο: "+selectedAddress.getTilefwno() + " , Όνομα στο κουδούνι:"+ selectedAddress.getOnomaKoudouni());
		elaxis.setText("Ελ. παραγγελία: "+selectedAddress.getElaxistiParaggelia());
		sxoli.setText("Πρόσθετα Στοιχεία: "+selectedAddress.getProsthetaStoixeia());
        // The address text is set only from onCreate, so a choice made in ChooseUserAddress shows
        // here only when this activity is created again.
        changeAddress.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent intent = new Intent(CheckoutOrder.this, ChooseUserAddress.class);
                startActivity(intent);
                // Returning false leaves the down event unconsumed, so the rest of the tap does
                // not reach the view and this runs once per tap.
                return false;
            }
        });
	}

	private void fillInCartData(){
		final ListView lv = (ListView) findViewById(R.id.checkout_order_lstItems);
		// The adapter is built on the same cItems list taken from MyAppData, so rows reflect that
		// list as it is when drawn.
		m_adapter = new CartItemsAdapter(CheckoutOrder.this, R.layout.checkout_order_cart_item, cItems);
		lv.setAdapter(m_adapter);
	}
	
	/**
	 * Runs the two web-service calls off the UI thread behind a dialog that cannot be cancelled by
	 * touch or back, so the order button cannot be tapped again while they run.
	 */
	private class sendOrder extends AsyncTask<String, Void, Void> {
    	private final ProgressDialog dialog = new ProgressDialog(CheckoutOrder.this);

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Αποστολή παραγγελίας.");
            this.dialog.show();
        	this.dialog.setCanceledOnTouchOutside(false);
        	this.dialog.setCancelable(false);
        }
 
        @Override
        protected void onPostExecute(final Void unused) {
            // CompleteOrder opens only while the dialog is still up and the item upload reported
            // success. Otherwise the dialog just closes and the user stays on checkout.
            if (this.dialog.isShowing()) {
                if(orderSent == true){
                	Intent intent = new Intent(CheckoutOrder.this, CompleteOrder.class);
                	intent.putExtra("newOrderID", newOrderID);
                	startActivity(intent);
                }
                this.dialog.dismiss();
            }          
        }
        
		@Override
		protected Void doInBackground(String... args)  {
	    	this.dialog.setCanceledOnTouchOutside(false);
	    	this.dialog.setCancelable(false);
			// The order header goes first because the ID it returns is needed to attach the items
			// in the second call.
			int userID = MyAppData.getUserID();
			int addressID = MyAppData.getUserAddress();
			String totalPrice = String.valueOf(my.getCartSum());
			String totalBonus = String.valueOf(my.getCartBonus());
			sendDataWS sendData = new sendDataWS();
			newOrderID = sendData.sendOrder(userID, addressID, totalPrice, totalBonus);
			HelperCl helper = new HelperCl();
			// The item list comes from myCart, while the totals sent above come from MyAppData's
			// sums.
			String cartItemsStr = helper.createProductsStrForSend(myCart);
			orderSent = sendData.sentItemsInOrder(newOrderID, cartItemsStr);
			return null;
		}
	}
	/**
	 * Keeps its own reference to the item list, so getCount and getView read that list directly.
	 */
	private class CartItemsAdapter extends ArrayAdapter<CartItem> {

        private ArrayList<CartItem> items;

        public CartItemsAdapter(Context context, int textViewResourceId, ArrayList<CartItem> items) {

                super(context, textViewResourceId, items);

                this.items = items;

        }

        public int getCount() {

                return items.size();

        }

        public CartItem getItem(int position) {

                // Position -1 gives null instead of an index error; other out-of-range positions
                // still throw from ArrayList.get.
                return -1==position ? null : items.get(position);

        }

        public View getView(int position, View convertView, ViewGroup parent) {

                View v = convertView;

                // A recycled row is reused and only its texts are reset below; a new row is
                // inflated without a parent view.
                if (v == null) {

                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                v = vi.inflate(R.layout.checkout_order_cart_item, null);

                }

                CartItem item = items.get(position);

                if (item != null) {
                    final TextView qnty  = (TextView) v.findViewById(R.id.coi_txtQnty);
                    final TextView title  = (TextView) v.findViewById(R.id.coi_txtTitle);
                    final TextView price  = (TextView) v.findViewById(R.id.coi_txtPrice);

                    qnty.setText(String.valueOf(item.getQuantity()));
                    title.setText(item.getProduct().getTitle());
                    // The product ID is stored as a string tag on the title view.
                    title.setTag(String.valueOf(item.getProduct().getPID()));
                    // getFinalPrice returns a string that must parse as a float. It is shown with
                    // one decimal place in the default locale, so 7.25 becomes 7.3.
                    price.setText(String.format("%.1f",Float.parseFloat(item.getFinalPrice())) + " €");
                }
                return v;

        }
    }
}
