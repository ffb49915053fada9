package gr.zalveto.thraka;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import Models.CartItem;
import Models.Products;

import Parsers.JSONParser;
import Parsers.getDataWS;
import Parsers.sendDataWS;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: opening screens as the app does, waiting for its AsyncTasks, reading what they show. */
final class Screens {
    /** The toast of a request that could not reach or read the shop. */
    static final String CONNECTION_ERROR = "Σφάλμα επικοινωνίας με το κατάστημα. Παρακαλούμε δοκιμάστε ξανά.";

    private Screens() {
    }

    /** Runs the main looper until the condition holds: AsyncTasks work on real threads. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another screen and returns its intent. */
    static Intent waitForStart(Activity activity) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Registers a new user at the shop stand-in, signs the app in as that user and returns the ID. */
    static int signInNewUser() {
        String email = "user" + System.nanoTime() + "@example.gr";
        int id = JSONParser.parseRegisterUser(new sendDataWS().registerUser(email, "pass1", "Μαρία", "Παπαδάκη", "2821000000"));
        MyAppData.setUserID(id);
        MyAppData.setUserEmail(email);
        return id;
    }

    /** The items the shop stand-in stored with an order, read from the running stand-in. */
    @SuppressWarnings("unchecked")
    static List<List<String>> orderItems(int orderID) throws Exception {
        Class<?> server = ClassLoader.getSystemClassLoader().loadClass("shop.ShopServer");
        return (List<List<String>>) server.getMethod("orderItems", int.class).invoke(null, orderID);
    }

    /** Runs the step with the shop stand-in stopped, as when the network fails, then starts it again. */
    static void withShopDown(Runnable step) throws Exception {
        Class<?> server = ClassLoader.getSystemClassLoader().loadClass("shop.ShopServer");
        server.getMethod("stop").invoke(null);
        try {
            step.run();
        } finally {
            server.getMethod("start").invoke(null);
        }
    }

    /** The text a screen's TextView shows. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The items in the app's cart. */
    static List<CartItem> cart() {
        return ((MyAppData) RuntimeEnvironment.getApplication()).getCartItems();
    }

    /** Opens a detail screen as ProductsInCategory does, with the product parsed from the stand-in. */
    static <T extends Activity> T openProduct(Class<T> screen, int cat, int pid) throws Exception {
        getDataWS ws = new getDataWS();
        List<Products> list = cat == 27 || cat == 28
                ? JSONParser.parseProductsInCategory2(ws.getProductsInCategory2(cat))
                : JSONParser.parseProductsInCategory(ws.getProductsInCategory(cat));
        Products product = list.stream().filter(p -> p.getPID() == pid).findFirst().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("selectedProduct", product);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
