package Parsers;

import Models.Cart;
import Models.CartItem;

public class HelperCl {
	/**
	 * Builds the URL-encoded order text: each field ends in %7C ("|") and each item ends in %5D
	 * ("]"). An empty cart gives "". Example: PID 5, quantity 2, price "7.00", bonus "1" starts
	 * "5%7C2%7C7.00%7C1%7C".
	 */
	public String createProductsStrForSend(Cart myCart) {
		String productsInCart = "";
		
		for (CartItem itm:myCart.getCartItems()) {
			int pid = itm.getProduct().getPID();
			productsInCart+= String.valueOf(itm.getProduct().getPID()) + "%7C";
			productsInCart+= String.valueOf(itm.getQuantity()) + "%7C";
			productsInCart+= itm.getFinalPrice() + "%7C";
			productsInCart+= itm.getFinalBonus() + "%7C";
			if (itm.getApoOla() == 1)
			{
				productsInCart+= sendDataWS.encode(createSelectedUlikaStr(itm.getUlikaSelected())) + "%7C";
			}
			else
			{
				productsInCart+= "%7C";
			}
			productsInCart+= sendDataWS.encode(createSelectedExtraStr(itm.getExtraSelected())) + "%7C";
			productsInCart+= sendDataWS.encode(itm.getSizeSelected()) + "%7C";
			productsInCart+= sendDataWS.encode(itm.getComments()) + "%7C";
			productsInCart+= sendDataWS.encode(itm.getProduct().getTitle());
			// Only these four product IDs carry one more field, the offer text.
			if (pid == 232 || pid == 230 || pid == 231 || pid == 233)
			{
				productsInCart+= "%7C" + sendDataWS.encode(itm.getProsforaStr());
			}
			productsInCart+= "%5D";
		}
		
		// The text fields are URL-encoded (a space as "+"), so "&", "#" or "%" in a comment stay
		// in it. Every "null" in the whole string is removed, including the text that null fields
		// turn into.
		return productsInCart.replace(" ", "%20").replace("null", "");
	}
	
	private String createSelectedUlikaStr(String ulika) {
		String result = ulika;
		// Change this to insert what you want uliki example "kremithres mizithres aposto" etc.
		
		return result;
	}
	
	private String createSelectedExtraStr(String extra) {
		String result = extra;
		// Change this to insert what you want extra example "kremithres mizithres aposto" etc.
		
		return result;
	}
}
