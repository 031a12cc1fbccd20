package com.drabeza.wp.ui.notification;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.drabeza.wp.R;
import com.drabeza.wp.ui.DeviceWifi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    @Test
    public void listsTheFeedThatTheControllerStores() throws Exception {
        SherlockFragmentActivity activity = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        NotificationFragment fragment = new NotificationFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        fragment.fetchNotificationsInThread();

        ListView list = (ListView) activity.findViewById(R.id.fragNotificListNotific);
        DeviceWifi.until(60, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.adapterNotificMessage);
        assertEquals(" Ana Souza, Bruno Lima sent you the Wi-Fi Pass for Office-Net(TP-Link)", first.getText().toString());
    }
}
