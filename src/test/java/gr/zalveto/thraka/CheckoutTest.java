/*
 * Robolectric tests cover address choice, the checkout screen, opening hours and the completion
 * screen. Before each test a new user is signed in, and three Τζατζίκι are put into MyAppData's
 * cart with totals set by hand; after each test the default time zone is restored. Addresses are
 * stored by calling sendDataWS directly, and results are read back through getDataWS and
 * JSONParser, so each check compares the screen with what the service actually holds. atHour pins
 * the zone so that the clock reads half past a chosen hour, which drives the opening-hours branch.
 * Delivery method, chosen address and address list are static MyAppData state, and each test sets
 * the values it relies on.
 */
package gr.zalveto.thraka;

import static gr.zalveto.thraka.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import Models.Address;
import Models.CartItem;
import Models.Products;
import Parsers.JSONParser;
import Parsers.getDataWS;
import Parsers.sendDataWS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /**
     * Captured when JUnit creates the instance for each test, before any atHour call changes the
     * default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private int uid;

    /** Signs in and puts 3 × Τζατζίκι (2.80 €, 1 bonus point) in the cart: 8.4 €, 3 points. */
    @Before
    public void cartOfTzatziki() {
        uid = Screens.signInNewUser();
        Products p = new Products();
        p.setPID(601);
        p.setCID(23);
        p.setTitle("Τζατζίκι");
        p.setPrice("2.80");
        CartItem ci = new CartItem();
        ci.setApoOla(0);
        ci.setItemID(601);
        ci.setComments("");
        ci.setQuantity(3);
        ci.setProduct(p);
        // Totals are set as text and are not recomputed here: 3 × 2.80 = 8.4 and 3 × 1 point = 3.
        ci.setFinalPrice("8.4");
        ci.setFinalBonus("3");
        ((MyAppData) RuntimeEnvironment.getApplication()).addItemToCart(ci);
        // 0 is the value the delivery button writes, so checkout shows its address section unless
        // a test switches to 1.
        MyAppData.setDeliveryMethod(0);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Pins the default time zone so that it is half past the given hour there now. */
    private static void atHour(int hour) {
        // offset is (hour:30 − now) modulo one day, kept in [0, day) by floorMod. Example: hour 12
        // at 09:00 UTC gives 12.5 h − 9 h = 3.5 h, so the local clock reads 12:30.
        long day = 86400000L, offset = Math.floorMod(hour * 3600000L + 1800000L - System.currentTimeMillis(), day);
        // An offset above 12 hours is moved down by one day into −12..+12 hours, giving the same
        // time of day; for example +20 h becomes −4 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "pinned"));
    }

    /** Stores an address at the stand-in as RegisterAddressActivity does and returns its ID. */
    private int address(String street, String minOrder) {
        Address a = new Address();
        a.setFilikiOnomasia("Σπίτι");
        a.setOdos(street);
        a.setOrofos("1");
        a.setTilefwno("2821012345");
        a.setOnomaKoudouni("Παπαδάκη");
        a.setProsthetaStoixeia("Κουδούνι δεξιά");
        a.setElaxistiParaggelia(minOrder);
        a.setLatitude("35.5");
        a.setLongitude("24.0");
        // Returns the ID the service gives, or 0 if it refused the address.
        return new sendDataWS().sendUserAddress(uid, a);
    }

    private ArrayList<Address> stored() {
        // Reads back what the service now stores for uid, independent of any screen.
        return JSONParser.parseUserAddress(new getDataWS().getUserAddress(uid));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // The intent names the screen explicitly, as a start from inside the app would.
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static ListView loadedList(ChooseUserAddress a, int rows) {
        ListView lv = a.findViewById(R.id.useraddress_lstItems);
        // Waits for exactly rows entries rather than any adapter, because a deletion reloads the
        // list and a stale adapter would pass too early.
        Screens.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return lv;
    }

    private static String started(Activity a) {
        // Takes the next started intent off the queue, so each call sees a different start.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void choosingAnAddressOpensCheckout() {
        int id = address("Χάλδων 12", "5");
        ChooseUserAddress a = open(ChooseUserAddress.class);
        ListView lv = loadedList(a, 1);

        lv.performItemClick(null, 0, 0);
        assertEquals(CheckoutOrder.class.getName(), started(a));
        // The tapped row's address ID is stored in MyAppData for checkout to read.
        assertEquals(id, MyAppData.getUserAddress());
        assertTrue(a.isFinishing());
    }

    @Test
    public void addressListDeletesAddsAndRefusesSmallCart() {
        address("Χάλδων 12", "5");
        int far = address("Αποκορώνου 40", "10");
        ChooseUserAddress a = open(ChooseUserAddress.class);
        ListView lv = loadedList(a, 2);
        View row = lv.getAdapter().getView(1, null, lv);
        // The stored minimum "10" is shown with two decimals and a euro sign.
        assertEquals("Ελ. παραγγελία: 10.00 €", ((TextView) row.findViewById(R.id.uai_txtElaxParagg)).getText().toString());

        a.findViewById(R.id.user_select_address_btnAddAddress).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterAddressActivity.class.getName(), add.getComponent().getClassName());
        // Adding from this list sends action 1; registration sends 0, as LoginRegisterTest checks.
        assertEquals(1, add.getIntExtra("action", 0));

        // Long-clicking row 0, the first stored address, asks to delete it; the positive button
        // confirms.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Διαγραφή διεύθυνσης", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirmation before waiting for the list to reload to one
        // row.
        shadowOf(Looper.getMainLooper()).idle();
        loadedList(a, 1);
        assertEquals(1, stored().size());
        // The address left is the one with the 10 € minimum.
        assertEquals(far, stored().get(0).getID());

        // 10 € minimum above the 8.4 € cart
        lv.performItemClick(null, 0, 0);
        // 8.4 € is below the 10 € minimum, so a toast is shown, the categories screen opens and
        // this screen finishes.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Το σύνολο της παραγγελίας σας είναι μικρότερο"));
        assertEquals(mainCategory.class.getName(), started(a));
        assertTrue(a.isFinishing());

        // the same minimum as a shop that keeps whole euros sends it
        a = open(ChooseUserAddress.class);
        lv = loadedList(a, 1);
        ((Address) lv.getItemAtPosition(0)).setElaxistiParaggelia("10");
        lv.performItemClick(null, 0, 0);
        assertEquals(mainCategory.class.getName(), started(a));
    }

    @Test
    public void makeOrderSendsOrderAndItems() throws Exception {
        int id = address("Χάλδων 12", "5");
        // Checkout takes the address list and chosen ID from MyAppData rather than loading them,
        // so both are set before it opens.
        MyAppData.setAddressList(stored());
        MyAppData.setUserAddress(id);
        // 12:30 lies inside the opening hours, so sending is allowed.
        atHour(12);
        // The comment holds & and %, which must survive the items text's URL encoding; orderItems
        // later shows it came back unchanged.
        Screens.cart().get(0).setComments("χωρίς κρεμμύδι & 50% λιγότερο σκόρδο");
        CheckoutOrder a = open(CheckoutOrder.class);
        assertEquals(1, ((ListView) a.findViewById(R.id.checkout_order_lstItems)).getAdapter().getCount());
        assertEquals("Σύνολο: 8.4€", text(a, R.id.checkout_txtCartTotal));
        assertEquals("Σύνολο πόντων Bonus: 3", text(a, R.id.checkout_txtCartBonus));
        assertTrue(text(a, R.id.checkout_txtOdos).startsWith("Χάλδων 12 Όροφος: 1"));
        assertEquals("Πρόσθετα Στοιχεία: Κουδούνι δεξιά", text(a, R.id.checkout_txtSxolia));

        a.findViewById(R.id.checkout_btnMakeOrder).performClick();
        // Sending runs in the background, so the start of CompleteOrder is waited for rather than
        // read at once.
        Intent complete = Screens.waitForStart(a);
        assertEquals(CompleteOrder.class.getName(), complete.getComponent().getClassName());
        int order = complete.getIntExtra("newOrderID", 0);
        assertTrue(order > 0);
        // One stored row: item 601, quantity 3, price 8.4, bonus 3, three empty fields, the
        // comment and the title.
        assertEquals(Arrays.asList(Arrays.asList("601", "3", "8.4", "3", "", "", "", "χωρίς κρεμμύδι & 50% λιγότερο σκόρδο", "Τζατζίκι")),
                Screens.orderItems(order));
    }

    @Test
    public void openingHoursTakeAwayAndChangeAddress() {
        // An empty address list, since this test only needs the change-address link and take-away
        // orders.
        MyAppData.setAddressList(new ArrayList<>());
        CheckoutOrder a = open(CheckoutOrder.class);
        // one tap through the window: down then up at the view's place
        shadowOf(Looper.getMainLooper()).idle();
        View change = a.findViewById(R.id.checkout_txtSChangeAddress);
        int[] at = new int[2];
        change.getLocationInWindow(at);
        float x = at[0] + change.getWidth() / 2f, y = at[1] + change.getHeight() / 2f;
        // The tap goes through the window's touch dispatch at the view's centre, so it reaches the
        // view as a real finger would instead of calling performClick.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(ChooseUserAddress.class.getName(), started(a));
        // Exactly one screen was started by the tap.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Take-away hides the address section and the extra-details text.
        MyAppData.setDeliveryMethod(1);
        // Hours 3 and 10 fall inside the closed span (hour > 2 and < 11), while 2 and 11 are open,
        // so the times 02:30, 03:30, 10:30 and 11:30 test both edges.
        for (int hour : new int[] {3, 10, 2, 11}) {
            atHour(hour);
            // Cleared so that the latest toast can only come from this round.
            ShadowToast.reset();
            a = open(CheckoutOrder.class);
            assertEquals(View.GONE, a.findViewById(R.id.checkout_order_address_layout).getVisibility());
            assertFalse(a.findViewById(R.id.checkout_txtSxolia).isShown());
            a.findViewById(R.id.checkout_btnMakeOrder).performClick();
            if (hour > 2 && hour < 11) {
                assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ώρες λειτουργίας από τις 11:00"));
                // sending would show the progress dialog
                assertTrue(a.isFinishing());
                assertNull(ShadowDialog.getLatestDialog());
            } else {
                assertEquals(CompleteOrder.class.getName(), Screens.waitForStart(a).getComponent().getClassName());
            }
        }
    }

    @Test
    public void completeOrderShowsOrderAndButtons() {
        // Order number 42 is passed in directly; nothing is sent to the service here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompleteOrder.class).putExtra("newOrderID", 42);
        CompleteOrder a = open(CompleteOrder.class, intent);
        assertEquals("Η παραγγελία με αριθμό 42 θα παραδωθεί στη διεύθυνσή σας. Ευχαριστούμε για την προτίμησή σας.",
                text(a, R.id.completeOrder_txtNewOrderID));
        // 8.4 € and 3 points come from the cart filled in @Before.
        assertEquals("Σύνολο παραγγελίας: 8.4€", text(a, R.id.completeOrder_txtOrderSum));
        assertEquals("Σύνολο πόντων: 3", text(a, R.id.completeOrder_txtOrderBonus));

        a.onBackPressed();
        // Back is ignored on this screen, so it does not finish.
        assertFalse(a.isFinishing());
        a.findViewById(R.id.complete_order_chromeweb).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.complete_order_closeApp).performClick();
        // Closing goes back to MainActivity and finishes this screen.
        assertEquals(MainActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());

        // With take-away, the text speaks of collecting the order at the shop instead of delivery.
        MyAppData.setDeliveryMethod(1);
        a = open(CompleteOrder.class, intent);
        assertTrue(text(a, R.id.completeOrder_txtNewOrderID).startsWith("Την παραγγελία με αριθμό 42 θα την παραλάβετε από το κατάστημα"));
    }
}
