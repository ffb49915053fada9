/*
 * Plain holder for one product extra, filled through its setters and read back through its
 * getters, with no checks or conversion of its own.
 */
package Models;

/**
 * One extra split from a product's extra list: numeric ID, name and prices kept as text. Pizza
 * extras also carry price2, the price for the large size.
 */
public class Extra {
	int id;
	String name;
	/**
	 * Prices stay as the text given, so any caller doing arithmetic must parse them first.
	 */
	String price1;
	String price2;
	
	public int getID() {
		return id;
	}
	
	public void setID(int value) {
		id = value;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String value) {
		name = value;
	}
	
	public String getPrice1() {
		return price1;
	}
	
	public void setPrice1(String value) {
		price1 = value;
	}
	
	public String getPrice2() {
		return price2;
	}
	
	public void setPrice2(String value) {
		price2 = value;
	}
}
