/*
 * Holds one offer's id, description and price, filled from the "ID", "descr" and "price" keys by
 * JSONParser.parseProsforesObj; the price stays a string.
 */
package Models;

public class Prosfora {
	int id;
	String descr;
	String price;
	
	public int getID() {
		return id;
	}
	
	public void setID(int value) {
		id = value;
	}
	
	public String getDescr() {
		return descr;
	}
	
	public void setDescr(String value) {
		descr = value;
	}
	
	public String getPrice() {
		return price;
	}
	
	public void setPrice(String value) {
		price = value;
	}
}
