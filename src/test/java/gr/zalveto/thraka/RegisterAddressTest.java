package gr.zalveto.thraka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import Models.Address;
import Parsers.JSONParser;
import Parsers.getDataWS;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterAddressTest {

    private RegisterAddressActivity open(int uid, int action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterAddressActivity.class);
        intent.putExtra("newUID", uid);
        intent.putExtra("action", action);
        return Robolectric.buildActivity(RegisterAddressActivity.class, intent).setup().get();
    }

    private static void type(RegisterAddressActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void find(RegisterAddressActivity a, String street) {
        type(a, R.id.register_address_txtOdos, street);
        a.findViewById(R.id.register_address_btnFindAddress).performClick();
    }

    /** Fills the form as a user would, after finding the street. */
    private static void fill(RegisterAddressActivity a, String street, String floor) {
        find(a, street);
        type(a, R.id.register_address_txtFilikiOnomasia, "Σπίτι");
        type(a, R.id.register_address_txtOrofos, floor);
        type(a, R.id.register_address_txtTilefwno, "2821012345");
        type(a, R.id.register_address_txtOnomaKoudouni, "Παπαδάκη");
        type(a, R.id.register_address_txtSxolia, "");
    }

    private static List<Address> stored(int uid) {
        return JSONParser.parseUserAddress(new getDataWS().getUserAddress(uid));
    }

    private static String minOrder(RegisterAddressActivity a) {
        return ((TextView) a.findViewById(R.id.register_address_txtMinParag)).getText().toString();
    }

    private static GoogleMap map(RegisterAddressActivity a) {
        return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.register_address_map)).getMap();
    }

    @Test
    public void findAndSaveStoresAddressAndOpensLogin() throws Exception {
        int uid = Screens.signInNewUser();
        RegisterAddressActivity a = open(uid, 0);
        fill(a, "Χάλδων 12", "1");

        assertEquals(2, map(a).getMarkers().size());
        assertEquals("5", minOrder(a));
        assertTrue(a.findViewById(R.id.register_address_btnSave).isEnabled());

        a.findViewById(R.id.register_address_btnSave).performClick();
        assertEquals(MainActivity.class.getName(), Screens.waitForStart(a).getComponent().getClassName());
        Screens.waitUntil(a::isFinishing);
        Address saved = stored(uid).get(0);
        assertEquals("Χάλδων 12", saved.getOdos());
        assertEquals("5.00", saved.getElaxistiParaggelia());
        JSONObject raw = new getDataWS().getUserAddress(uid).getJSONArray("Value").getJSONObject(0);
        assertEquals("35.512099", raw.getString("_latitude"));
        assertEquals("24.018766", raw.getString("_longitude"));
    }

    @Test
    public void distanceGivesMinimumOrderOrRefusesDelivery() {
        RegisterAddressActivity a = open(Screens.signInNewUser(), 0);
        find(a, "Κισσάμου 88");
        assertEquals("10", minOrder(a));
        assertTrue(a.findViewById(R.id.register_address_btnSave).isEnabled());

        // An unknown street says so and leaves nothing of the last lookup to save with it.
        find(a, "Άγνωστη οδός 1");
        assertEquals(2, map(a).getMarkers().size());
        assertEquals("", minOrder(a));
        assertFalse(a.findViewById(R.id.register_address_btnSave).isEnabled());
        assertEquals("Η διεύθυνση δεν βρέθηκε. Ελέγξτε την οδό και δοκιμάστε ξανά.", ShadowToast.getTextOfLatestToast());

        find(a, "Σούδας 1");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Λυπούμαστε αλλά δεν γίνεται delivery"));
        assertEquals("", minOrder(a));
        assertFalse(a.findViewById(R.id.register_address_btnSave).isEnabled());
    }

    @Test
    public void saveWithActionOneReturnsToListAndRefusesDuplicateOrEmptyField() {
        int uid = Screens.signInNewUser();
        RegisterAddressActivity a = open(uid, 1);
        fill(a, "Αποκορώνου 40", "2");
        a.findViewById(R.id.register_address_btnSave).performClick();
        assertEquals(ChooseUserAddress.class.getName(), Screens.waitForStart(a).getComponent().getClassName());
        assertEquals("10.00", stored(uid).get(0).getElaxistiParaggelia());

        RegisterAddressActivity again = open(uid, 1);
        fill(again, "Αποκορώνου 40", "2");
        again.findViewById(R.id.register_address_btnSave).performClick();
        Screens.waitUntil(() -> "Η διεύθυνση που καταχωρήσατε υπάρχει ήδη!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());

        RegisterAddressActivity empty = open(uid, 1);
        fill(empty, "Χάλδων 12", "");
        empty.findViewById(R.id.register_address_btnSave).performClick();
        // The save task's progress dialog is an AlertDialog too.
        Screens.waitUntil(() -> "Σφάλμα καταχώρησης!".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Δέν έχετε εισάγει όροφο! \n", shadowOf(dialog).getMessage().toString());
        assertFalse(empty.isFinishing());
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertEquals(1, stored(uid).size());
    }
}
