package gr.zalveto.thraka;

import static gr.zalveto.thraka.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserCartTest {

    private final MyAppData app = (MyAppData) RuntimeEnvironment.getApplication();

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String bar(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.cart_partial_txtNumbOfItemsInCart)
                + " " + text(a.getWindow().getDecorView(), R.id.main_category_cartSum);
    }

    /** Taps a row of the screen's list and opens, as the app does, the screen it asks for. */
    private <T extends Activity> T tap(Activity from, int list, int row, Class<T> next) {
        ListView lv = from.findViewById(list);
        waitUntil(() -> lv.getAdapter() != null);
        lv.performItemClick(null, row, row);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** Sets the quantity on ProductDetailSimple with its buttons and presses add. */
    private static void setQuantity(ProductDetailSimple detail, int from, int to) {
        for (; from < to; from++) detail.findViewById(R.id.pd_simple_imgPlusQnty).performClick();
        for (; from > to; from--) detail.findViewById(R.id.pd_simple_imgMinusQnty).performClick();
        detail.findViewById(R.id.pd_simple_btnAddToCart).performClick();
        assertTrue(detail.isFinishing());
    }

    private ActivityController<UserCart> openCart(Activity from) {
        from.findViewById(R.id.main_category_cartlayout).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(UserCart.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserCart.class, intent).setup();
    }

    @Test
    public void cartListsTotalsEditsAnItemAndChecksOutForTakeAway() {
        ActivityController<ProductsInCategory> products = Robolectric.buildActivity(ProductsInCategory.class,
                new Intent(app, ProductsInCategory.class).putExtra("mcID", "23").putExtra("name", "Ορεκτικά")).setup();
        setQuantity(tap(products.get(), R.id.lstProductsInCategory, 0, ProductDetailSimple.class), 1, 2);
        setQuantity(tap(products.get(), R.id.lstProductsInCategory, 1, ProductDetailSimple.class), 1, 1);
        products.pause().resume();
        assertEquals("3 9.1€", bar(products.get()));

        ActivityController<UserCart> cart = openCart(products.get());
        assertEquals(" Σύνολο καλαθιού : 9.1 € \n Σύνολο Bonus: 3", text(cart.get().getWindow().getDecorView(), R.id.products_in_category_txtCatTitle));
        ListView lv = cart.get().findViewById(R.id.usercart_lstItems);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("2 Τζατζίκι 5.6 €", text(row, R.id.uci_txtQnty) + " " + text(row, R.id.uci_txtTitle) + " " + text(row, R.id.uci_txtPrice));

        ProductDetailSimple detail = tap(cart.get(), R.id.usercart_lstItems, 1, ProductDetailSimple.class);
        assertEquals(1, detail.getIntent().getIntExtra("selectedCartIndex", -1));
        assertEquals("Κολοκυθοκεφτέδες", text(detail.getWindow().getDecorView(), R.id.pd_simple_txtProductTitle));
        setQuantity(detail, 1, 3);
        CartItem edited = app.getCartItems().get(1);
        assertEquals(3, edited.getQuantity());
        assertEquals("10.5", edited.getFinalPrice());
        assertEquals("3", edited.getFinalBonus());
        assertEquals(2, app.getCartItems().get(0).getQuantity());
        cart.pause().resume();
        assertEquals(" Σύνολο καλαθιού : 16.1 € \n Σύνολο Bonus: 5", text(cart.get().getWindow().getDecorView(), R.id.products_in_category_txtCatTitle));

        // a pizza offer at 12.75 € keeps its cents in its row and in the total
        CartItem offer = new CartItem();
        offer.setProduct(new Products());
        offer.setFinalPrice("12.75");
        offer.setFinalBonus("0");
        app.addItemToCart(offer);
        cart.pause().resume();
        assertEquals(" Σύνολο καλαθιού : 28.85 € \n Σύνολο Bonus: 5", text(cart.get().getWindow().getDecorView(), R.id.products_in_category_txtCatTitle));
        assertEquals("12.75 €", text(lv.getAdapter().getView(2, null, lv), R.id.uci_txtPrice));

        MyAppData.setDeliveryMethod(1);
        cart.get().findViewById(R.id.user_cart_btnCheckout).performClick();
        assertEquals(CheckoutOrder.class.getName(), shadowOf(cart.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void zeroRemovesTheItemAndAnEmptyCartCannotCheckOut() {
        ActivityController<mainCategory> main = Robolectric.buildActivity(mainCategory.class).setup();
        waitUntil(() -> ((ListView) main.get().findViewById(R.id.lstMainCategories)).getAdapter() != null);
        assertEquals("0 0.0€", bar(main.get()));
        Activity products = Robolectric.buildActivity(ProductsInCategory.class, new Intent(app, ProductsInCategory.class)
                .putExtra("mcID", "23").putExtra("name", "Ορεκτικά")).setup().get();
        setQuantity(tap(products, R.id.lstProductsInCategory, 2, ProductDetailSimple.class), 1, 1);
        main.pause().resume();
        assertEquals("1 2.0€", bar(main.get()));

        ActivityController<UserCart> cart = openCart(main.get());
        View checkout = cart.get().findViewById(R.id.user_cart_btnCheckout);
        MyAppData.setDeliveryMethod(0);
        checkout.performClick();
        assertEquals(ChooseUserAddress.class.getName(), shadowOf(cart.get()).getNextStartedActivity().getComponent().getClassName());

        setQuantity(tap(cart.get(), R.id.usercart_lstItems, 0, ProductDetailSimple.class), 1, 0);
        assertEquals(0, app.getCartItems().size());
        cart.pause().resume();
        assertEquals(0, ((ListView) cart.get().findViewById(R.id.usercart_lstItems)).getAdapter().getCount());
        assertFalse(checkout.isEnabled());

        cart.get().findViewById(R.id.products_in_category_back).performClick();
        assertTrue(cart.get().isFinishing());
        assertEquals(mainCategory.class.getName(), shadowOf(cart.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
