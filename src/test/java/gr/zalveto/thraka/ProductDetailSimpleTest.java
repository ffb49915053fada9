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
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import Models.CartItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        assertEquals(View.GONE, a.findViewById(R.id.pd_simple_layoutSizeSelect).getVisibility());
        assertEquals("2.80€", text(a, R.id.pd_simple_txtProductPrice));

        click(a, R.id.pd_simple_imgPlusQnty, 2);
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
        assertEquals("2", item.getFinalBonus());
        assertEquals("χωρίς σκόρδο", item.getComments());
    }

    @Test
    public void quantityStopsAtZeroAndZeroAddsNothing() throws Exception {
        ProductDetailSimple a = openProduct(ProductDetailSimple.class, 23, 602);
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
        CartItem item = cart().get(cart().size() - 1);
        assertEquals(sizes[pick], item.getSizeSelected());
        assertEquals(price, item.getSizePriceSelected());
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
        assertEquals(5, cart().size());
    }
}
