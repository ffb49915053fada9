/*
 * Shows the cart held in the application object: its total, its bonus and its item list. From here
 * the user can open an item, go on to checkout or return to the category screen. onCreate and
 * onResume both reload cart state from MyAppData and rebuild the list adapter, so edits made on
 * the item screen show up on return. Checkout follows the delivery method: 0 leads to address
 * choice, 1 leads straight to order checkout, and any other value does nothing.
 */
package gr.zalveto.thraka;

import Models.Cart;
import Models.CartItem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class UserCart extends Activity {

	/**
	 * Application object that holds the cart across screens; cast from getApplicationContext.
	 */
	MyAppData my = null;
	Cart myCart = new Cart();
	/**
	 * These fields are snapshots taken from MyAppData on each load and are used only for display
	 * here.
	 */
	int cartSize = 0;
	float cartTotal = 0;
	int bonusTotal = 0;
	ArrayList<CartItem> cItems = new ArrayList<CartItem>();

	/**
	 * Replaced with a fresh adapter on every onResume.
	 */
	private CartItemsAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_cart);

		my = (MyAppData) getApplicationContext();
		myCart = my.getCart();
		cartSize = my.getCartSize();
		cartTotal = my.getCartSum();
		cItems = my.getCartItems();
		bonusTotal = my.getCartBonus();

		TextView txtTop = (TextView) findViewById(R.id.products_in_category_txtCatTitle);
		// The total is printed with String.valueOf(float), so 8 shows as 8.0 and 12.5 as 12.5,
		// unlike the list rows' DecimalFormat.
		txtTop.setText(" Σύνολο καλαθιού : " + String.valueOf(cartTotal)
				+ " € \n Σύνολο Bonus: " + String.valueOf(bonusTotal));

		ListView lv = (ListView) findViewById(R.id.usercart_lstItems);
		m_adapter = new CartItemsAdapter(this, R.layout.user_cart_item, cItems);
		lv.setAdapter(m_adapter);
		lv.setOnItemClickListener(orderItemClicked);

		ImageButton continueToCheckout = (ImageButton) findViewById(R.id.user_cart_btnCheckout);
		
		
		// onResume sets it again, so it follows the cart size on return from an edit.
		if (cartSize == 0){
			continueToCheckout.setEnabled(false);			
			continueToCheckout.setClickable(false);
		}
		
		continueToCheckout.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {

				// Read at click time, so a delivery method changed elsewhere takes effect without
				// reloading this screen.
				int deliveryMethod = MyAppData.getDeliveryMethod();
				if (deliveryMethod == 0) {
					Intent intent = new Intent(UserCart.this,
							ChooseUserAddress.class);
					startActivity(intent);
				} else if (deliveryMethod == 1) {
					Intent intent = new Intent(UserCart.this,
							CheckoutOrder.class);
					startActivity(intent);
				}
			}
		});

		ImageView goBack = (ImageView) findViewById(R.id.products_in_category_back);
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Finishing first drops the cart from the back stack before the category screen
				// opens.
				UserCart.this.finish();
				Intent myIntent = new Intent(UserCart.this, mainCategory.class);
				startActivity(myIntent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume runs right after onCreate and again after every return, so the cart is reloaded
		// from MyAppData each time.
		my = (MyAppData) getApplicationContext();
		myCart = my.getCart();
		cartSize = my.getCartSize();
		cartTotal = my.getCartSum();
		cItems = my.getCartItems();
		bonusTotal = my.getCartBonus();

		TextView txtTop = (TextView) findViewById(R.id.products_in_category_txtCatTitle);
		txtTop.setText(" Σύνολο καλαθιού : " + String.valueOf(cartTotal)
				+ " € \n Σύνολο Bonus: " + String.valueOf(bonusTotal));

		ListView lv = (ListView) findViewById(R.id.usercart_lstItems);
		m_adapter = new CartItemsAdapter(this, R.layout.user_cart_item, cItems);
		lv.setAdapter(m_adapter);
		lv.setOnItemClickListener(orderItemClicked);

		ImageButton goToCheckout = (ImageButton) findViewById(R.id.user_cart_btnCheckout);
		// Unlike onCreate, which only disables, this sets the state both ways, so a cart emptied
		// or filled elsewhere updates the button.
		goToCheckout.setEnabled(cartSize > 0);
		goToCheckout.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				int deliveryMethod = MyAppData.getDeliveryMethod();
				if (deliveryMethod == 0) {
					Intent intent = new Intent(UserCart.this,
							ChooseUserAddress.class);
					startActivity(intent);
				} else if (deliveryMethod == 1) {
					Intent intent = new Intent(UserCart.this,
							CheckoutOrder.class);
					startActivity(intent);
				}
			}
		});

		ImageView goBack = (ImageView) findViewById(R.id.products_in_category_back);
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				UserCart.this.finish();
				Intent myIntent = new Intent(UserCart.this, mainCategory.class);
				startActivity(myIntent);
			}
		});

	}

	/**
	 * Shared by the list setups in both onCreate and onResume.
	 */
	private AdapterView.OnItemClickListener orderItemClicked = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView listView = (ListView) findViewById(R.id.usercart_lstItems);
			// getItemAtPosition goes through the adapter's getItem.
			CartItem item = (CartItem) listView.getItemAtPosition(position);

			Intent myIntent = new Intent(UserCart.this,
					ProductDetailSimple.class);
			myIntent.putExtra("selectedCartItem", item);
			// The position doubles as the item's index in the cart list, since the adapter shows
			// the cart items in their stored order.
			myIntent.putExtra("selectedCartIndex", position);
			startActivity(myIntent);

		}
	};

	/**
	 * Keeps its own reference to the list passed in, and getCount and getView read that list
	 * directly.
	 */
	private class CartItemsAdapter extends ArrayAdapter<CartItem> {
		private ArrayList<CartItem> items;

		public CartItemsAdapter(Context context, int textViewResourceId,
				ArrayList<CartItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public CartItem getItem(int position) {
			// A position of -1 yields null rather than an index error.
			return -1 == position ? null : items.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// Inflates a row only when no recycled view is passed in; otherwise the old row's
				// views are overwritten.
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.user_cart_item, null);
			}
			final CartItem item = items.get(position);
			if (item != null) {
				TextView qnty = (TextView) v.findViewById(R.id.uci_txtQnty);
				TextView title = (TextView) v.findViewById(R.id.uci_txtTitle);
				TextView price = (TextView) v.findViewById(R.id.uci_txtPrice);

				qnty.setText(String.valueOf(item.getQuantity()));
				title.setText(item.getProduct().getTitle());
				// The tag holds the product's PID as a string.
				title.setTag(String.valueOf(item.getProduct().getPID()));
				// Example: a final price of "12.75" shows as "12.75 €", "8" as "8.0 €" and "3.456"
				// as "3.46 €". The format uses the default locale, so the separator may be a comma.
				// A non-numeric price throws NumberFormatException.
				price.setText(new DecimalFormat("0.0#").format(
						Float.parseFloat(item.getFinalPrice()))
						+ " €");
			}
			return v;
		}
	}
}
