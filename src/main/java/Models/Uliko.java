/*
 * Plain holder of one ingredient name, set and read without checks.
 */
package Models;

/**
 * One ingredient split from a product's ulika list.
 */
public class Uliko {
	String name;
	
	public String getName() {
		return name;
	}
	
	public void setName(String value) {
		name = value;
	}
}
