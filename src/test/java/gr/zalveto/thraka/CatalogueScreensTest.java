/*
 * Robolectric tests drive the catalogue screens against the shop service the test run uses. The
 * delivery choice must write MyAppData's static delivery method and open mainCategory. The
 * category list must show the expected names in order, and each tap must route. Offer categories
 * 29 and 76 go to ChooseProsfora with an eidosSelected flag, and every other category goes to
 * ProductsInCategory with its mcID and name. For each category, the product list is checked for
 * its count and its first row's title and price text, then for the detail screen class and the
 * Products object handed to it. Lists fill after loading finishes, so every read first waits
 * through filled.
 */
package gr.zalveto.thraka;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import Models.Products;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Delivery choice, category list and product lists against the shop stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueScreensTest {

    /** Waits for the screen's list to be filled from the stand-in. */
    private static ListAdapter filled(ListView list) {
        // The adapter stays null until the screen's load finishes; reading it earlier would throw
        // a NullPointerException or see an empty list.
        Screens.waitUntil(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    private static String text(ListAdapter adapter, int position, ListView list, int id) {
        // Builds a fresh row view for the position with no view to recycle and reads the TextView
        // with the given id from it; the cast fails if that id is not a TextView.
        return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void deliveryChoiceSetsMethodAndOpensCategories() {
        ChooseDeliveryMethod activity = Robolectric.buildActivity(ChooseDeliveryMethod.class).setup().get();
        // Reset to -1 so that the asserts prove each click wrote the method, not a value left over
        // from another test.
        MyAppData.setDeliveryMethod(-1);

        activity.findViewById(R.id.btnTakeAway).performClick();
        // Take-away writes 1 and delivery writes 0.
        assertEquals(1, MyAppData.getDeliveryMethod());
        // getNextStartedActivity removes the intent it returns, so the second check below sees
        // only the start caused by the second click.
        assertEquals(mainCategory.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnDelivery).performClick();
        assertEquals(0, MyAppData.getDeliveryMethod());
        assertEquals(mainCategory.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoriesAreListedAndEachTapOpensItsScreen() {
        // Pairs of category ID and shown name in list order; row i is checked against pair i, so
        // the order matters.
        String[][] expected = {{"14", "Πίτσες"}, {"23", "Ορεκτικά"}, {"22", "Σαλάτες"}, {"16", "Μπέργκερ"},
                {"31", "Πίτες γύρος"}, {"17", "Σουβλάκια"}, {"67", "Κοτόπουλο"}, {"71", "Πατάτες"},
                {"27", "Αναψυκτικά"}, {"28", "Μπύρες"}, {"29", "Προσφορές πίτσας"}, {"76", "Προσφορές με το κιλό"}};
        mainCategory activity = Robolectric.buildActivity(mainCategory.class).setup().get();
        ListView list = activity.findViewById(R.id.lstMainCategories);
        ListAdapter adapter = filled(list);

        assertEquals(expected.length, adapter.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][1], text(adapter, i, list, R.id.lstc_txtCategoryName));
            // The click passes no view, and position and row id are both i.
            list.performItemClick(null, i, i);
            Intent started = shadowOf(activity).getNextStartedActivity();
            String id = expected[i][0];
            // Categories 29 and 76 open the offer screen instead of a product list: eidosSelected
            // is 0 for 29 and 1 for 76, and -1 would mean the extra is missing.
            if (id.equals("29") || id.equals("76")) {
                assertEquals(ChooseProsfora.class.getName(), started.getComponent().getClassName());
                assertEquals(id.equals("29") ? 0 : 1, started.getIntExtra("eidosSelected", -1));
            } else {
                assertEquals(ProductsInCategory.class.getName(), started.getComponent().getClassName());
                // The category ID travels as a String extra, not an int.
                assertEquals(id, started.getStringExtra("mcID"));
                assertEquals(expected[i][1], started.getStringExtra("name"));
            }
        }
    }

    @Test
    public void productsAreListedWithTheirPricesAndOpenTheirDetailScreen() {
        // category, products, first product's id, title, price text, detail screen, its price and price3
        Object[][] cases = {
                {"14", 3, 101, "Μαργαρίτα", "7.50€ | 11.00€", ProductDetailPizza.class, "7.50", null},
                {"23", 3, 601, "Τζατζίκι", "2.80€", ProductDetailSimple.class, "2.80", null},
                {"22", 3, 201, "Χωριάτικη σαλάτα", "6.00€", ProductDetailMedium.class, "6.00", null},
                {"16", 2, 301, "Κλασικό μπέργκερ", "5.50€", ProductDetailLarge.class, "5.50", null},
                {"31", 2, 401, "Γύρος χοιρινός", "3.00€", ProductDetailPites.class, "3.00", null},
                {"17", 2, 501, "Σουβλάκι χοιρινό", "2.80€", ProductDetailPites.class, "2.80", null},
                {"67", 2, 801, "Κοτομπουκιές", "", ProductDetailSimple.class, "6.50", null},
                {"71", 2, 811, "Πατάτες τηγανητές", "", ProductDetailSimple.class, "2.50", null},
                // 27 and 28 come through getProductsInCategory2: the three size prices.
                {"27", 3, 701, "Κόλα", "", ProductDetailSimple.class, "1.50", "3.00"},
                {"28", 2, 711, "Μπύρα ξανθιά", "", ProductDetailSimple.class, "2.50", "0.00"}};
        // Each case opens a fresh ProductsInCategory with its own mcID, so no list state carries
        // from one case to the next.
        for (Object[] c : cases) {
            String mcID = (String) c[0];
            Intent intent = new Intent().putExtra("mcID", mcID).putExtra("name", "Κατηγορία");
            ProductsInCategory activity = Robolectric.buildActivity(ProductsInCategory.class, intent).setup().get();
            ListView list = activity.findViewById(R.id.lstProductsInCategory);
            ListAdapter adapter = filled(list);

            // The mcID is given as the assertion message so that a failure names the case that
            // broke.
            assertEquals(mcID, c[1], adapter.getCount());
            assertEquals(mcID, c[3], text(adapter, 0, list, R.id.lstp_txtProductName));
            assertEquals(mcID, c[4], text(adapter, 0, list, R.id.lstp_txtProductPrice));
            list.performItemClick(null, 0, 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(mcID, ((Class<?>) c[5]).getName(), started.getComponent().getClassName());
            Products product = (Products) started.getSerializableExtra("selectedProduct");
            assertEquals(mcID, c[2], product.getPID());
            assertEquals(mcID, c[6], product.getPrice());
            // price3 stays null for categories not loaded through getProductsInCategory2; for Κόλα
            // it is "3.00" and for Μπύρα "0.00".
            assertEquals(mcID, c[7], product.getPrice3());
        }
    }
}
