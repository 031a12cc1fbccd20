package com.drabeza.wp.ui.passdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.ui.DeviceWifi;
import com.drabeza.wp.ui.holder.HolderActivity;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWifi.class)
public class PassDetailedActivityTest {

    private static final ScanResult PADARIA = DeviceWifi.network("PadariaNova", "00:1a:2b:3c:4d:80", "[WPA2-PSK-CCMP][ESS]");

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    private PassDetailedActivity open(VisualPass pass, PassDetailedFragment.State state, ScanResult scan) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PassDetailedActivity.class)
                .putExtra(PassDetailedActivity.PASS_INFO, pass)
                .putExtra(PassDetailedActivity.PASS_STATE, state)
                .putExtra(PassDetailedActivity.PASS_SCAN_RESULT, scan);
        ActivityController<PassDetailedActivity> controller = Robolectric.buildActivity(PassDetailedActivity.class, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The screens started, stopped at the end as the user leaves them. */
    private final List<ActivityController<PassDetailedActivity>> screens = new ArrayList<>();

    @After
    public void leave() {
        for (ActivityController<PassDetailedActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private static Pass cached() {
        return WifiPass.getInstance().getLocalData().getCachedPasses().getPass(PADARIA.BSSID);
    }

    private static void leadsToHolder(PassDetailedActivity activity) throws Exception {
        Intent[] next = new Intent[1];
        DeviceWifi.until(60, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(HolderActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** The user stands by the Padaria, in Campinas. */
    private static void beInCampinas() {
        DeviceWifi.knowPosition(-22.9051, -47.0601);
    }

    @Test
    public void aNewPassIsNamedByTheVenueAroundAndAnEmptyNameFallsBackToTheSsid() throws Exception {
        DeviceWifi.inRange(PADARIA, "pao12345");
        beInCampinas();
        VisualPass pass = VisualPass.createFromPasses(WifiPass.getInstance().getPassesController().createEmptyPass(PADARIA));
        pass.setPassword("pao12345");

        PassDetailedActivity activity = open(pass, PassDetailedFragment.State.CREATING, PADARIA);
        TextView name = (TextView) activity.findViewById(R.id.pass_detailed_name);
        // the venue nearest to the user's position (Foursquare) names the pass
        DeviceWifi.until(60, () -> "Cafe Central".equals(name.getText().toString()));

        name.setText("");
        activity.findViewById(R.id.pass_detailed_button).performClick();
        leadsToHolder(activity);
        assertEquals("PadariaNova", cached().getName());
    }

    @Test
    public void aSavedPassIsShownEditedAndRemoved() throws Exception {
        Pass saved = WifiPass.getInstance().getPassesController().createEmptyPass(PADARIA);
        saved.setName("Padaria");
        WifiPass.getInstance().getPassesController().updatePasses(saved);
        PassDetailedActivity activity = open(VisualPass.createFromPasses(cached()), PassDetailedFragment.State.INSPECTING, null);
        assertEquals("Padaria", ((TextView) activity.findViewById(R.id.pass_detailed_name)).getText().toString());
        assertEquals("PadariaNova by Me", ((TextView) activity.findViewById(R.id.pass_detailed_ssid)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.pass_detailed_menu_edit);
        assertEquals(activity.getString(R.string.pass_detailed_button_save),
                ((Button) activity.findViewById(R.id.pass_detailed_button)).getText().toString());
        activity.onBackPressed();

        shadowOf(activity).clickMenuItem(R.id.pass_detailed_menu_remove);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        leadsToHolder(activity);
        // a removed pass is no longer one of the saved passes
        assertNull(cached());
    }

    @Test
    public void aPassOpenedOverAnotherIsTheOneShown() {
        Pass saved = WifiPass.getInstance().getPassesController().createEmptyPass(PADARIA);
        saved.setName("Padaria");
        PassDetailedActivity activity = open(VisualPass.createFromPasses(saved), PassDetailedFragment.State.INSPECTING, null);
        Pass other = WifiPass.getInstance().getPassesController().createEmptyPass(DeviceWifi.network("Cafe", "00:1a:2b:3c:4d:81", "[ESS]"));
        other.setName("Cafe Central");

        screens.get(0).newIntent(new Intent(activity, PassDetailedActivity.class)
                .putExtra(PassDetailedActivity.PASS_INFO, VisualPass.createFromPasses(other))
                .putExtra(PassDetailedActivity.PASS_STATE, PassDetailedFragment.State.INSPECTING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cafe Central", ((TextView) activity.findViewById(R.id.pass_detailed_name)).getText().toString());
    }

    @Test
    public void anEditedPassConnectsWithItsNewPasswordAndIsPlacedByTheStreetAround() throws Exception {
        DeviceWifi.inRange(PADARIA, "pao12345");
        beInCampinas();
        Pass saved = WifiPass.getInstance().getPassesController().createEmptyPass(PADARIA);
        saved.setName("Padaria");
        WifiPass.getInstance().getPassesController().updatePasses(saved);
        PassDetailedActivity activity = open(VisualPass.createFromPasses(cached()), PassDetailedFragment.State.INSPECTING, PADARIA);

        shadowOf(activity).clickMenuItem(R.id.pass_detailed_menu_edit);
        ((TextView) activity.findViewById(R.id.pass_detailed_password_text)).setText("pao12345");
        activity.findViewById(R.id.pass_detailed_button).performClick();
        // connected, the pass takes the address of the place around (Yahoo)
        DeviceWifi.until(60, () -> "Rua Barao de Jaguara, Campinas/Sao Paulo, Brazil".equals(cached().getAddress()));
    }
}
