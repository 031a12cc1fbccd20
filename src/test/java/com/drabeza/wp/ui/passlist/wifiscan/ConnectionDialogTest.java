package com.drabeza.wp.ui.passlist.wifiscan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.ui.DeviceWifi;
import com.drabeza.wp.ui.passdetail.PassDetailedActivity;
import com.drabeza.wp.ui.passdetail.PassDetailedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWifi.class)
public class ConnectionDialogTest {

    @Test
    public void theRightPasswordConnectsAndGoesOnToCreateThePass() throws Exception {
        ScanResult office = DeviceWifi.network("Oficina", "66:77:88:99:aa:c0", "[WPA2-PSK-CCMP][ESS]");
        DeviceWifi.inRange(office, "trabalho42");
        ActivityController<SherlockFragmentActivity> host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup();
        VisualPass pass = VisualPass.createFromPasses(WifiPass.getInstance().getPassesController().createEmptyPass(office));
        Bundle characteristics = new Bundle();
        characteristics.putString("networkName", "Oficina");
        ConnectionDialog dialog = new ConnectionDialog();
        dialog.setData(pass, office, characteristics);
        dialog.show(host.get().getSupportFragmentManager(), "connect");
        host.get().getSupportFragmentManager().executePendingTransactions();
        // the dialog hands its button the connect action once shown
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) dialog.getDialog().findViewById(R.id.dialog_input_password)).setText("trabalho42");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent[] next = new Intent[1];
        DeviceWifi.until(60, () -> (next[0] = shadowOf(host.get()).getNextStartedActivity()) != null);
        assertEquals(PassDetailedActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(PassDetailedFragment.State.CREATING, next[0].getSerializableExtra(PassDetailedActivity.PASS_STATE));
        assertEquals("trabalho42", ((VisualPass) next[0].getSerializableExtra(PassDetailedActivity.PASS_INFO)).getPassword());
        host.pause().stop().destroy();
    }
}
