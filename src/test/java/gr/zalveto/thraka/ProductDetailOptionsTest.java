/*
 * Robolectric tests for the four detail screens that ask for options in dialogs before adding to
 * the cart: medium and large (type, ingredients, extras), pites (wrap, type, ingredients, extras)
 * and pizza (size, type, ingredients, extras). Each test opens a screen, answers its dialogs with
 * dialog, choose, ok and cancel in the order the screen shows them, and checks the shown price
 * after each step. It then adds through add, which reads back the single cart item. Every button
 * press is followed by idling the main looper, because each choice posts the next dialog or a
 * price update that the next step depends on.
 */
package gr.zalveto.thraka;

import static gr.zalveto.thraka.Screens.cart;
import static gr.zalveto.thraka.Screens.openProduct;
import static gr.zalveto.thraka.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import Models.CartItem;
import Models.Products;

import Parsers.JSONParser;
import Parsers.getDataWS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** The detail screens with ingredient, extra and size dialogs: medium, large, pites and pizza. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailOptionsTest {

    /**
     * Titles of the type, ingredient and extras dialogs, which dialog() matches on; every screen
     * uses the same type title, so a title alone cannot tell one screen's dialog from another's.
     */
    private static final String TYPE = "Επιλογή", ULIKA = "Επιλέξτε υλικά", EXTRAS = "Επιλέξτε extras";

    /** Waits until the dialog with this title is the one showing, and returns it. */
    private static AlertDialog dialog(String title) {
        // Polls until the latest dialog both shows and carries this title, so a caller never gets
        // the dialog answered just before while the next one is still being posted; String.valueOf
        // turns a missing title into text that simply fails to match instead of throwing.
        Screens.waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the given rows of the dialog's list, then OK. */
    private static void choose(AlertDialog d, int... rows) {
        ListView list = d.getListView();
        // Each tap passes the row as both position and id, with no view; in a multi-choice list a
        // tap toggles the row, so tapping a row that is already ticked unticks it. With no rows
        // given only OK is pressed, which keeps whatever the dialog had checked when it opened.
        for (int row : rows) list.performItemClick(null, row, row);
        ok(d);
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted, such as the next dialog or a rewritten price, before the
        // test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void cancel(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen with these extras, as the product list or the cart does. */
    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        // setClass points the caller's intent at the screen, and setup takes the activity through
        // create, start and resume, so its first dialog is already posted.
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Asserting a cart of exactly one item means a second add in the same test passes only when
     * the screen wrote over the earlier item instead of appending a new one.
     */
    private static CartItem add(Activity a, int button) {
        a.findViewById(button).performClick();
        assertEquals("Προστέθηκε στο καλάθι!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(1, cart().size());
        return cart().get(0);
    }

    @Test
    public void mediumUncheckedIngredientsBecomeTheItemsSelection() throws Exception {
        ProductDetailMedium a = openProduct(ProductDetailMedium.class, 22, 201);
        // Row 1 of the type dialog is the one that leads on to the ingredient dialog and sets
        // ApoOla to 1.
        choose(dialog(TYPE), 1);
        AlertDialog ulika = dialog(ULIKA);
        assertArrayEquals(new String[] {"Ντομάτα", "Αγγούρι", "Κρεμμύδι", "Φέτα", "Ελιές"}, shadowOf(ulika).getItems());
        // Ticking rows 1 and 4 records just those two names, joined by a comma with no space.
        choose(ulika, 1, 4);
        assertEquals("Αγγούρι,Ελιές", text(a, R.id.pd_medium_txtUlikaSelected));
        // One tap makes the quantity 2, so the stored 12.0 is two units at 6.0.
        a.findViewById(R.id.pd_medium_imgPlusQnty).performClick();

        CartItem item = add(a, R.id.pd_medium_btnAddToCart);
        assertEquals(1, item.getApoOla());
        assertEquals("Αγγούρι,Ελιές", item.getUlikaSelected());
        assertEquals("12.0", item.getFinalPrice());
    }

    @Test
    public void mediumAllIngredientsKeepsEverything() throws Exception {
        ProductDetailMedium a = openProduct(ProductDetailMedium.class, 22, 203);
        // With no row tapped the type stays Απ'όλα, no ingredient dialog is awaited, and the item
        // keeps ApoOla 0 and a null ingredient list rather than an empty one.
        choose(dialog(TYPE));
        assertEquals("Απ'όλα", text(a, R.id.pd_medium_txtTypeSelected));
        assertEquals("Όλα τα υλικά", text(a, R.id.pd_medium_txtUlikaSelected));

        CartItem item = add(a, R.id.pd_medium_btnAddToCart);
        assertEquals(0, item.getApoOla());
        assertNull(item.getUlikaSelected());
        assertEquals("7.0", item.getFinalPrice());
    }

    @Test
    public void mediumRoundsTheTotalAndAnEditReplacesTheCartItem() throws Exception {
        // A decimal price times three: in float 3 × 2.10 is 6.2999997.
        Products p = JSONParser.parseProductsInCategory(new getDataWS().getProductsInCategory(22)).get(0);
        p.setPrice("2.10");
        ProductDetailMedium a = open(ProductDetailMedium.class, new Intent().putExtra("selectedProduct", p));
        choose(dialog(TYPE), 1);
        choose(dialog(ULIKA), 0);
        // These two taps take the quantity from 1 to 3, and the stored total is then cut to one
        // decimal, giving 6.3.
        a.findViewById(R.id.pd_medium_imgPlusQnty).performClick();
        a.findViewById(R.id.pd_medium_imgPlusQnty).performClick();
        CartItem item = add(a, R.id.pd_medium_btnAddToCart);
        assertEquals("6.3", item.getFinalPrice());
        assertEquals(1, item.getApoOla());

        // Opened on that cart item, the screen writes the edit back in its place.
        a = open(ProductDetailMedium.class, new Intent().putExtra("selectedCartItem", item).putExtra("selectedCartIndex", 0));
        // No row switches the type back to Απ'όλα; the edited item has ApoOla 0 and costs 2.1, one
        // unit at 2.10 rather than the 6.3 of three, and add's one-item check shows it took the
        // place of the first item.
        choose(dialog(TYPE));
        CartItem edited = add(a, R.id.pd_medium_btnAddToCart);
        assertEquals(0, edited.getApoOla());
        assertEquals("2.1", edited.getFinalPrice());
    }

    @Test
    public void largeExtrasCancelRestoresAndUntickingAllRecordsNone() throws Exception {
        // The large screen opens the extras dialog right after the type even for Απ'όλα; extras
        // row 1 is Μπέικον, so the shown price is the base 5.5 plus 0.80, 6.3.
        ProductDetailLarge a = openProduct(ProductDetailLarge.class, 16, 301);
        choose(dialog(TYPE));
        choose(dialog(EXTRAS), 1);
        assertEquals("6.3€", text(a, R.id.pd_large_txtProductPrice));
        // Tapping the extras text reopens the dialog with the ticks it had.
        a.findViewById(R.id.pd_large_txtExtraSelected).performClick();
        AlertDialog extras = dialog(EXTRAS);
        extras.getListView().performItemClick(null, 0, 0);
        // Τυρί was ticked only inside this dialog, so Cancel drops it and the price stays 6.3.
        cancel(extras);
        assertEquals("6.3€", text(a, R.id.pd_large_txtProductPrice));
        // Only Μπέικον is still ticked: unticking it leaves no extra.
        a.findViewById(R.id.pd_large_txtExtraSelected).performClick();
        // Tapping row 1 again unticks Μπέικον: the price falls back to 5.5 and the extras are
        // recorded as an empty string, not null.
        choose(dialog(EXTRAS), 1);
        assertEquals("5.5€", text(a, R.id.pd_large_txtProductPrice));
        assertEquals("", text(a, R.id.pd_large_txtExtraSelected));

        CartItem item = add(a, R.id.pd_large_btnAddToCart);
        assertEquals("5.5", item.getFinalPrice());
        assertEquals("", item.getExtraSelected());
    }

    @Test
    public void largeExtrasChangeTheShownPriceAndStayWithTheItem() throws Exception {
        ProductDetailLarge a = openProduct(ProductDetailLarge.class, 16, 301);
        choose(dialog(TYPE), 1);
        // Row 4 of this product's ingredient list is Σως; the extras dialog follows it.
        choose(dialog(ULIKA), 4);
        assertEquals("Σως", text(a, R.id.pd_large_txtUlikaSelected));
        AlertDialog extras = dialog(EXTRAS);
        assertArrayEquals(new String[] {"Τυρί, 0.50€", "Μπέικον, 0.80€", "Αυγό, 0.50€"}, shadowOf(extras).getItems());
        ListView list = extras.getListView();
        // The price follows each tap while the dialog is still open: 5.5 + 0.50 + 0.80 = 6.8, then
        // unticking Τυρί gives 6.3.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertEquals("6.8€", text(a, R.id.pd_large_txtProductPrice));
        list.performItemClick(null, 0, 0);
        assertEquals("6.3€", text(a, R.id.pd_large_txtProductPrice));
        ok(extras);
        assertEquals("Μπέικον", text(a, R.id.pd_large_txtExtraSelected));
        // Quantity 2 makes the total 2 × 6.3 = 12.6.
        a.findViewById(R.id.pd_large_imgPlusQnty).performClick();

        CartItem item = add(a, R.id.pd_large_btnAddToCart);
        assertEquals("12.6", item.getFinalPrice());
        assertEquals("Μπέικον", item.getExtraSelected());
        assertEquals("Σως", item.getUlikaSelected());
        assertEquals(1, item.getApoOla());
    }

    @Test
    public void pitesWrapSetsThePriceThenExtrasAddToIt() throws Exception {
        ProductDetailPites a = openProduct(ProductDetailPites.class, 31, 401);
        // On this screen the wrap dialog comes first, each row carrying its price.
        AlertDialog wrap = dialog("Επιλέξτε τύλιγμα");
        assertArrayEquals(new String[] {"Πίτα, 3.00€", "Αραβική, 3.50€"}, shadowOf(wrap).getItems());
        choose(wrap, 1);
        assertEquals("Αραβική", text(a, R.id.pd_pites_txtSizeSelected));
        // The wrap price is shown with two decimals as listed, while totals after an extra are
        // shown with one, as in 3.8€.
        assertEquals("3.50€", text(a, R.id.pd_pites_txtProductPrice));
        choose(dialog(TYPE));
        // Extras row 0 is Τυρί, which adds 0.30 to the 3.50 wrap.
        choose(dialog(EXTRAS), 0);
        assertEquals("3.8€", text(a, R.id.pd_pites_txtProductPrice));

        CartItem item = add(a, R.id.pd_pites_btnAddToCart);
        assertEquals("3.8", item.getFinalPrice());
        assertEquals("Αραβική", item.getSizeSelected());
        assertEquals("Τυρί", item.getExtraSelected());
        assertEquals(0, item.getApoOla());
    }

    @Test
    public void pitesExtrasFollowCancelResizeAndUntickingAll() throws Exception {
        ProductDetailPites a = openProduct(ProductDetailPites.class, 31, 401);
        choose(dialog("Επιλέξτε τύλιγμα"), 1);
        choose(dialog(TYPE));
        choose(dialog(EXTRAS), 0);
        assertEquals("3.8€", text(a, R.id.pd_pites_txtProductPrice));
        a.findViewById(R.id.pd_pites_txtExtraSelected).performClick();
        AlertDialog extras = dialog(EXTRAS);
        extras.getListView().performItemClick(null, 1, 1);
        // Row 1 was ticked only inside this dialog, so Cancel leaves 3.8.
        cancel(extras);
        assertEquals("3.8€", text(a, R.id.pd_pites_txtProductPrice));

        // The wrap dialog shows the chosen wrap; a new wrap starts the extras over.
        a.findViewById(R.id.pd_pites_txtSizeSelected).performClick();
        AlertDialog wrap = dialog("Επιλέξτε τύλιγμα");
        assertEquals(1, wrap.getListView().getCheckedItemPosition());
        choose(wrap, 0);
        // Choosing Πίτα sets the price to its own 3.00 and clears the extras text, so Τυρί is no
        // longer charged.
        assertEquals("3.00€", text(a, R.id.pd_pites_txtProductPrice));
        assertEquals("", text(a, R.id.pd_pites_txtExtraSelected));
        choose(dialog(TYPE));
        // Row 1 adds 0.50 to 3.00, giving 3.5; tapping it again below unticks it, leaving 3.0 and
        // an empty extras string.
        choose(dialog(EXTRAS), 1);
        assertEquals("3.5€", text(a, R.id.pd_pites_txtProductPrice));
        a.findViewById(R.id.pd_pites_txtExtraSelected).performClick();
        choose(dialog(EXTRAS), 1);

        CartItem item = add(a, R.id.pd_pites_btnAddToCart);
        assertEquals("3.0", item.getFinalPrice());
        assertEquals("Πίτα", item.getSizeSelected());
        assertEquals("", item.getExtraSelected());
    }

    @Test
    public void pitesThatCannotLoadTellsTheUserAndCloses() throws Exception {
        // The product is parsed outside withShopDown, so only the screen's own load runs while the
        // shop is down.
        Products p = JSONParser.parseProductsInCategory(new getDataWS().getProductsInCategory(31)).get(0);
        Screens.withShopDown(() -> {
            ProductDetailPites a = open(ProductDetailPites.class, new Intent().putExtra("selectedProduct", p));
            // The screen reports the failed load as a CONNECTION_ERROR toast and finishes.
            Screens.waitUntil(() -> Screens.CONNECTION_ERROR.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(a.isFinishing());
        });
    }

    @Test
    public void pitesWrapDefaultsToTheFirstSizeInCategory17() throws Exception {
        // Category 17 gets its sizes under "size" (31 under "pites", renamed by getDataWS).
        ProductDetailPites a = openProduct(ProductDetailPites.class, 17, 502);
        AlertDialog wrap = dialog("Επιλέξτε τύλιγμα");
        assertArrayEquals(new String[] {"Πίτα, 3.20€", "Αραβική, 3.70€"}, shadowOf(wrap).getItems());
        // OK without a tap keeps the first wrap, Πίτα at 3.20.
        ok(wrap);
        assertEquals("Πίτα", text(a, R.id.pd_pites_txtSizeSelected));
        assertEquals("3.20€", text(a, R.id.pd_pites_txtProductPrice));
        choose(dialog(TYPE), 1);
        // Row 1 of the type dialog lists this product's own ingredients.
        assertArrayEquals(new String[] {"Ντομάτα", "Κρεμμύδι", "Γιαούρτι", "Μπούκοβο"}, shadowOf(dialog(ULIKA)).getItems());
    }

    @Test
    public void pizzaGiantUsesSecondPricesAndAllIngredientsAreOffered() throws Exception {
        ProductDetailPizza a = openProduct(ProductDetailPizza.class, 14, 101);
        // Row 1 is Γίγας, which uses the product's second prices, 11.00 here.
        choose(dialog("Επιλέξτε μέγεθος"), 1);
        assertEquals("Γίγας", text(a, R.id.pd_pizza_txtSizeSelected));
        assertEquals("11.00€", text(a, R.id.pd_pizza_txtProductPrice));
        choose(dialog(TYPE), 1);
        AlertDialog ulika = dialog(ULIKA);
        assertArrayEquals(new String[] {"Σάλτσα ντομάτας", "Τυρί", "Ρίγανη"}, shadowOf(ulika).getItems());
        choose(ulika, 2);
        AlertDialog extras = dialog(EXTRAS);
        assertArrayEquals(new String[] {"Μπέικον, 1.20€", "Μανιτάρια, 0.90€", "Πιπεριά, 0.80€"}, shadowOf(extras).getItems());
        choose(extras, 0);
        // Μπέικον's giant price 1.20 on 11.00 gives 12.2.
        assertEquals("12.2€", text(a, R.id.pd_pizza_txtProductPrice));

        CartItem item = add(a, R.id.pd_pizza_btnAddToCart);
        assertEquals("12.2", item.getFinalPrice());
        assertEquals("Γίγας", item.getSizeSelected());
        assertEquals("Ρίγανη", item.getUlikaSelected());
        assertEquals("Μπέικον", item.getExtraSelected());
        assertEquals(1, item.getApoOla());
    }

    @Test
    public void pizzaFamilyUsesFirstPricesAndResizingResetsExtras() throws Exception {
        ProductDetailPizza a = openProduct(ProductDetailPizza.class, 14, 102);
        // OK keeps the first size, Οικογενειακή at 9.00, and the extras then carry the smaller
        // first prices: 0.80, 0.60 and 0.50 against 1.20, 0.90 and 0.80 for Γίγας.
        ok(dialog("Επιλέξτε μέγεθος"));
        assertEquals("Οικογενειακή", text(a, R.id.pd_pizza_txtSizeSelected));
        assertEquals("9.00€", text(a, R.id.pd_pizza_txtProductPrice));
        choose(dialog(TYPE));
        AlertDialog extras = dialog(EXTRAS);
        assertArrayEquals(new String[] {"Μπέικον, 0.80€", "Μανιτάρια, 0.60€", "Πιπεριά, 0.50€"}, shadowOf(extras).getItems());
        // Μανιτάρια adds 0.60: 9.00 + 0.60 = 9.6.
        choose(extras, 1);
        assertEquals("9.6€", text(a, R.id.pd_pizza_txtProductPrice));

        // Choosing the size again starts the price over and clears the ticks.
        a.findViewById(R.id.pd_pizza_txtSizeSelected).performClick();
        ok(dialog("Επιλέξτε μέγεθος"));
        assertEquals("9.00€", text(a, R.id.pd_pizza_txtProductPrice));
        choose(dialog(TYPE));
        // Only Πιπεριά is charged, 9.00 + 0.50 = 9.5; had Μανιτάρια stayed ticked the price would
        // be 10.1.
        choose(dialog(EXTRAS), 2);
        assertEquals("9.5€", text(a, R.id.pd_pizza_txtProductPrice));

        CartItem item = add(a, R.id.pd_pizza_btnAddToCart);
        assertEquals("9.5", item.getFinalPrice());
        assertEquals("Οικογενειακή", item.getSizeSelected());
        assertEquals("Πιπεριά", item.getExtraSelected());
        // Απ'όλα leaves the ingredient list null.
        assertNull(item.getUlikaSelected());
        assertEquals(0, item.getApoOla());
    }

    @Test
    public void pizzaExtrasFollowUntickingAllCancelAndTheShownSize() throws Exception {
        ProductDetailPizza a = openProduct(ProductDetailPizza.class, 14, 102);
        ok(dialog("Επιλέξτε μέγεθος"));
        choose(dialog(TYPE));
        // In float 9.00 + 0.80 + 0.60 is 10.400001.
        choose(dialog(EXTRAS), 0, 1);
        assertEquals("10.4€", text(a, R.id.pd_pizza_txtProductPrice));
        a.findViewById(R.id.pd_pizza_txtExtraSelected).performClick();
        // Tapping both rows again unticks them; the price falls back to 9.0, now printed with one
        // decimal, and the extras text is empty.
        choose(dialog(EXTRAS), 0, 1);
        assertEquals("9.0€", text(a, R.id.pd_pizza_txtProductPrice));
        assertEquals("", text(a, R.id.pd_pizza_txtExtraSelected));

        a.findViewById(R.id.pd_pizza_txtSizeSelected).performClick();
        // Γίγας prices this product at 13.50, and the cancelled tick below leaves it there.
        choose(dialog("Επιλέξτε μέγεθος"), 1);
        choose(dialog(TYPE));
        AlertDialog extras = dialog(EXTRAS);
        extras.getListView().performItemClick(null, 0, 0);
        cancel(extras);
        assertEquals("13.50€", text(a, R.id.pd_pizza_txtProductPrice));
        // The size dialog shows the giant size, and OK keeps it.
        a.findViewById(R.id.pd_pizza_txtSizeSelected).performClick();
        AlertDialog size = dialog("Επιλέξτε μέγεθος");
        assertEquals(1, size.getListView().getCheckedItemPosition());
        ok(size);

        CartItem item = add(a, R.id.pd_pizza_btnAddToCart);
        assertEquals("13.5", item.getFinalPrice());
        assertEquals("Γίγας", item.getSizeSelected());
        // Resizing and cancelling the extras records no extra at all (null), where unticking every
        // extra earlier recorded an empty string.
        assertNull(item.getExtraSelected());
    }

    @Test
    public void zeroQuantityAddsNothingOnEveryOptionScreen() throws Exception {
        // Each row holds the screen class, category, product, title of the first dialog, and the
        // ids of the minus button, add button and quantity text.
        Object[][] screens = {
                {ProductDetailMedium.class, 22, 202, TYPE, R.id.pd_medium_imgMinusQnty, R.id.pd_medium_btnAddToCart, R.id.pd_medium_txtQuantity},
                {ProductDetailLarge.class, 16, 302, TYPE, R.id.pd_large_imgMinusQnty, R.id.pd_large_btnAddToCart, R.id.pd_large_txtQuantity},
                {ProductDetailPites.class, 31, 402, "Επιλέξτε τύλιγμα", R.id.pd_pites_imgMinusQnty, R.id.pd_pites_btnAddToCart, R.id.pd_pites_txtQuantity},
                {ProductDetailPizza.class, 14, 103, "Επιλέξτε μέγεθος", R.id.pd_pizza_imgMinusQnty, R.id.pd_pizza_btnAddToCart, R.id.pd_pizza_txtQuantity}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity a = openProduct((Class<Activity>) s[0], (int) s[1], (int) s[2]);
            // The first dialog is awaited but left unanswered; the quantity and add buttons still
            // work while it shows.
            AlertDialog first = dialog((String) s[3]);
            a.findViewById((int) s[4]).performClick();
            // Two taps on minus leave the quantity at 0.
            a.findViewById((int) s[4]).performClick();
            assertEquals("0", text(a, (int) s[6]));
            a.findViewById((int) s[5]).performClick();
            // Medium says "Δεν", the others "Δέν".
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("έχετε επιλέξει σωστή ποσότητα!"));
            assertFalse(a.isFinishing());
            assertTrue(cart().isEmpty());
            // Dismissing it keeps a dialog still showing from this screen from being taken for the
            // next screen's, since every screen uses the same type title.
            first.dismiss();
        }
    }
}
