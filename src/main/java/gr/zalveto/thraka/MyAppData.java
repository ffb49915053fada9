/*
 * Holds app-wide state: static fields for the logged-in user's ID and email, the address list, the
 * chosen delivery method and the selected address index, plus a per-instance cart whose count,
 * price total and bonus total are computed by summing its items. Static values last only as long
 * as the process.
 */
package gr.zalveto.thraka;

import Models.Address;
import Models.Cart;
import Models.CartItem;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyAppData extends Application{
	
	/**
	 * 0 means no user has logged in yet.
	 */
	private static int _userID =0;
	private static String _userEmail ="";
	private static ArrayList<Address> lstAddresses = new ArrayList<Address>();
	private static int deliveryMethod = 0;
	private static int selectedUserAddress = 0;
	
	private Cart myCart = new Cart();
	
	public static void setUserID(int u) {
		_userID = u;
	}
	
	public static int getUserID() {
		return _userID;
	}
	
	public static void setUserEmail(String u) {
		_userEmail = u;
	}
	
	public static String getUserEmail() {
		return _userEmail;
	}
	
	/**
	 * Keeps the caller's list reference, so later changes to that list show up here.
	 */
	public static void setAddressList(ArrayList<Address> lst) {
		lstAddresses = lst;
	}
	
	public static ArrayList<Address> getAddressList() {
		return lstAddresses;
	}
	
	
	public void addItemToCart(CartItem ci) {
		myCart.addItem(ci);
	}

	public void removeItemToCart(CartItem ci, int index) {
		myCart.removeItem(ci,index);
	}
	
	public void updateItemToCart(CartItem ci,int i) {
		myCart.updateItem(ci, i);
	}

	public ArrayList<CartItem> getCartItems() {
		return myCart.getCartItems();
	}
	
	public Cart getCart() {
		return myCart;
	}
	
	/**
	 * Counts units rather than entries: items with quantities 2 and 3 give 5.
	 */
	public int getCartSize() {
		int count =0;
		for (CartItem s : myCart.getCartItems()) {
			   count +=  s.getQuantity();		
		}
		
		return count;
	}
	
	public float getCartSum() {
		float sum =0;
		for (CartItem s : myCart.getCartItems()) {
			   // Prices may use a comma as decimal separator; replacing it lets Float.valueOf read
			   // "3,50" as 3.5, while a non-numeric price throws NumberFormatException.
			   sum +=  Float.valueOf(s.getFinalPrice().replace(",", "."));		
		}
		  // Rounds to at most two decimals through text; the format may emit a comma in some
		  // locales, hence the second replace, so 7.499999 becomes "7.5" and returns 7.5.
		  DecimalFormat twoDForm = new DecimalFormat("#.##");
		  return Float.valueOf(twoDForm.format(sum).replace(",", "."));
	}
	
	public int getCartBonus() {
		int sum =0;
		for (CartItem s : myCart.getCartItems()) {
			   sum +=  Integer.valueOf(s.getFinalBonus());		
		}
		return sum;
	}
	
	public static void setDeliveryMethod(int u) {
		deliveryMethod = u;
	}
	
	public static int getDeliveryMethod() {
		return deliveryMethod;
	}
	
	/** Shown when the shop's web service cannot be reached or its answer cannot be read. */
	public static void showConnectionError(Context context) {
		Toast.makeText(context, "Σφάλμα επικοινωνίας με το κατάστημα. Παρακαλούμε δοκιμάστε ξανά.", Toast.LENGTH_LONG).show();
	}
	
	public static void setUserAddress(int u) {
		selectedUserAddress = u;
	}
	
	public static int getUserAddress() {
		return selectedUserAddress;
	}
}
