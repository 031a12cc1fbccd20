package com.drabeza.wp.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.drabeza.wp.R;
import com.drabeza.wp.ui.DeviceWifi;
import com.drabeza.wp.db.dao.HotspotDAO;
import com.drabeza.wp.db.model.HotspotModel;
import com.drabeza.wp.ui.hotspotList.HotspotListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The NFC hotspot share of every CommonActionBarActivity, on the hotspot list, where the manifest
 * routes NDEF_DISCOVERED.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcShareTest {

    @Before
    public void knowARecentPosition() {
        DeviceWifi.knowPosition(0, 0);
    }

    @Test
    public void aBeamedHotspotIsStoredAndTheConnectedOneIsBeamed() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        assertNull(HotspotDAO.get("00:11:22:33:44:55"));
        NdefMessage beamed = new NdefMessage(new NdefRecord[] {NdefRecord.createMime("application/vnd.com.ndef.android.beam",
                "{\"mac\":\"00:11:22:33:44:55\",\"password\":\"c2VjcmV0\"}".getBytes())});
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("application/vnd.com.ndef.android.beam")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {beamed});
        String screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(HotspotListActivity.class.getName(), screen);
        HotspotListActivity activity = Robolectric.buildActivity(HotspotListActivity.class, intent).setup().get();

        assertEquals("c2VjcmV0", HotspotDAO.getPassword("00:11:22:33:44:55"));
        assertEquals(activity.getString(R.string.touch_to_connect), ShadowToast.getTextOfLatestToast());

        // connected to that hotspot, the push callback beams it back
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NfcAdapter.CreateNdefMessageCallback callback = shadowOf(NfcAdapter.getDefaultAdapter(activity)).getNdefPushMessageCallback();
        NdefMessage pushed = callback.createNdefMessage(null);
        HotspotModel model = new com.google.gson.GsonBuilder().setFieldNamingPolicy(com.google.gson.FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create().fromJson(new String(pushed.getRecords()[0].getPayload()), HotspotModel.class);
        assertEquals("c2VjcmV0", model.getPassword());
    }
}
