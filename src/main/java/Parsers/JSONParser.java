/*
 * Turns server replies into model objects. The JSONObject methods read the array under "Value",
 * copy each element's keys onto a new model and catch any exception, so a missing key or a wrong
 * type ends the loop and returns what was built so far, or the default. The String methods instead
 * cut the raw reply text at positions found by indexOf on key names, then split on commas and
 * colons. They therefore depend on the exact layout of that text and throw when it differs.
 */
package Parsers;

import Models.Address;
import Models.Extra;
import Models.MainCategory;
import Models.Products;
import Models.Prosfora;
import Models.Size;
import Models.Uliko;
import Models.User;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {
	
	public static ArrayList<MainCategory> parseMainCategories(JSONObject json) {
		ArrayList<MainCategory> lstMainCategories = new ArrayList<MainCategory>();
		// If "Value" is absent the result is an empty list; if an element fails partway, the
		// result holds only the categories before it.
		try    
		{
			JSONArray categories = json.getJSONArray("Value");

			for (int i = 0; i < categories.length(); i++) {
				JSONObject c = categories.getJSONObject(i);

				int id = c.getInt("mcID");
				String name = c.getString("name");

				MainCategory mc = new MainCategory();
				mc.setMCID(id);
				mc.setCategoryName(name);

				lstMainCategories.add(mc);
			}
		} 
		catch (Exception e) 
		{
		}
		return lstMainCategories;
	}
	
	/**
	 * Each element overwrites the same User, so the last UsersID wins. With an empty or missing
	 * array, the User keeps what its constructor gave it.
	 */
	public static User parseVerifyUser(JSONObject json) {
		User usr = new User();
		try    
		{
			JSONArray users = json.getJSONArray("Value");

			for (int i = 0; i < users.length(); i++) {
				JSONObject c = users.getJSONObject(i);

				int id = c.getInt("UsersID");
				usr.setUserID(id);
			}
			
		} 
		catch (Exception e) 
		{
		}
		return usr;
	}
	
	public static ArrayList<Products> parseProductsInCategory(JSONObject json) {
		ArrayList<Products> lstProducts = new ArrayList<Products>();
		
		try    
		{
			JSONArray prods = json.getJSONArray("Value");

			for (int i = 0; i < prods.length(); i++) {
				JSONObject c = prods.getJSONObject(i);

				int id = c.getInt("pID");
				int cid = c.getInt("cID");
				String title = c.getString("title");
				String descr = c.getString("descr");
				String price = c.getString("price");
				String price2 = c.getString("price2");
				// getInt throws if bonus or bonus2 is absent, which stops parsing at that product;
				// the products before it are still returned.
				int bon = c.getInt("bonus");
				int bon2 = c.getInt("bonus2");
				
				Products pr = new Products();
				pr.setPID(id);
				pr.setCID(cid);
				pr.setTitle(title);
				pr.setDescr(descr);
				pr.setPrice(price);
				pr.setPrice2(price2);
				pr.setBonus(bon);
				pr.setBonus2(bon2);

				lstProducts.add(pr);
			}
		} 
		catch (Exception e) 
		{
		}
		return lstProducts;
	}
	
	/**
	 * Unlike parseProductsInCategory, this reads price3 and the image keys but not the bonuses,
	 * and sets bonus to 1 for every product.
	 */
	public static ArrayList<Products> parseProductsInCategory2(JSONObject json) {
		ArrayList<Products> lstProducts = new ArrayList<Products>();
		try    
		{
			JSONArray prods = json.getJSONArray("Value");

			for (int i = 0; i < prods.length(); i++) {
				JSONObject c = prods.getJSONObject(i);

				int id = c.getInt("pID");
				int cid = c.getInt("cID");
				String title = c.getString("title");
				String descr = c.getString("descr");
				String price = c.getString("price");
				String price2 = c.getString("price2");
				String price3 = c.getString("price3");
				
				String imgCat = c.getString("imgCatID");
				String imgNum = c.getString("imgNum");
				String imgExt = c.getString("imgExt");
				
				Products pr = new Products();
				pr.setPID(id);
				pr.setCID(cid);
				pr.setTitle(title);
				pr.setDescr(descr);
				pr.setPrice(price);
				pr.setPrice2(price2);
				pr.setPrice3(price3);
				// Example: imgCatID "5", imgNum "12" and imgExt "jpg" give a URL ending in
				// middle/5_12.jpg.
				pr.setImgUrl("http://shop.example/uploads/photos/middle/" + imgCat + "_" + imgNum + "." + imgExt);
				pr.setBonus(1);
				lstProducts.add(pr);
			}
			
		} 
		catch (Exception e) 
		{
		}
		return lstProducts;
	}
	
	public static ArrayList<Uliko> parseUlikaInProduct1(String res) {
		ArrayList<Uliko> lstUlika = new ArrayList<Uliko>();
		
		//trim the initial string to the ulika of the actual product string values
		int start = res.indexOf("ulika");
		int end = res.indexOf("\"}");	
		// start+8 skips the 8 characters of ulika":" to reach the first character of the value;
		// for {"ulika":"tomato,onion"} this gives tomato and onion. The end is the first "}
		// anywhere in the text. An empty value still yields one Uliko with an empty name, because
		// splitting "" gives one empty string.
		String[] myUlika = res.substring(start+8, end).split(",");
		for (int r = 0; r < myUlika.length; r++) {
			Uliko uliko = new Uliko();
			uliko.setName(myUlika[r].toString());
			lstUlika.add(uliko);
		}
		return lstUlika;
	}
	
	public static ArrayList<Extra> parseExtraInProduct1(String res) {
		ArrayList<Extra> lstExtra = new ArrayList<Extra>();
		int start = res.indexOf("extra");
		int end = res.indexOf("ulika");
		// start+8 skips extra":" and end-3 drops the "," in front of the ulika key, so the extras
		// value must come right before ulika. Example: "extra":"1:Cheese:0.50","ulika" gives the
		// single entry 1:Cheese:0.50.
		String[] myExtras = res.substring(start+8,end-3).split(",");
		for (int r = 0; r < myExtras.length; r++) {
			String[] myExtraDetails = myExtras[r].split(":");
			// Empty entries are skipped, so an empty extras value gives an empty list.
			if (myExtras[r].equals("") != true ) {
				Extra extra = new Extra();
				// Each entry must be id:name:price. A non-numeric id throws NumberFormatException
				// and fewer than three parts throws ArrayIndexOutOfBoundsException, and either one
				// ends the whole parse.
				extra.setID(Integer.valueOf(myExtraDetails[0].toString()));
				extra.setName(myExtraDetails[1].toString());
				extra.setPrice1(myExtraDetails[2].toString());
				lstExtra.add(extra);
			}	
		}
		
		return lstExtra;
	}
	
	public static ArrayList<Size> parseSizeInProduct1(String res) {
		ArrayList<Size> lstSize = new ArrayList<Size>();
		int start = res.indexOf("size");
		int end = res.indexOf("\"}");
		// start+7 skips the 7 characters of size":". The value runs to the first "} and holds
		// name:price entries, for example Large:8.50 gives the name Large and the price 8.50. An
		// entry without a colon throws.
		String[] mySizes = res.substring(start+7,end).split(",");
		for (int r = 0; r < mySizes.length; r++) {
			String[] mySizeDetails = mySizes[r].split(":");
			if (mySizes[r].equals("") != true ) {
				Size s = new Size();
				s.setName(mySizeDetails[0].toString());
				s.setPrice(mySizeDetails[1].toString());
				lstSize.add(s);
			}	
		}
		
		return lstSize;
	}
	
	public static ArrayList<Uliko> parseUlikaInProduct(String res) {
		ArrayList<Uliko> lstUlika = new ArrayList<Uliko>();
		int start = res.indexOf("ulika");
		int end = res.indexOf("size");
		// Here ulika is followed by the size key, so the value ends 3 characters before "size",
		// dropping the "," separator.
		String[] myUlika = res.substring(start+8, end-3).split(",");
		for (int r = 0; r < myUlika.length; r++) {
			Uliko uliko = new Uliko();
			uliko.setName(myUlika[r].toString());
			lstUlika.add(uliko);

		}
		return lstUlika;
	}
	
	public static ArrayList<Extra> parseExtraInProduct(String res) {
		ArrayList<Extra> lstExtra = new ArrayList<Extra>();
		int start = res.indexOf("extra");
		int end = res.indexOf("ulika");
		// Cuts and splits the text the same way as parseExtraInProduct1.
		String[] myExtras = res.substring(start+8,end-3).split(",");
		for (int r = 0; r < myExtras.length; r++) {
			String[] myExtraDetails = myExtras[r].split(":");
			if (myExtras[r].equals("") != true ) {
				Extra extra = new Extra();
				extra.setID(Integer.valueOf(myExtraDetails[0].toString()));
				extra.setName(myExtraDetails[1].toString());
				extra.setPrice1(myExtraDetails[2].toString());
				lstExtra.add(extra);
			}	
		}
		
		return lstExtra;
	}
	
	public static ArrayList<Size> parseSizeInProduct(String res) {
		ArrayList<Size> lstSize = new ArrayList<Size>();
		int start = res.indexOf("size");
		int end = res.indexOf("\"}");
		// Same cutting as parseSizeInProduct1: skip size":" and stop at the first "}.
		String[] mySizes = res.substring(start+7,end).split(",");
		for (int r = 0; r < mySizes.length; r++) {
			String[] mySizeDetails = mySizes[r].split(":");
			if (mySizes[r].equals("") != true ) {
				Size s = new Size();
				s.setName(mySizeDetails[0].toString());
				s.setPrice(mySizeDetails[1].toString());
				lstSize.add(s);
			}	
		}
		
		return lstSize;
	}
	
	public static ArrayList<Uliko> parseUlikaInPizza(String res) {
		ArrayList<Uliko> lstUlika = new ArrayList<Uliko>();
		int start = res.indexOf("ulika");
		int end = res.indexOf("\"}");
		// Same cutting as parseUlikaInProduct1: the value runs from just after ulika":" up to the
		// first "}.
		String[] myUlika = res.substring(start+8, end).split(",");
		for (int r = 0; r < myUlika.length; r++) {
			Uliko uliko = new Uliko();
			uliko.setName(myUlika[r].toString());
			lstUlika.add(uliko);
		}
		return lstUlika;
	}
	
	public static ArrayList<Extra> parseExtraInPizza(String res) {
		ArrayList<Extra> lstExtra = new ArrayList<Extra>();
		int start = res.indexOf("extra");
		int end = res.indexOf("ulika");
		String[] myExtras = res.substring(start+8, end-3).split(",");
		for (int r = 0; r < myExtras.length; r++) {
			String[] myExtraDetails = myExtras[r].split(":");
			if (myExtras[r].equals("") != true ) {
				Extra extra = new Extra();
				extra.setID(Integer.valueOf(myExtraDetails[0].toString()));
				extra.setName(myExtraDetails[1].toString());
				extra.setPrice1(myExtraDetails[2].toString());
				// Pizza extras carry a fourth part, a second price, so each entry must be
				// id:name:price1:price2, for example 3:Bacon:1.00:1.50; with only three parts this
				// index throws.
				extra.setPrice2(myExtraDetails[3].toString());
				lstExtra.add(extra);
			}	
		}
		
		return lstExtra;
	}
	
	public static int parseRegisterUser(JSONObject json) {
		// The result stays -1 when no element gives an integer UsersID. Otherwise it is the id of
		// the last element read before any failure.
		int uid = -1;
		try    
		{
			JSONArray users = json.getJSONArray("Value");

			for (int i = 0; i < users.length(); i++) {
				JSONObject c = users.getJSONObject(i);

				int id = c.getInt("UsersID");
				uid = id;
			}
			
		} 
		catch (Exception e) 
		{
		}
		return uid;
	}
	
	public static ArrayList<Address> parseUserAddress(JSONObject json) {
		ArrayList<Address> lstAddresses = new ArrayList<Address>();
		try    
		{
			JSONArray addresses = json.getJSONArray("Value");

			for (int i = 0; i < addresses.length(); i++) {
				JSONObject c = addresses.getJSONObject(i);

				// Each of these eight keys must be present, or parsing stops at this address.
				// Latitude and longitude are not read.
				int id = c.getInt("_id");
				String filOnoma = c.getString("_filikiOnomasia");
				String odos = c.getString("_odos");
				String orofos = c.getString("_orofos");
				String tele = c.getString("_tilefwno");
				String onomKoud = c.getString("_onomaKoudouni");
				String more = c.getString("_prosthetaStoixeia");
				String elax = c.getString("_elaxistiParaggelia");

				Address addr = new Address();
				addr.setID(id);
				addr.setFilikiOnomasia(filOnoma);
				addr.setOdos(odos);
				addr.setOrofos(orofos);
				addr.setTilefwno(tele);
				addr.setOnomaKoudouni(onomKoud);
				addr.setProsthetaStoixeia(more);
				addr.setElaxistiParaggelia(elax);

				lstAddresses.add(addr);
			}
		} 
		catch (Exception e) 
		{
		}
		return lstAddresses;
	}
	
	public static ArrayList<Prosfora> parseProsforesObj(JSONObject json) {
		ArrayList<Prosfora> lstProsfores = new ArrayList<Prosfora>();
		try    
		{
			JSONArray prosfores = json.getJSONArray("Value");

			for (int i = 0; i < prosfores.length(); i++) {
				JSONObject c = prosfores.getJSONObject(i);

				int id = c.getInt("ID");
				String descr = c.getString("descr");
				String price = c.getString("price");
				
				Prosfora prosfora = new Prosfora();
				prosfora.setID(id);
				prosfora.setDescr(descr);
				prosfora.setPrice(price);

				lstProsfores.add(prosfora);
			}
		} 
		catch (Exception e) 
		{
			// This is the only parser that logs its failure, under the tag parseProsforesObj; the
			// offers built so far are still returned.
			Log.d("parseProsforesObj",e.getMessage());
		}
		return lstProsfores;
	}
}
