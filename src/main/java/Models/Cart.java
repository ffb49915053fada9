/*
 * Keeps the chosen CartItems in a list in the order they were added, together with a user id.
 * HelperCl walks that list to build the string sent with an order.
 */
package Models;

import java.util.ArrayList;

public class Cart {
	
	/**
	 * getCartItems returns this same list object, so changes made through it change the cart.
	 */
	ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
	int userID;
	int bonus;
	
	public ArrayList<CartItem> getCartItems() {
		return cartItems;
	}
	
	public void addItem(CartItem ci) {
		cartItems.add(ci);
	}
	
	/**
	 * An index outside 0..size-1 throws IndexOutOfBoundsException, and every later item shifts
	 * down by one position.
	 */
	public void removeItem(CartItem ci, int index) {
		cartItems.remove(index);
	}
	
	public void updateItem(CartItem ci,int index) {
		cartItems.set(index, ci);
	}
	
	public int getUserID() {
		return userID;
	}
	
	public void setUserID(int value) {
		userID = value;
	}
	
	private boolean isItemInCart(CartItem ci) {
		return false;
	}
	
	private int createItemID(CartItem ci){
		int itemID = 1;
		
		return itemID;
	}
}
