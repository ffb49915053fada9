/*
 * Name and price of one size option, split from a "name:price" entry by parseSizeInProduct.
 */
package Models;

public class Size {
	String name;
	String price;
	
	public String getName() {
		return name;
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
	public String getPrice() {
		return price;
	}
	
	public void setPrice(String value) {
		this.price = value;
	}
}
