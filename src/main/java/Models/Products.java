/*
 * Serializable product record filled by JSONParser. parseProductsInCategory sets the id, category
 * id, title, description, price, price2 and both bonuses. parseProductsInCategory2 instead sets
 * price3 and an image URL built from three image keys, and fixes bonus at 1. Prices are kept as
 * the strings the JSON holds.
 */
package Models;

import java.io.Serializable;

public class Products implements Serializable {
	int pid;
	int cid;
	String title;
	String descr;
	String imgUrl;
	/**
	 * The field is named ulika, but its accessors are getYlika and setYlika.
	 */
	String ulika;
	String extra;
	/**
	 * JSONParser does not set size; sizes come back as separate Size objects from
	 * parseSizeInProduct.
	 */
	String size;
	String price;
	String price2;
	String price3;
	/**
	 * Neither parser sets these three fields. parseProductsInCategory2 only reads the JSON keys of
	 * the same names to build imgUrl.
	 */
	String imgCatID;
	String imgNum;
	String imgExt;
	/**
	 * Only parseProductsInCategory sets bonus2, so products from parseProductsInCategory2 keep it
	 * at 0.
	 */
	int bonus;
	int bonus2;
	
	public int getPID() {
		return pid;
	}
	
	public void setPID(int value) {
		pid = value;
	}
	
	public int getCID() {
		return cid;
	}
	
	public void setCID(int value){
		cid = value;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String value){
		title = value;
	}
	
	public String getDescr(){
		return descr;
	}
	
	public void setDescr(String value){
		descr = value;
	}
	
	public String getYlika(){
		return ulika;
	}
	
	public void setYlika(String value){
		ulika = value;
	}
	
	public String getExtra(){
		return extra;
	}
	
	public void setExtra(String value){
		extra = value;
	}
	
	public String getImgUrl(){
		return imgUrl;
	}
	
	public void setImgUrl(String value){
		imgUrl = value;
	}
	
	public String getPrice(){
		return price;
	}
	
	public void setPrice(String value){
		price = value;
	}
	
	public String getPrice2(){
		return price2;
	}
	
	public void setPrice2(String value){
		price2 = value;
	}
	
	public String getPrice3(){
		return price3;
	}
	
	public void setPrice3(String value){
		price3 = value;
	}
	
	public String getimgCatID(){
		return imgCatID;
	}
	
	public void setimgCatID(String value){
		imgCatID = value;
	}
	
	public String getimgNum(){
		return imgNum;
	}
	
	public void setimgNum(String value){
		imgNum = value;
	}
	
	public String getimgExt(){
		return imgExt;
	}
	
	public void setimgExt(String value){
		imgExt = value;
	}
	
	public int getBonus(){
		return bonus;
	}
	
	public void setBonus(int value){
		bonus = value;
	}
	
	public int getBonus2() {
		return bonus2;
	}
	
	public void setBonus2(int value) {
		bonus2 = value;
	}
	
	public String getSize(){
		return size;
	}
	
	public void setSize(String value) {
		size = value;
	}
}
