/*
 * Robolectric tests for ProductDetailSimple, the detail screen without option dialogs, which
 * UserCart also opens to edit items added by any screen. Products without sizes hide the size row
 * and add quantity × price. Products with sizes show a size dialog as soon as they open, listing
 * only sizes whose price is not "0.00", and the chosen size's price becomes the unit price.
 * editFirst goes through UserCart as a user would, so each edit writes back over the first cart
 * item; the cart lives in the application and is read through Screens.cart().
 */
package gr.zalveto.thraka;

import static gr.zalveto.thraka.Screens.cart;
import static gr.zalveto.thraka.Screens.openProduct;
import static gr.zalveto.thraka.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import Models.CartItem;
import Models.Products;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ProductDetailSimpleTest {

    private static void click(ProductDetailSimple a, int id, int times) {
        for (int i = 0; i < times; i++) a.findViewById(id).performClick();
    }

    @Test
    public void addsQuantityTimesPriceToCart() throws Exception {
        ProductDetailSimple a = openProduct(ProductDetailSimple.class, 23, 601);
        // For this product the size row is hidden and the price is shown with two decimals.
        assertEquals(View.GONE, a.findViewById(R.id.pd_simple_layoutSizeSelect).getVisibility());
        assertEquals("2.80€", text(a, R.id.pd_simple_txtProductPrice));

        click(a, R.id.pd_simple_imgPlusQnty, 2);
        // 1 + 2 − 1 leaves a quantity of 2, so the item costs 2 × 2.80 = 5.6, stored with one
        // decimal.
        click(a, R.id.pd_simple_imgMinusQnty, 1);
        ((TextView) a.findViewById(R.id.pd_simple_txtComments)).setText("χωρίς σκόρδο");
        click(a, R.id.pd_simple_btnAddToCart, 1);

        assertEquals("Προστέθηκε στο καλάθι!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(1, cart().size());
        CartItem item = cart().get(0);
        assertEquals(601, item.getItemID());
        assertEquals(2, item.getQuantity());
        assertEquals("5.6", item.getFinalPrice());
        // The bonus is stored as a string, like the price.
        assertEquals("2", item.getFinalBonus());
        assertEquals("χωρίς σκόρδο", item.getComments());
    }

    @Test
    public void quantityStopsAtZeroAndZeroAddsNothing() throws Exception {
        ProductDetailSimple a = openProduct(ProductDetailSimple.class, 23, 602);
        // a cleared quantity field adds nothing; plus and minus count from zero
        TextView q = a.findViewById(R.id.pd_simple_txtQuantity);
        // An empty quantity counts as none: add refuses with a toast, and plus starts from it as
        // 0, giving "1".
        q.setText("");
        click(a, R.id.pd_simple_btnAddToCart, 1);
        assertEquals("Δεν έχετε επιλέξει σωστή ποσότητα!", ShadowToast.getTextOfLatestToast());
        click(a, R.id.pd_simple_imgPlusQnty, 1);
        assertEquals("1", text(a, R.id.pd_simple_txtQuantity));
        q.setText("");
        // Minus stops at 0 however often it is pressed, and 0 is refused just like an empty field.
        click(a, R.id.pd_simple_imgMinusQnty, 3);
        assertEquals("0", text(a, R.id.pd_simple_txtQuantity));

        click(a, R.id.pd_simple_btnAddToCart, 1);

        assertEquals("Δεν έχετε επιλέξει σωστή ποσότητα!", ShadowToast.getTextOfLatestToast());
        assertTrue(cart().isEmpty());
        assertFalse(a.isFinishing());
    }

    /** Opens a size product, checks the listed sizes, picks one, and adds two of it. */
    private CartItem chooseSize(int cat, int pid, String[] sizes, int pick, String price) throws Exception {
        ProductDetailSimple a = openProduct(ProductDetailSimple.class, cat, pid);
        assertEquals(View.VISIBLE, a.findViewById(R.id.pd_simple_layoutSizeSelect).getVisibility());
        // The size dialog is already up when setup returns, so the latest dialog is read without
        // waiting.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(sizes, shadowOf(dialog).getItems());
        ListView list = dialog.getListView();
        list.performItemClick(null, pick, pick);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sizes[pick], text(a, R.id.pd_simple_txtSizeSelected));
        assertEquals(price + "€", text(a, R.id.pd_simple_txtProductPrice));

        click(a, R.id.pd_simple_imgPlusQnty, 1);
        click(a, R.id.pd_simple_btnAddToCart, 1);
        // The cart keeps every earlier item, so the new one is read from the end.
        CartItem item = cart().get(cart().size() - 1);
        assertEquals(sizes[pick], item.getSizeSelected());
        assertEquals(price, item.getSizePriceSelected());
        // The expected total uses the same float product and String.valueOf, so "2.00" gives "4.0"
        // and "3.00" gives "6.0".
        assertEquals(String.valueOf(2 * Float.parseFloat(price)), item.getFinalPrice());
        return item;
    }

    @Test
    public void sizeDialogListsPricedSizesAndTheChosenOnePricesTheItem() throws Exception {
        // 1.5lt of the lemonade and 500ml of the dark beer cost "0.00", so they are not offered.
        chooseSize(27, 703, new String[] {"330ml", "500ml"}, 1, "2.00");
        chooseSize(28, 712, new String[] {"330ml"}, 0, "3.00");
        chooseSize(27, 701, new String[] {"330ml", "500ml", "1.5lt"}, 2, "3.00");
        // 67: small is the second price; 71: wedges are the second price.
        chooseSize(67, 801, new String[] {"Μικρό", "Μεγάλο"}, 0, "4.00");
        chooseSize(71, 811, new String[] {"Απλές", "Wedges"}, 1, "3.00");
        // Five calls append five items; none replaces another.
        assertEquals(5, cart().size());

        // 67 sold large only: its small (second) price is "0.00"
        Products large = new Products();
        large.setCID(67);
        large.setPrice("6.50");
        large.setPrice2("0.00");
        // The product is built by hand with only its category and prices set, and opened straight
        // from an intent; with its second price at "0.00" only one size is offered.
        Robolectric.buildActivity(ProductDetailSimple.class, new Intent(RuntimeEnvironment.getApplication(),
                ProductDetailSimple.class).putExtra("selectedProduct", large)).setup();
        assertArrayEquals(new String[] {"Μεγάλο"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    /** Opens the cart's first item as UserCart does. */
    private static ProductDetailSimple editFirst() {
        // The intent UserCart starts for row 0 is handed to ProductDetailSimple whatever screen
        // first added the item, which is how the last test edits a pizza item here.
        UserCart cart = Robolectric.buildActivity(UserCart.class).setup().get();
        ((ListView) cart.findViewById(R.id.usercart_lstItems)).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(ProductDetailSimple.class, shadowOf(cart).getNextStartedActivity()).setup().get();
    }

    private static void pressInSizeDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelledSizeDialogAddsNothingAndAnEditKeepsOrRepricesTheSize() throws Exception {
        ProductDetailSimple a = openProduct(ProductDetailSimple.class, 27, 701);
        // Cancelling the size dialog leaves no size, and add then refuses with its own toast.
        pressInSizeDialog(AlertDialog.BUTTON_NEGATIVE);
        click(a, R.id.pd_simple_btnAddToCart, 1);
        assertEquals("Δεν έχετε επιλέξει μέγεθος!", ShadowToast.getTextOfLatestToast());
        assertTrue(cart().isEmpty());

        chooseSize(27, 701, new String[] {"330ml", "500ml", "1.5lt"}, 1, "2.00");
        ProductDetailSimple edit = editFirst();
        // The edit opens on the item's chosen size price, not on the first size's.
        assertEquals("2.00€", text(edit, R.id.pd_simple_txtProductPrice));
        pressInSizeDialog(AlertDialog.BUTTON_NEGATIVE);
        click(edit, R.id.pd_simple_btnAddToCart, 1);
        // Cancelling keeps 500ml at 2.00, and the quantity 2 carried into the edit keeps the total
        // at 2 × 2.00 = 4.0.
        assertEquals("500ml 2.00 4.0", cart().get(0).getSizeSelected() + " " + cart().get(0).getSizePriceSelected()
                + " " + cart().get(0).getFinalPrice());

        edit = editFirst();
        pressInSizeDialog(AlertDialog.BUTTON_POSITIVE); // the first size, checked as the dialog opens
        click(edit, R.id.pd_simple_btnAddToCart, 1);
        // OK takes 330ml at 1.50, so with quantity 2 the total becomes 3.0.
        assertEquals("330ml 1.50 3.0", cart().get(0).getSizeSelected() + " " + cart().get(0).getSizePriceSelected()
                + " " + cart().get(0).getFinalPrice());
        // A single item left shows that both edits replaced it.
        assertEquals(1, cart().size());
    }

    @Test
    public void editingAnOptionItemKeepsItsChoicesAndItsUnitPrice() {
        // as ProductDetailPizza adds a giant Μαργαρίτα with bacon and oregano only
        Products p = new Products();
        p.setPID(101);
        p.setCID(14);
        p.setPrice("7.50");
        p.setBonus(2);
        CartItem pizza = new CartItem();
        pizza.setProduct(p);
        pizza.setQuantity(1);
        pizza.setFinalPrice("12.2");
        pizza.setFinalBonus("2");
        pizza.setSizeSelected("Γίγας");
        pizza.setExtraSelected("Μπέικον");
        pizza.setUlikaSelected("Ρίγανη");
        // The item goes straight into MyAppData's cart, without any screen.
        pizza.setApoOla(1);
        ((MyAppData) RuntimeEnvironment.getApplication()).addItemToCart(pizza);

        ProductDetailSimple edit = editFirst();
        click(edit, R.id.pd_simple_imgPlusQnty, 1);
        click(edit, R.id.pd_simple_btnAddToCart, 1);
        CartItem item = cart().get(0);
        // One plus makes two: 24.4 is 2 × 12.2, the item's own unit price, not 2 × the product's
        // 7.50; the bonus doubles to 4, and every choice and ApoOla carry through.
        assertEquals("24.4 4 Γίγας Μπέικον Ρίγανη 1", item.getFinalPrice() + " " + item.getFinalBonus() + " "
                + item.getSizeSelected() + " " + item.getExtraSelected() + " " + item.getUlikaSelected() + " " + item.getApoOla());
    }
}
