/*
 * Robolectric tests open MainActivity the way the home screen does, through the package's launch
 * intent, and check its login screen. Saved credentials must fill the fields, an empty password
 * must be refused, and the register and web buttons must open their targets. Without a network, a
 * communication-error dialog must appear whose negative button finishes the activity. Preferences
 * and network state are set before launch, because the activity reads them during setup.
 */
package gr.zalveto.thraka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent from the package manager, the same one the home screen would send.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherShowsLoginWithSavedCredentials() {
        Context app = RuntimeEnvironment.getApplication();
        // The application object is MyAppData, where the static state the other tests use lives.
        assertTrue(app instanceof MyAppData);
        ResolveInfo launcher = app.getPackageManager().resolveActivity(
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 0);
        assertEquals(MainActivity.class.getName(), launcher.activityInfo.name);
        // commit writes synchronously, so the values are in place before setup reads them.
        app.getSharedPreferences("ThrakaPref", Context.MODE_PRIVATE).edit()
                .putInt("ThrakaUserID", 7).putString("ThrakUsername", "maria@example.gr")
                .putString("ThrakaPassword", "μυστικό").commit();

        MainActivity activity = launch();

        assertEquals("maria@example.gr", ((EditText) activity.findViewById(R.id.login_txtUsername)).getText().toString());
        assertEquals("μυστικό", ((EditText) activity.findViewById(R.id.login_txtPassword)).getText().toString());
        // No alert dialog here means the network check passed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void emptyFieldsAreRefusedAndButtonsOpenTheirScreens() {
        MainActivity activity = launch();
        ((EditText) activity.findViewById(R.id.login_txtUsername)).setText("maria@example.gr");

        activity.findViewById(R.id.btnEisodos).performClick();
        assertEquals("Δεν έχετε συμπληρώσει όνομα χρήστη ή/και κωδικό πρόσβασης!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btnEggrafi).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.login_chromeweb).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void noNetworkShowsErrorAndCloseFinishes() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is how the app is made to see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MainActivity activity = launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Σφάλμα επικοινωνίας", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the button so that the finish has taken effect before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
