/*
 * Each public method builds a query for one page under SERVICES and passes it to callService,
 * which performs the GET and returns the body wrapped under "Value", or null when anything fails.
 * Text values pass through encode, while int IDs are appended as they are. The answers that carry
 * an ID or a count are reduced by firstInt, which turns an empty array, a missing key or a failed
 * call into 0. An order needs the ID that sendOrder returns before sentItemsInOrder can attach its
 * items, and sendOrder needs an address ID from sendUserAddress. No state is kept between calls.
 */
package Parsers;

import Models.Address;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the user's data to the shop's web service, each call a GET to one of its pages. The
 * answer is read like getDataWS reads its own: the body wrapped as { "Value": body }. A call
 * that fails logs its error and returns null, 0 or false.
 */
public class sendDataWS {
	
	/**
	 * Page names and their queries are appended straight after this, so each page string must
	 * start without a slash.
	 */
	private static final String SERVICES = "http://shop.example/services/";
	
	/**
	 * Returns the answer that JSONParser.parseRegisterUser reads: [{"UsersID":n}] for the new
	 * user, [] when the email is taken.
	 */
	public JSONObject registerUser(String email, String password, String fname, String lname, String telephone) 
	{
		// Every text field is encoded separately, so a space, an ampersand or Greek letters inside
		// a value cannot split the query.
		return callService("register_user.php?email=" + encode(email)
				+ "&password=" + encode(password)
				+ "&fname=" + encode(fname)
				+ "&lname=" + encode(lname)
				+ "&telephone=" + encode(telephone));
	}
	
	/**
	 * Returns the new address ID, or 0 when the server refused the address.
	 */
	public int sendUserAddress(int userID, Address addr) 
	{
		// userID is an int and needs no encoding; each Address field is encoded, a null one as the
		// text "null".
		JSONObject jObj = callService("insert_address.php?UID=" + String.valueOf(userID)
				+ "&Dist_Name=" + encode(addr.getFilikiOnomasia())
				+ "&Address=" + encode(addr.getOdos())
				+ "&Floor=" + encode(addr.getOrofos())
				+ "&Tel=" + encode(addr.getTilefwno())
				+ "&Bell_Name=" + encode(addr.getOnomaKoudouni())
				+ "&Descr=" + encode(addr.getProsthetaStoixeia())
				+ "&Min_Order=" + encode(addr.getElaxistiParaggelia())
				+ "&Latitude=" + encode(addr.getLatitude())
				+ "&Longitude=" + encode(addr.getLongitude()));
		// 0 here covers both a refused address (empty array) and a call that failed (null answer,
		// caught inside firstInt).
		return firstInt(jObj, "Address_ID");
	}
	
	public void deleteUserAddress(int userID, int addressID) 
	{
		// The answer is ignored, so the caller cannot tell whether the address was removed.
		callService("delete_address.php?UID=" + String.valueOf(userID) + "&ID=" + String.valueOf(addressID));
	}
	
	/**
	 * Returns the new order's ID, or 0 when the server refused the order.
	 */
	public int sendOrder(int userID, int addressID, String totalPrice, String totalBonus) 
	{
		JSONObject jObj = callService("insert_order.php?UID=" + String.valueOf(userID)
				+ "&AID=" + String.valueOf(addressID)
				+ "&total=" + encode(totalPrice)
				+ "&bonus=" + encode(totalBonus));
		// As with addresses, 0 means either a refusal or a failed call; callers must treat it as
		// no order.
		return firstInt(jObj, "Order_ID");
	}
	
	/**
	 * items is the text HelperCl.createProductsStrForSend built, already URL-encoded. Returns
	 * whether the server stored them.
	 */
	public boolean sentItemsInOrder(int orderID, String items) 
	{
		// items is appended without encode because it is already encoded; encoding it again would
		// turn each % into %25 and change the stored text.
		JSONObject jObj = callService("insert_order_items.php?OID=" + String.valueOf(orderID) + "&items=" + items);
		// True only for a positive Items count; an empty array, a missing key or a failed call all
		// give 0 and so false.
		return firstInt(jObj, "Items") > 0;
	}
	
	static String encode(String value) 
	{
		try {
			// String.valueOf turns a null field into the text "null" instead of throwing; a space
			// becomes + and each Greek letter becomes its percent-escaped UTF-8 bytes.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (Exception e) {
			// On any exception the field is sent as an empty value, and the request still goes
			// out.
			return "";
		}
	}
	
	private static int firstInt(JSONObject jObj, String key) 
	{
		try {
			JSONArray arr = jObj.getJSONArray("Value");
			// Example: a body [{"Address_ID":17}] gives 17 for key Address_ID and [] gives 0. A
			// null jObj or a missing key throws, and the catch below also gives 0.
			return arr.length() > 0 ? arr.getJSONObject(0).getInt(key) : 0;
		} catch (Exception e) {
			return 0;
		}
	}
	
	private JSONObject callService(String page) 
	{
		JSONObject jObj = null;
		BufferedReader reader = null;

		try {

			// defaultHttpClient
			HttpClient httpClient = new DefaultHttpClient();
			// A new client is made for every call and shut down after its body is read, so no
			// connection is shared between calls.
			HttpGet httpGet = new HttpGet();

			httpGet.setURI(new URI(SERVICES + page));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			// Lines are joined again with the platform separator; JSON treats that as whitespace,
			// so the parsed value is unchanged.
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}
			httpClient.getConnectionManager().shutdown();

			// Wrapping the body lets an array or an object parse under the same key. A body that
			// is not JSON throws here and leaves jObj null.
			jObj = new JSONObject("{ \"Value\": " + sb.toString() + " }");
		} 

		catch (Exception e) 
		{
			// The failure is only logged; callers learn of it solely through the null return.
			Log.e("error  message sendDataWS (" + page + ")", String.valueOf(e.getMessage()));
		}

		finally 
		{
			if (reader != null) 
			{
				try 
				{
					reader.close();
				} 

				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		// null after any failure, otherwise the wrapped body.
		return jObj;	
	}
}
