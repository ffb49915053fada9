/*
 * Lets the user pick a delivery address for the cart held in the application object, or add or
 * delete an address. onCreate copies the cart figures from MyAppData and starts getUserAddress.
 * That task fetches the user's addresses from the web service on a worker thread. Back on the UI
 * thread, it stores them with MyAppData.setAddressList and binds them to the list along with the
 * tap and long-press listeners. A tap checks the address's minimum order against the live cart
 * sum, then opens either CheckoutOrder or mainCategory. A long press asks for confirmation and
 * runs deleteUserAddress, which deletes the address and reloads the list the same way.
 */
package gr.zalveto.thraka;

import Models.Address;
import Models.Cart;
import Models.CartItem;

import Parsers.JSONParser;
import Parsers.getDataWS;
import Parsers.sendDataWS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChooseUserAddress extends Activity {
    /**
     * Application object cast in onCreate; the tap listener calls it again for the current cart
     * sum instead of using the cartTotal copy.
     */
    MyAppData my = null;
    /**
     * These cart fields are copied once in onCreate and are not refreshed while this screen stays
     * open.
     */
    Cart myCart = new Cart();
    int cartSize = 0;
    float cartTotal = 0;
    int bonusTotal = 0 ;
    
    /**
     * Each background task replaces this list with a new instance; the adapter and
     * MyAppData.setAddressList both receive that same instance.
     */
    ArrayList<Address> addItems = new ArrayList<Address>();
    ArrayList<CartItem> cItems = new ArrayList<CartItem>();
    /**
     * Built once on the worker thread and again in onPostExecute; only the onPostExecute instance
     * is set on the ListView.
     */
    private AddressItemsAdapter m_adapter;
    
    // δημιουργω μια μεταβλητη για να αποθηκευσω την διευθυνση που επιλεξε ο χρηστης για να την διαγραψω...
    int selectedForDeleteAddressID = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_select_address);
        
        // ανακτω τα δεδομενα της εφαρμογης και το καλαθι αγορασ
        my = (MyAppData) getApplicationContext();
        myCart = my.getCart();
        cartSize = my.getCartSize();
        cartTotal = my.getCartSum();
        cItems = my.getCartItems();
        bonusTotal = my.getCartBonus();

        TextView pageTitle = (TextView) findViewById(R.id.products_in_category_txtCatTitle);
        pageTitle.setText("Επιλέξτε διεύθυνση");
        
        // κουμπι για προσθηκη διευθυνσης...
        ImageButton btnAddNewAddr = (ImageButton)findViewById(R.id.user_select_address_btnAddAddress);
        btnAddNewAddr.setOnClickListener(addNewAddressClicked);
        
        ImageView goBack = (ImageView) findViewById(R.id.products_in_category_back);
        goBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        
        // The list has no adapter and no listeners until this task's onPostExecute runs, so taps
        // made before then do nothing.
        new getUserAddress().execute();
    }
    
    
    // View.OnClickListener to handle "Add new Address" button...
    private OnClickListener addNewAddressClicked = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The action value 1 is passed for RegisterAddressActivity to read. This screen stays
            // underneath, but the list is not reloaded on return, since loading only starts in
            // onCreate.
            Intent myIntent = new Intent(ChooseUserAddress.this, RegisterAddressActivity.class);
            myIntent.putExtra("action", 1);
            startActivity(myIntent);
            
        }
    };
    
    // OnItemClickListener to handle selected address from user...
    private OnItemClickListener addressClicked = new OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView listView = (ListView) findViewById(R.id.useraddress_lstItems);
            // getItemAtPosition goes through AddressItemsAdapter.getItem, which returns the
            // Address stored at that row.
            Address address = (Address)listView.getItemAtPosition(position);
            
            // picks min order value
            String elax = address.getElaxistiParaggelia().replaceAll(" ", "").replace("€", "");
            // Spaces and the euro sign are already removed, so a stored "10 €" becomes "10"; trim
            // then drops any remaining leading or trailing whitespace such as tabs.
            elax = elax.trim();
            
            // If the cleaned text is not a number, parseFloat throws NumberFormatException, and
            // this listener does not catch it.
            float elaxParag = Float.parseFloat(elax);
            
            // ελεγχει εαν το συνολο της παραγγελιας ειναι μεγαλυτερο απο το ελαχιστο ορισμενο οριο που εχει βαλει το καταστημα...
            if(elaxParag > my.getCartSum()) {
                // Εμφανιζει μυνημα οτι το συνολο ειναι μικροτερο απο το ελαχιστο οριο...
                Toast.makeText(ChooseUserAddress.this, "Το σύνολο της παραγγελίας σας είναι μικρότερο απο το ελάχιστο όριο της παραγγελίας!", Toast.LENGTH_LONG).show();
                
                // κατευθυνει τον χρηστη στις κατηγοριες της εφαρμογης...
                Intent myIntent = new Intent(ChooseUserAddress.this, mainCategory.class);
                // Example: a minimum of 10 with a cart sum of 8.50 takes this branch; 10 against
                // 10 goes to checkout, because the test is strictly greater-than.
                startActivity(myIntent);
                // finish removes this screen, so Back from the category list does not come back
                // here.
                finish();
                
            }
            // εάν το συνολο της παραγγελιας είναι πανω απο το ελαχιστο ορισμενο οριο που ορισε το καταστημα...
            else {
                    // Only the address ID is kept, in MyAppData's static state; no Address object
                    // goes into the intent.
                    MyAppData.setUserAddress(address.getID());
                    Intent myIntent = new Intent(ChooseUserAddress.this, CheckoutOrder.class);
                    startActivity(myIntent);
                    finish();
                
                    
            }
        }
    };
    
 // OnItemLongClickListener to handle when user long click to delete address...
    private OnItemLongClickListener deleteAddress = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ListView listView = (ListView) findViewById(R.id.useraddress_lstItems);
            Address address = (Address)listView.getItemAtPosition(position);
            
            // Kept in a field because deleteUserAddress reads it later on its worker thread; it is
            // not passed as a task argument.
            selectedForDeleteAddressID = address.getID();
            
            // An ID of 0 or below opens no dialog but still stays in the field. Returning true
            // consumes the long press, so onItemClick does not also fire.
            if(selectedForDeleteAddressID > 0)
                showAlertDialogBox();
            return true;
        }
    };
    
    // επιλεγω την διευθυνση και ζητω επιβεβαιωση απο τον χρηστη ωστε να διαγραψω την διευθυνση...
    private void showAlertDialogBox() {
        // setCancelable(false) means Back or a touch outside does not close the dialog; only the
        // two buttons do.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog
                .Builder(ChooseUserAddress.this);

        // set title
        alertDialogBuilder.setTitle("Διαγραφή διεύθυνσης");

        // set dialog message
        alertDialogBuilder
            .setMessage("Είστε σίγουρος ότι θέλετε να διαγράψετε την διεύθυνσή σας;")
            .setCancelable(false)
            .setPositiveButton("Διαγραφή",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    
                        // The delete only starts from this button; AlertDialog dismisses itself
                        // after any button press.
                        new deleteUserAddress().execute();
                    }
            })
          .setNegativeButton("Άκυρο",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.cancel();
                }
            });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
    
    
/**
 * Fills the user_address_item row layout from an Address, reusing convertView when the ListView
 * recycles a row.
 */
private class AddressItemsAdapter extends ArrayAdapter<Address> {

        
        private ArrayList<Address> items; 
        
        public AddressItemsAdapter(
                Context context, 
                int textViewResourceId,
                ArrayList<Address> items) {
            super(context, textViewResourceId, items);
            
            this.items = items;
        }
        
        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Address getItem(int position){
            // Position -1 maps to null; any other out-of-range position makes ArrayList.get throw
            // IndexOutOfBoundsException.
            return -1 == position ? null : items.get(position);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)ChooseUserAddress.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the layout parameters on the row's root in XML
                // are not applied.
                v = vi.inflate(R.layout.user_address_item, null);
            }
            
            Address item = items.get(position);
            if(item!= null) {
                TextView filOnom = (TextView)v.findViewById(R.id.uai_txtFilikiOnomasia);
                TextView odos = (TextView)v.findViewById(R.id.uai_txtOdos);
                TextView elaxis = (TextView)v.findViewById(R.id.uai_txtElaxParagg);
                TextView tilef = (TextView)v.findViewById(R.id.uai_txtTilefwno);
                TextView koudou = (TextView)v.findViewById(R.id.uai_txtKoudouni);
                
                filOnom.setText(item.getFilikiOnomasia());
                odos.setText(item.getOdos()+" Όροφος: " + item.getOrofos());
                // The euro sign added here is for display only; the tap listener parses the raw
                // getElaxistiParaggelia value, stripping spaces and any euro sign it contains.
                elaxis.setText("Ελ. παραγγελία: " + item.getElaxistiParaggelia() + " €");
                // Τηλέφωνο
                tilef.setText("Τηλέφωνο: " + item.getTilefwno());
                koudou.setText("Κουδούνι: "+item.getOnomaKoudouni());
                
            }
            
            return v;
        }
    }
    
    /**
     * Shows a cart item's quantity, product title and final price in each user_cart_item row.
     */
    private class UserAddressAdapter extends ArrayAdapter<CartItem> {

        
        private ArrayList<CartItem> items; 
        
        public UserAddressAdapter(
                Context context, 
                int textViewResourceId,
                ArrayList<CartItem> objects) {
            super(context, textViewResourceId, objects);
            
            items = objects;
        }
        
        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public CartItem getItem(int position){
            return -1 == position ? null : items.get(position);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)ChooseUserAddress.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.user_cart_item, null);
            }
            
            CartItem item = items.get(position);
            if(item!= null) {
                TextView qnty = (TextView)v.findViewById(R.id.uci_txtQnty);
                TextView title = (TextView)v.findViewById(R.id.uci_txtTitle);
                TextView price = (TextView)v.findViewById(R.id.uci_txtPrice);
                
                qnty.setText(String.valueOf(item.getQuantity()));
                title.setText(item.getProduct().getTitle());
                // The product ID is stored as a string tag on the title view, so the row carries
                // it without a separate field.
                title.setTag(String.valueOf(item.getProduct().getPID()));
                price.setText(String.valueOf(item.getFinalPrice()) + " €");
                
            }
            
            return v;
        }
    }
    
    // Class για Ανάκτηση διευθύνσεων του χρήστη...
    private class getUserAddress extends AsyncTask<String, Void, Void> {
        /**
         * The progress dialog also acts as a guard: onPostExecute binds the list only while the
         * dialog is still showing.
         */
        private final ProgressDialog dialog = new ProgressDialog(ChooseUserAddress.this);

     // can use UI thread here
        protected void onPreExecute() {
           this.dialog.setMessage("Ανάκτηση των διευθύνσεών σας.");
           this.dialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        protected Void doInBackground(final String... args) {
      
        try {
            
            getDataWS gd = new getDataWS();
            // The network request must stay in doInBackground, off the UI thread; the user is
            // identified by the ID held statically in MyAppData.
            JSONObject res = gd.getUserAddress(MyAppData.getUserID());
            
            // Αποθήκευσε τα δεδομένα των χρηστών με JSON...
            addItems = new ArrayList<Address>();
            // If the request or the parse throws, the exception is only printed. addItems then
            // keeps its previous or freshly emptied list, and the screen shows no new rows.
            addItems = JSONParser.parseUserAddress(res); 
            m_adapter = new AddressItemsAdapter(ChooseUserAddress.this, R.layout.user_address_item, addItems);
      
        } catch (Exception e) {
              e.printStackTrace();
        }
        return null;
     }

     // can use UI thread here
     protected void onPostExecute(final Void unused) {
        if (this.dialog.isShowing()) {
           
            // The loaded list is published to MyAppData's static state before the rows are bound.
            MyAppData.setAddressList(addItems);
            
            final ListView lv = (ListView) findViewById(R.id.useraddress_lstItems);
            // The adapter is rebuilt on the UI thread, and both listeners are attached only now
            // that data has arrived.
            m_adapter = new AddressItemsAdapter(ChooseUserAddress.this, R.layout.user_address_item, addItems);
            lv.setAdapter(m_adapter);
            lv.setOnItemClickListener(addressClicked);
            lv.setOnItemLongClickListener(deleteAddress);
            
            this.dialog.dismiss();

        }
     }

}
    /**
     * Deletes the address in selectedForDeleteAddressID for the current user, then refetches the
     * whole list, so the rows match the server instead of removing one row locally.
     */
    private class deleteUserAddress extends AsyncTask<String, Void, Void> {
        private final ProgressDialog dialog = new ProgressDialog(ChooseUserAddress.this);

     // can use UI thread here
        protected void onPreExecute() {
           this.dialog.setMessage("Διαγραφή διεύθυνσης!");
           this.dialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        protected Void doInBackground(final String... args) {
      
        try {
            
            getDataWS gd = new getDataWS();
            sendDataWS sd = new sendDataWS();
            
            // The delete and the refetch run one after the other in the same worker call, so the
            // list shows whatever the server returns after the delete.
            sd.deleteUserAddress(MyAppData.getUserID(), selectedForDeleteAddressID);
            
            JSONObject res = gd.getUserAddress(MyAppData.getUserID());
            
            // Αποθήκευσε τα δεδομένα των χρηστών με JSON...
            addItems = new ArrayList<Address>();
            addItems = JSONParser.parseUserAddress(res); 
            m_adapter = new AddressItemsAdapter(ChooseUserAddress.this, R.layout.user_address_item, addItems);
      
        } catch (Exception e) {
              e.printStackTrace();
        }
        return null;
     }

     // can use UI thread here
     protected void onPostExecute(final Void unused) {
        // Same binding as in getUserAddress: a fresh adapter plus both listeners, done only while
        // the progress dialog is still showing.
        if (this.dialog.isShowing()) {
           
            MyAppData.setAddressList(addItems);
            
            final ListView lv = (ListView) findViewById(R.id.useraddress_lstItems);
            m_adapter = new AddressItemsAdapter(ChooseUserAddress.this, R.layout.user_address_item, addItems);
            lv.setAdapter(m_adapter);
            lv.setOnItemClickListener(addressClicked);
            lv.setOnItemLongClickListener(deleteAddress);
            
            this.dialog.dismiss();

        }
     }

}
}
