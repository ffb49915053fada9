/*
 * Fetches shop data from fixed HTTP service endpoints and turns each reply into org.json objects
 * for the rest of the app. Every method follows the same path: it builds a GET URI from its
 * arguments, reads the whole body line by line, renames the server's keys to the names the app
 * expects by plain text replacement, wraps the text so it parses as one JSON value, and parses it.
 * No state is shared between calls, because each call creates and shuts down its own HttpClient.
 * Each call runs synchronously and blocks the calling thread until the reply is read. Any failure
 * inside a method's try block is logged and the method returns null.
 */
package Parsers;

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
 * Has no fields, so one instance can serve any number of calls and the methods can be called in
 * any order.
 */
public class getDataWS {
	
	
	/**
	 * Loads the top-level category list and returns it under the key "Value", with Page_ID renamed
	 * to mcID and Page_Name to name; returns null if the request, read or parse fails.
	 */
	public JSONObject getMainCategories() throws Exception 
	{
		JSONObject jObj = null;
		String json = "";
		BufferedReader reader = null;

		try {

			// defaultHttpClient
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();

			httpGet.setURI(new URI("http://shop.example/services/main_categories.php"));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			// The reader is assigned to the outer variable so the finally block can close it even
			// when reading throws partway.
			reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));

			
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			// readLine strips line ends, so the platform separator is added back to keep tokens on
			// adjacent lines from running together.
			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}

			// Closing here and again in finally is harmless, because closing an already closed
			// reader has no effect; the finally close covers paths where an exception skips this
			// line.
			reader.close();
			httpClient.getConnectionManager().shutdown();
			// These are substring replacements over the whole text, so a value that contains
			// Page_ID or Page_Name is rewritten too, not only the keys.
			json = sb.toString().replace("Page_ID", "mcID").replace("Page_Name", "name");
			
			// Wrapping turns a bare array reply into an object: a body of [{"mcID":"1"}] becomes {
			// "Value": [{"mcID":"1"}] }, and callers read the list from "Value".
			json = "{ \"Value\": " + json;
			json = json + " }";

			jObj = new JSONObject(json);
		} 

		catch (Exception e) 
		{
			Log.e("error  message getMainCategories", e.getMessage());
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
		
		// Still null here if anything in the try block threw, so callers must check for null
		// before reading "Value".
		return jObj;	
	}







	/**
	 * Sends the credentials to the validation endpoint and returns the unmodified reply under
	 * "Value". String.valueOf turns a null argument into the text "null" rather than throwing.
	 */
	public JSONObject verifyUser(String usrname, String password) throws Exception 
	{
		JSONObject jObj = null;
		String json = "";
		BufferedReader reader = null;

		try {

			// defaultHttpClient
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();

			// credentials are URL-encoded so characters like '&', '+' or '#' reach the server intact
			httpGet.setURI(new URI("http://shop.example/services/validation.php?username="
					+ URLEncoder.encode(String.valueOf(usrname), "UTF-8")
					+ "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8")));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			reader = new BufferedReader(new InputStreamReader(
					httpEntity.getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}

			reader.close();
			httpClient.getConnectionManager().shutdown();
			// No keys are renamed here, so callers see the server's own field names.
			json = sb.toString();
			
			json = "{ \"Value\": " + json;
			json = json + " }";

			jObj = new JSONObject(json);
		} 

		catch (Exception e) 
		{
			Log.e("error  message verifyUser", e.getMessage());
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
		
		return jObj;	
	}
	
	
	
	/**
	 * Loads the products of main category mcID under "Value". Rec_Price maps to price and
	 * Rec_Field1 to price2, with Rec_Field2 and Rec_Field3 mapped to bonus and bonus2.
	 */
	public JSONObject getProductsInCategory(int mcID) throws Exception 
	{
		JSONObject jObj = null;
		String json = "";
		BufferedReader reader = null;

		try {

			// defaultHttpClient
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();

			
			httpGet.setURI(new URI("http://shop.example/services/products_main_category.php?ID="+String.valueOf(mcID)));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			reader = new BufferedReader(new InputStreamReader(
					httpEntity.getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}

			reader.close();
			httpClient.getConnectionManager().shutdown();
			
			// Rec_ID is replaced before Rec_Page_ID, but Rec_ID does not occur inside Rec_Page_ID,
			// so both keys are renamed independently.
			json = sb.toString().replace("Rec_ID", "pID").replace("Rec_Page_ID", "cID").replace("Rec_Title", "title").replace("Rec_Desc", "descr").replace("Rec_Price", "price").replace("Img_Cat_ID", "imgCatID").replace("Img_Num", "imgNum").replace("Img_Ext", "imgExt").replace("Rec_Field2", "bonus").replace("Rec_Field3", "bonus2").replace("Rec_Field1", "price2");
			json = "{ \"Value\": " + json;
			json = json + " }";

			// Every [] is deleted, so an empty reply such as [] leaves { "Value":  } with no
			// value; that parse throws, and the method returns null.
			json = json.replace("[]","");
			
			jObj = new JSONObject(json);
		} 

		catch (Exception e) 
		{
			
			Log.e("error  message getProductsInCategory", e.getMessage());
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
		
		return jObj;	
	}
	
	

	/**
	 * Loads the detail records for product pid in category cid and returns them as a JSONArray
	 * rather than an object.
	 */
	public JSONArray getProductDetails(int cid, int pid) 
	{
		JSONArray jObj = null;
		String json = "";
		BufferedReader reader = null;

		try {

			// defaultHttpClient
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();

			
			httpGet.setURI(new URI("http://shop.example/services/product_details.php?CID="+String.valueOf(cid)+"&PID="+String.valueOf(pid)));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			reader = new BufferedReader(new InputStreamReader(
					httpEntity.getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}

			reader.close();
			httpClient.getConnectionManager().shutdown();
			
			// Every ylika is rewritten to ulika before the category-specific rename below.
			json = sb.toString().replace("ylika", "ulika").replace("extra", "extra");

		    //Just for category 31 (Pizza sizes instead of the first pricing thing)
		    if(cid == 31)
		    	json = json.replace("pites", "size");
			
			// Every literal value: text is deleted before wrapping; the wrap makes a single object
			// reply {"a":1} parse as the array [{"a":1}], and a reply that already is an array
			// becomes a nested one.
			json = json.replace("value:","");
			json = "[" + json;
			json = json + "]";
			
			jObj = new JSONArray(json);
			
		} 

		catch (Exception e) 
		{
			
			Log.e("error  message getProductDetails (pid="+String.valueOf(pid)+")", e.getMessage());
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
		
		return jObj;	
	}
	
	
	
	/**
	 * Loads the stored addresses of user uid under "Value", with each server column renamed to an
	 * underscore-prefixed field name.
	 */
	public JSONObject getUserAddress(int uid) 
	{
		JSONObject jObj = null;
		String json = "";
		BufferedReader reader = null;

		try {

			// defaultHttpClient
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();

			
			httpGet.setURI(new URI("http://shop.example/services/select_address.php?UID="+String.valueOf(uid)));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}

			reader.close();
			httpClient.getConnectionManager().shutdown();
			
		    // Address_ID must be replaced before Address, because Address is a substring of it.
		    // Done in the other order, Address_ID would become _odos_ID and never reach _id.
		    json = sb.toString().replace("Address_ID", "_id");
	    	json = json.replace("Dist_Name", "_filikiOnomasia");
	    	json = json.replace("Address", "_odos");
	    	json = json.replace("Floor", "_orofos");
	    	// Tel is replaced anywhere in the text, including inside other keys or values that
	    	// contain it.
	    	json = json.replace("Tel", "_tilefwno");
	    	json = json.replace("Bell_Name", "_onomaKoudouni");
	    	json = json.replace("Descr", "_prosthetaStoixeia");    	
	    	json = json.replace("Min_Order", "_elaxistiParaggelia");
	    	json = json.replace("Latitude", "_latitude");
	    	json = json.replace("Longitude", "_longitude");
			
			json = "{ \"Value\": " + json;
			json = json + " }";

			// As in getProductsInCategory, an empty list reply leaves nothing after "Value": and
			// makes the parse fail, so the method returns null.
			json = json.replace("[]","");
			
			jObj = new JSONObject(json);
			
		} 

		catch (Exception e) 
		{
			
			Log.e("error  message getUserAddress (uid="+String.valueOf(uid)+")", e.getMessage());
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
		
		return jObj;	
	}
	
	
	
	/**
	 * Queries the same endpoint as getProductsInCategory but maps the keys differently:
	 * Rec_Field1, Rec_Field2 and Rec_Field3 become price, price2 and price3, and Rec_Price is left
	 * unchanged.
	 */
	public JSONObject getProductsInCategory2(int mcID) throws Exception 
	{
		JSONObject jObj = null;
		String json = "";
		BufferedReader reader = null;

		try {

			// defaultHttpClient
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();

			
			httpGet.setURI(new URI("http://shop.example/services/products_main_category.php?ID="+String.valueOf(mcID)));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			reader = new BufferedReader(new InputStreamReader(
					httpEntity.getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}

			reader.close();
			httpClient.getConnectionManager().shutdown();
			
			// Rec_Field1 is renamed to price here, whereas getProductsInCategory maps it to
			// price2, so callers must use the method that matches the field names they read.
			json = sb.toString().replace("Rec_ID", "pID").replace("Rec_Page_ID", "cID").replace("Rec_Title", "title").replace("Rec_Desc", "descr").replace("Rec_Field1", "price").replace("Rec_Field2", "price2").replace("Rec_Field3", "price3").replace("Img_Cat_ID", "imgCatID").replace("Img_Num", "imgNum").replace("Img_Ext", "imgExt");
			json = "{ \"Value\": " + json;
			json = json + " }";

			json = json.replace("[]","");
			
			jObj = new JSONObject(json);
		} 

		catch (Exception e) 
		{
			Log.e("error  message getProductsInCategory2", e.getMessage());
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
		
		return jObj;	
	}
	
	
	
	
	
	/////special categories for pizza, anapsuktika, salates
	public JSONObject getProsforaPizza(String size) throws Exception 
	{
		// Loads the pizza offers for one size under "Value", with Rec_ID mapped to ID and
		// Rec_Title to descr.
		JSONObject jObj = null;
		String json = "";
		BufferedReader reader = null;

		try {

			// defaultHttpClient
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();

			// size is appended to the query as given. A null size produces the text null here and
			// then throws at the equals check below, which the catch turns into a null return.
			httpGet.setURI(new URI("http://www.shop.example/services/sendPizza.php?size="+size));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			reader = new BufferedReader(new InputStreamReader(
					httpEntity.getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}


			reader.close();
			httpClient.getConnectionManager().shutdown();
			
			json = sb.toString().replace("Rec_ID", "ID").replace("Rec_Title", "descr");


			// Only the size gigas takes its price from Rec_Field1; every other size uses
			// Rec_Price. Either way the field is renamed to price, so callers read one key for all
			// sizes.
			if(size.equals("gigas"))
				json = json.replace("Rec_Field1", "price");
			else
				json = json.replace("Rec_Price", "price");
				
						
			json = "{ \"Value\": " + json;
			json = json + " }";

			
			jObj = new JSONObject(json);
		} 

		catch (Exception e) 
		{
			
			Log.e("error  message getProsforaPizza", e.getMessage());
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
		
		return jObj;	
	}
	
	
	
	
	

	/**
	 * Loads the drink offers under "Value", with the same ID, descr and price key mapping as the
	 * salad offers.
	 */
	public JSONObject getProsforaAnapsuktika() throws Exception 
	{
		JSONObject jObj = null;
		String json = "";
		BufferedReader reader = null;

		try {

			// defaultHttpClient
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();

			httpGet.setURI(new URI("http://www.shop.example/services/sendAnapsiktika.php"));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			reader = new BufferedReader(new InputStreamReader(
					httpEntity.getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}


			reader.close();
			httpClient.getConnectionManager().shutdown();
			
			// Rec_Price always becomes price here, because this endpoint has no size parameter.
			json = sb.toString().replace("Rec_ID", "ID").replace("Rec_Title", "descr").replace("Rec_Price", "price");
						
			json = "{ \"Value\": " + json;
			json = json + " }";

			
			jObj = new JSONObject(json);
		} 

		catch (Exception e) 
		{
			
			Log.e("error  message getProsforaAnapsuktika", e.getMessage());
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
		
		return jObj;	
	}
	
	
	
	
	
	
	
	/**
	 * Loads the salad offers under "Value". Apart from the endpoint, the steps are the same as in
	 * getProsforaAnapsuktika.
	 */
	public JSONObject getProsforaSalates() throws Exception 
	{
		JSONObject jObj = null;
		String json = "";
		BufferedReader reader = null;

		try {

			// defaultHttpClient
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();

			httpGet.setURI(new URI("http://www.shop.example/services/sendSalad.php"));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			reader = new BufferedReader(new InputStreamReader(
					httpEntity.getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}


			reader.close();
			httpClient.getConnectionManager().shutdown();
			
			// The same three renames as for the drink offers, so both lists can be read with the
			// same key names.
			json = sb.toString().replace("Rec_ID", "ID").replace("Rec_Title", "descr").replace("Rec_Price", "price");
						
			json = "{ \"Value\": " + json;
			json = json + " }";

			
			jObj = new JSONObject(json);
		} 

		catch (Exception e) 
		{
			Log.e("error  message getProsforaSalates", e.getMessage());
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
		
		// Null here means the request, read or parse failed, and the reason was only written to
		// the log.
		return jObj;	
	}
	
	
	
}
