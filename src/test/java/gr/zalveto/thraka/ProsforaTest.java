/*
 * Robolectric tests for the offers flow. ChooseProsfora maps each button to an offer number,
 * depending on eidosSelected; ProsforaDetailActivity loads the offer's choices behind a progress
 * dialog and then asks for each pick in a dialog that opens after the previous pick. Each offer
 * prices its picks by its own rule and adds one cart item with a fixed product id and a
 * prosforaStr naming the picks. HelperCl.createProductsStrForSend turns the cart kept in MyAppData
 * into the text that is checked after URL decoding; items pile up in the cart within a test, so
 * helpers read the last one.
 */
package gr.zalveto.thraka;

import static gr.zalveto.thraka.Screens.text;
import static gr.zalveto.thraka.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import Models.CartItem;
import Parsers.HelperCl;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProsforaTest {

    /**
     * The application is the MyAppData that holds the cart; these tests read the cart from it
     * directly.
     */
    private final MyAppData app = (MyAppData) RuntimeEnvironment.getApplication();

    /** Opens ChooseProsfora as mainCategory does and returns the offer each button asks for. */
    private List<Integer> offersShown(int eidos, int... buttons) {
        ChooseProsfora choose = Robolectric.buildActivity(ChooseProsfora.class,
                new Intent(app, ChooseProsfora.class).putExtra("eidosSelected", eidos)).setup().get();
        List<Integer> offers = new ArrayList<>();
        for (int b : buttons) {
            // metokilo1 sits in the metokilo group and every other button in the pizza group; the
            // group must be visible for its button to count as shown.
            View group = choose.findViewById(b == R.id.choose_prosfora_metokilo1 ? R.id.choose_prosfora_metokilo : R.id.choose_prosfora_pizza);
            assertEquals(View.VISIBLE, group.getVisibility());
            choose.findViewById(b).performClick();
            Intent next = shadowOf(choose).getNextStartedActivity();
            assertEquals(ProsforaDetailActivity.class.getName(), next.getComponent().getClassName());
            // -1 marks a missing extra.
            offers.add(next.getIntExtra("prosforaSelected", -1));
        }
        return offers;
    }

    /** Opens an offer, waits for its choices and picks the given rows of its dialogs in turn. */
    private ProsforaDetailActivity offer(int n, int... picks) {
        ProsforaDetailActivity a = Robolectric.buildActivity(ProsforaDetailActivity.class,
                new Intent(app, ProsforaDetailActivity.class).putExtra("prosforaSelected", n)).setup().get();
        // Loading is over once the latest dialog is no longer a showing ProgressDialog; only then
        // is the first pick dialog there to click.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        for (int p : picks) {
            // Each click goes to the latest dialog, which after the idle is the one the previous
            // pick opened, so picks must come in the screen's order.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(p);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    /**
     * Unlike the add of the other files, no cart size is checked, so several offers can be added
     * in one test.
     */
    private CartItem add(Activity a) {
        a.findViewById(R.id.pd_prosfora_btnAddToCart).performClick();
        assertTrue(a.isFinishing());
        ArrayList<CartItem> cart = app.getCartItems();
        return cart.get(cart.size() - 1);
    }

    @Test
    public void pizzaOfferTwoPricesTheSecondAtHalfAndKeepsItsTextWhenEditedInTheCart() {
        // Under eidos 0 the second pizza button opens offer 1.
        assertEquals(List.of(1), offersShown(0, R.id.choose_prosfora_pizza2));

        ProsforaDetailActivity a = offer(1, 1);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Επιλέξτε 2η Pizza", shadowOf(second).getTitle().toString());
        assertEquals("Μαργαρίτα, 7.50€", shadowOf(second).getItems()[0].toString());
        shadowOf(second).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Σπέσιαλ", text(a, R.id.pd_prosfora_txtPizza1Selected));
        // 12.75 is Σπέσιαλ at 9.00 plus half of Μαργαρίτα's 7.50, which is 3.75.
        assertEquals("12.75€", text(a, R.id.pd_prosfora_txtProductPrice));

        a.findViewById(R.id.pd_prosfora_imgPlusQnty).performClick();
        CartItem item = add(a);
        assertEquals("Προστέθηκε στο καλάθι!", ShadowToast.getTextOfLatestToast());
        assertEquals(230, item.getProduct().getPID());
        // Two offers make 2 × 12.75 = 25.5, which is also the cart sum.
        assertEquals("25.5", item.getFinalPrice());
        assertEquals(25.5f, app.getCartSum(), 0);

        // edited in the cart as UserCart opens it: one offer at one offer's price, its text kept
        UserCart cart = Robolectric.buildActivity(UserCart.class).setup().get();
        ((ListView) cart.findViewById(R.id.usercart_lstItems)).performItemClick(null, 0, 0);
        ProductDetailSimple edit = Robolectric.buildActivity(ProductDetailSimple.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        // The edit shows one offer's price, and minus brings the quantity back to 1.
        assertEquals("12.75€", text(edit, R.id.pd_simple_txtProductPrice));
        edit.findViewById(R.id.pd_simple_imgMinusQnty).performClick();
        edit.findViewById(R.id.pd_simple_btnAddToCart).performClick();
        item = app.getCartItems().get(0);
        assertEquals("12.75", item.getFinalPrice());
        assertEquals("Pizza1:Σπέσιαλ Pizza2:Μαργαρίτα", item.getProsforaStr());
        // The sent item carries product 230, quantity 1, price 12.75, the label Προσφορά 2 for
        // offer 1, the picks, and closes with "]".
        assertEquals("230|1|12.75|0|||||Προσφορά 2|Pizza1:Σπέσιαλ Pizza2:Μαργαρίτα]",
                URLDecoder.decode(new HelperCl().createProductsStrForSend(app.getCart()), StandardCharsets.UTF_8));
    }

    @Test
    public void eachButtonOpensItsOfferAndTheOtherGroupIsHidden() {
        // Under eidos 0 the buttons map to offers 0, 2 and 3; under eidos 1 the per-kilo button
        // maps to 4.
        assertEquals(List.of(0, 2, 3), offersShown(0,
                R.id.choose_prosfora_pizza1, R.id.choose_prosfora_pizza3, R.id.choose_prosfora_pizza4));
        assertEquals(List.of(4), offersShown(1, R.id.choose_prosfora_metokilo1));

        ChooseProsfora kilo = Robolectric.buildActivity(ChooseProsfora.class,
                new Intent(app, ChooseProsfora.class).putExtra("eidosSelected", 1)).setup().get();
        // eidos 1 hides the pizza group and 0 hides the kilo group; back just finishes.
        assertEquals(View.GONE, kilo.findViewById(R.id.choose_prosfora_pizza).getVisibility());
        kilo.findViewById(R.id.choose_prosfora_back).performClick();
        assertTrue(kilo.isFinishing());
        ChooseProsfora pizza = Robolectric.buildActivity(ChooseProsfora.class,
                new Intent(app, ChooseProsfora.class).putExtra("eidosSelected", 0)).setup().get();
        assertEquals(View.GONE, pizza.findViewById(R.id.choose_prosfora_metokilo).getVisibility());
    }

    @Test
    public void threePizzaOfferChargesTheThirdOnlyAboveTheDearer() {
        // normal prices: 0 Μαργαρίτα 7.50, 1 Σπέσιαλ 9.00, 2 Χωριάτικη 8.50
        String[][] cases = {
                {"2", "0", "1", "17.5€"}, // first dearer, third above it: 8.50 + 9.00
                {"1", "0", "2", "16.5€"}, // first dearer, third below it: free
                {"0", "2", "1", "17.5€"}, // second dearer, third above it
                {"0", "1", "0", "16.5€"}, // second dearer, third below it
        };
        // When the third pizza costs more than the dearer of the first two, the dearer one and the
        // third are charged, as in 8.50 + 9.00; otherwise the first two are charged, as in 9.00 +
        // 7.50, and the third is free.
        for (String[] c : cases) {
            ProsforaDetailActivity a = offer(0, Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]));
            // The joined case is the failure message, naming the picks that failed.
            assertEquals(String.join(",", c), c[3], text(a, R.id.pd_prosfora_txtProductPrice));
        }
        // Offer 0 has no salad row.
        assertEquals(View.GONE, offer(0).findViewById(R.id.pd_prosfora_salata).getVisibility());
    }

    @Test
    public void failedLoadClosesTheOfferAndADismissedChoiceAddsNothing() throws Exception {
        Screens.withShopDown(() -> {
            // With no picks, offer(2) returns once the load has failed; the screen shows the
            // connection toast and finishes.
            ProsforaDetailActivity a = offer(2);
            assertEquals(Screens.CONNECTION_ERROR, ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
        });
        ProsforaDetailActivity a = offer(0, 1);
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // the second pizza's dialog, with back
        a.findViewById(R.id.pd_prosfora_btnAddToCart).performClick();
        // Add refuses while a pick is missing, keeps the screen open and adds nothing.
        assertEquals("Δέν έχετε επιλέξει όλα τα προϊόντα της προσφοράς!", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getCartItems().isEmpty());
        assertFalse(a.isFinishing());
    }

    @Test
    public void gigasOffersPriceByTheirRulesAndEveryOfferAddsItsItem() {
        // Offer 2 takes a pizza, a salad and a drink instead of a second pizza; for these picks it
        // costs 13.5 and adds product 231.
        ProsforaDetailActivity withSalad = offer(2, 1, 2, 0);
        assertEquals("Κόλα", text(withSalad, R.id.pd_prosfora_txtAnapsuktikoSelected));
        assertEquals("13.5€", text(withSalad, R.id.pd_prosfora_txtProductPrice));
        assertEquals(View.GONE, withSalad.findViewById(R.id.pd_prosfora_pizza2).getVisibility());
        CartItem item = add(withSalad);
        assertEquals(231, item.getProduct().getPID());
        assertEquals("Pizza1:Σπέσιαλ salad:Σαλάτα Καίσαρα anapsiktiko:Κόλα", item.getProsforaStr());

        // In offer 3 row 2 is the first pizza and row 1, Σπέσιαλ, the second.
        ProsforaDetailActivity gigas = offer(3, 2, 1);
        assertEquals("Σπέσιαλ", text(gigas, R.id.pd_prosfora_txtPizza2Selected));
        assertEquals("14.5€", text(gigas, R.id.pd_prosfora_txtProductPrice)); // 12.50 + (9.00 - 7)
        assertEquals(233, add(gigas).getProduct().getPID());
        // a second pizza of up to 7 is free (the stand-in sells none that cheap)
        ProsforaDetailActivity cheap = offer(3, 2);
        // Row 0 of the second-pizza list is repriced to 6.00 before it is picked, so the second
        // pizza adds nothing: 12.5.
        cheap.lstProsforaPizza2.get(0).setPrice("6.00");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("12.5€", text(cheap, R.id.pd_prosfora_txtProductPrice));

        // Offer 0 with three picks adds product 232.
        assertEquals(232, add(offer(0, 1, 2, 0)).getProduct().getPID());

        ProsforaDetailActivity kilo = offer(4);
        // The per-kilo offer 4 needs no picks, hides the pizza rows and costs 11.
        assertEquals("11€", text(kilo, R.id.pd_prosfora_txtProductPrice));
        assertEquals(View.GONE, kilo.findViewById(R.id.pd_prosfora_pizza1).getVisibility());
        kilo.findViewById(R.id.pd_prosfora_imgMinusQnty).performClick();
        kilo.findViewById(R.id.pd_prosfora_imgMinusQnty).performClick();
        assertEquals("0", text(kilo, R.id.pd_prosfora_txtQuantity));
        kilo.findViewById(R.id.pd_prosfora_btnAddToCart).performClick();
        // At quantity 0 add refuses; the cart still holds the three offers added above.
        assertEquals("Δέν έχετε επιλέξει σωστή ποσότητα!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, app.getCartItems().size());
        kilo.findViewById(R.id.pd_prosfora_imgPlusQnty).performClick();
        kilo.findViewById(R.id.pd_prosfora_imgPlusQnty).performClick();
        item = add(kilo);
        assertEquals(791, item.getProduct().getPID());
        assertEquals(2, item.getQuantity());
        // Two at 11 give 22.0 under product 791.
        assertEquals("22.0", item.getFinalPrice());

        // Each item ends with "]", and its picks follow "Προσφορά n+1|" for offer n; the per-kilo
        // item, added last, closes the string.
        String sent = URLDecoder.decode(new HelperCl().createProductsStrForSend(app.getCart()), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("Προσφορά 3|Pizza1:Σπέσιαλ salad:"));
        assertTrue(sent, sent.contains("Προσφορά 4|Pizza1:Χωριάτικη πίτσα Pizza2:Σπέσιαλ]"));
        assertTrue(sent, sent.contains("Προσφορά 1|Pizza1:Σπέσιαλ Pizza2:Χωριάτικη πίτσα Pizza3:Μαργαρίτα]"));
        assertTrue(sent, sent.endsWith("791|2|22.0|0|||||Προσφορά με το κιλό]"));
    }
}
