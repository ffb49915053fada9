/*
 * Robolectric tests drive MainActivity's login and RegisterActivity's form against the shop
 * service, then check the outcome both on screen and by asking the service directly through
 * storedUser. Screens.signInNewUser creates a user and leaves its email in MyAppData for the login
 * and taken-email cases. Sending runs in the background, so the results are awaited through
 * Screens.waitUntil and by moving the main looper's clock, while form checks answer at once.
 * Screens.withShopDown runs a block while requests fail, to show that a failed request gives the
 * connection error rather than a credentials or taken-email message. A successful login is
 * expected to save the user ID, email and password under ThrakaPref.
 */
package gr.zalveto.thraka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import Parsers.JSONParser;
import Parsers.getDataWS;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login and registration screens against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The user ID the stand-in's validation page gives for these credentials, 0 when none. */
    private static int storedUser(String email, String password) throws Exception {
        // Asks the service rather than the app, so the result shows what was actually stored.
        return JSONParser.parseVerifyUser(new getDataWS().verifyUser(email, password)).getUserID();
    }

    private static MainActivity login(String email, String password) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(activity, R.id.login_txtUsername, email);
        type(activity, R.id.login_txtPassword, password);
        // The click only starts the login; callers wait for its result.
        activity.findViewById(R.id.btnEisodos).performClick();
        return activity;
    }

    private static RegisterActivity register(String email, String password, String confirm) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.register_txtFName, "Νίκος");
        type(activity, R.id.register_txtLName, "Γεωργίου");
        type(activity, R.id.register_txtEmail, email);
        type(activity, R.id.register_txtPassword, password);
        type(activity, R.id.register_txtCPassword, confirm);
        type(activity, R.id.register_txtTelephone, "2821011111");
        // Validation answers at once, but a valid form is sent in the background and must be
        // waited for.
        activity.findViewById(R.id.btnRegister).performClick();
        return activity;
    }

    @Test
    public void registeredUserOpensDeliveryChoiceAndIsSaved() throws Exception {
        int id = Screens.signInNewUser();
        String email = MyAppData.getUserEmail();
        // Cleared so that the check further down proves the login set the ID again.
        MyAppData.setUserID(0);

        // pass1 must be the password Screens.signInNewUser registers; the wrong-password test
        // relies on pass2 differing from it.
        MainActivity activity = login(email, "pass1");

        Intent started = Screens.waitForStart(activity);
        assertEquals(ChooseDeliveryMethod.class.getName(), started.getComponent().getClassName());
        // Keys are matched exactly as the app writes them, ThrakUsername included.
        SharedPreferences pref = activity.getSharedPreferences("ThrakaPref", Context.MODE_PRIVATE);
        assertEquals(id, pref.getInt("ThrakaUserID", 0));
        assertEquals(email, pref.getString("ThrakUsername", ""));
        assertEquals("pass1", pref.getString("ThrakaPassword", ""));
        assertEquals(id, MyAppData.getUserID());

        // A request that fails after that login neither logs in again nor blames the credentials.
        Screens.withShopDown(() -> {
            activity.findViewById(R.id.btnEisodos).performClick();
            Screens.waitUntil(() -> Screens.CONNECTION_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        });
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefusedAndOpensNothing() {
        Screens.signInNewUser();

        MainActivity activity = login(MyAppData.getUserEmail(), "pass2");

        Screens.waitUntil(() -> "Λάθος στοιχεία σύνδεσης.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused login saves nothing, so the stored ID keeps its default 0.
        assertEquals(0, activity.getSharedPreferences("ThrakaPref", Context.MODE_PRIVATE).getInt("ThrakaUserID", 0));
    }

    @Test
    public void formMistakesShowTheirMessagesAndSendNothing() throws Exception {
        // nanoTime makes the email new on every run, so the service has no user with it yet.
        String email = "form" + System.nanoTime() + "@example.gr";

        // The confirmation differs only in the case of one letter, so the password comparison must
        // be case-sensitive.
        RegisterActivity activity = register(email, "pass1", "Pass1");

        assertEquals("Σφάλμα επαλήθευσης κωδικού!\n", ShadowToast.getTextOfLatestToast());
        // No progress dialog shows that nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, storedUser(email, "pass1"));

        // An empty form names every missing field; an empty email fails both email checks.
        Robolectric.buildActivity(RegisterActivity.class).setup().get().findViewById(R.id.btnRegister).performClick();
        assertEquals("Παρακαλώ συμπληρώστε Όνομα!\nΠαρακαλώ συμπληρώστε Επώνυμο!\nΠαρακαλώ συμπληρώστε Email!\n"
                + "Παρακαλώ συμπληρώστε ένα σωστό Email!\nΠαρακαλώ συμπληρώστε κωδικό πρόσβασης!\n"
                + "Παρακαλώ συμπληρώστε Τηλέφωνο!\n", ShadowToast.getTextOfLatestToast());

        // A value without @ fails only the email format check, as the single message below shows.
        register("όχι-email", "pass1", "pass1");
        assertEquals("Παρακαλώ συμπληρώστε ένα σωστό Email!\n", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newUserIsStoredAndOpensAddressScreen() throws Exception {
        String email = "new" + System.nanoTime() + "@example.gr";

        RegisterActivity activity = register(email, "pass1", "pass1");

        Screens.waitUntil(() -> "Επιτυχή καταχώρηση των στοιχείων σας!".equals(ShadowToast.getTextOfLatestToast()));
        // Moves the main looper's clock 500 ms ahead, so work posted with a delay up to then runs
        // before the start is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterAddressActivity.class.getName(), started.getComponent().getClassName());
        int id = storedUser(email, "pass1");
        // newUID must equal the ID the service stored, as read back through storedUser.
        assertEquals(id, started.getIntExtra("newUID", -1));
        // action 0 marks the address screen as opened from registration.
        assertEquals(0, started.getIntExtra("action", -1));
        assertEquals(id, MyAppData.getUserID());
        assertEquals(email, MyAppData.getUserEmail());
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        Screens.signInNewUser();

        RegisterActivity activity = register(MyAppData.getUserEmail(), "other", "other");

        Screens.waitUntil(() -> "Ο χρήστης υπάρχει ήδη.".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Even after the delay, a taken email opens no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A request that fails is not a taken email.
        Screens.withShopDown(() -> {
            register("down" + System.nanoTime() + "@example.gr", "pass1", "pass1");
            Screens.waitUntil(() -> Screens.CONNECTION_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        });
    }
}
