/*
 * Serializable record of one cart line: the product, the quantity, comments, the chosen
 * ingredients, extras and size, and the final price and bonus, all kept as strings. HelperCl joins
 * these fields in a fixed order into the string sent with an order.
 */
package Models;

import java.io.Serializable;

public class CartItem implements Serializable {
	int itemID;
	int qnty;
	String comments;
	/**
	 * Products is also Serializable, so a CartItem can be serialized together with its product.
	 */
	Products product;
	String ulikaSelected;
	String extraSelected;
	String finalPrice;
	String finalBonus;
	/**
	 * HelperCl sends ulikaSelected only when this is 1. With the default -1, or any other value,
	 * that slot goes out empty.
	 */
	int apoOla =-1;
	/**
	 * These three fields start as empty strings rather than null, unlike comments and the other
	 * text fields.
	 */
	String sizeSelected = "";
	String sizePriceSelected = "";
	/**
	 * HelperCl appends this field only for products whose id is 230, 231, 232 or 233.
	 */
	String prosforaStr = "";
	
	public int getItemID(){
		return itemID;
	}
	
	public void setItemID(int value){
		itemID = value;
	}
	
	public int getQuantity(){
		return qnty;
	}
	
	public void setQuantity(int value){
		qnty = value;
	}

	public String getComments(){
		return comments;
	}
	
	public void setComments(String value){
		comments = value;
	}
	
	public Products getProduct(){
		return product;
	}
	
	public void setProduct(Products value){
		product = value;
	}
	
	public String getUlikaSelected(){
		return ulikaSelected;
	}
	
	public void setUlikaSelected(String value){
		ulikaSelected = value;
	}
	
	public String getExtraSelected(){
		return extraSelected;
	}
	
	public void setExtraSelected(String value){
		extraSelected = value;
	}
	
	public String getFinalPrice(){
		return finalPrice;
	}
	
	public void setFinalPrice(String value){
		finalPrice = value;
	}
	
	public String getFinalBonus(){
		return finalBonus;
	}
	
	public void setFinalBonus(String value){
		finalBonus = value;
	}
	
	public int getApoOla(){
		return apoOla;
	}
	
	public void setApoOla(int value){
		apoOla = value;
	}
	
	public String getSizeSelected(){
		return sizeSelected;
	}
	
	public void setSizeSelected(String value){
		sizeSelected = value;
	}
	
	public String getSizePriceSelected(){
		return sizePriceSelected;
	}
	
	public void setSizePriceSelected(String value){
		sizePriceSelected = value;
	}
	
	public String getProsforaStr(){
		return prosforaStr;
	}
	
	public void setProsforaStr(String value){
		prosforaStr = value;
	}
}
