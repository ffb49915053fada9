/*
 * Holds one main category's id and name, filled from the "mcID" and "name" keys by
 * JSONParser.parseMainCategories.
 */
package Models;

public class MainCategory {
	int mcID;
	String name;
	
	public int getMCID() {
		return mcID;
	}
	
	public void setMCID(int mcid) {
		this.mcID = mcid;
	}
	
	public String getCategoryName() {
		return name;
	}
	
	public void setCategoryName(String catName) {
		this.name = catName;
	}
}
