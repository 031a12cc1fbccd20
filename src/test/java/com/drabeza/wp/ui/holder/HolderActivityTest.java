package com.drabeza.wp.ui.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drabeza.wp.R;
import com.drabeza.wp.data.bean.ui.FriendInfoInList;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.ui.DeviceWifi;
import com.drabeza.wp.ui.passdetail.PassDetailedActivity;
import com.drabeza.wp.ui.passlist.friends.friend.FriendActivity;
import com.facebook.Session;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceWifi.class, RealTabHost.class, RealTabHost.RealTabSpec.class})
public class HolderActivityTest {

    private static final String ANA = "0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0";

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @After
    public void logOut() throws Exception {
        // a sync cancelled on destroy reports to its dialog once its request returns; it must not do so in the next test
        DeviceWifi.until(60, () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
    }

    /** Logs in to Facebook as Bia, whose friends Ana (who shares passes) and Caio use the app. */
    public static void logInToFacebook() throws Exception {
        Map<String, JSONObject> graph = new HashMap<>();
        graph.put("/me", new JSONObject().put("id", "1001").put("name", "Bia Costa").put("first_name", "Bia")
                .put("last_name", "Costa").put("locale", "pt_BR"));
        graph.put("/me/friends", new JSONObject().put("data", new JSONArray()
                .put(new JSONObject().put("id", "4321").put("name", "Ana Souza").put("installed", true))
                .put(new JSONObject().put("id", "5555").put("name", "Caio Lima").put("installed", true))
                .put(new JSONObject().put("id", "7777").put("name", "Davi Reis"))));
        graph.put("/4321", new JSONObject().put("id", "4321").put("name", "Ana Souza"));
        graph.put("/5555", new JSONObject().put("id", "5555").put("name", "Caio Lima"));
        Session.openActiveSession(graph, "email");
    }

    static List<VisualPass> items(ListView list) {
        List<VisualPass> items = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof VisualPass) {
                items.add((VisualPass) adapter.getItem(i));
            }
        }
        return items;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (VisualPass pass : items(list)) {
            if (pass.getClass() == VisualPass.class) {
                names.add(pass.getName());
            }
        }
        return names;
    }

    @Test
    public void theFriendsTabListsTheFriendsWithTheirPassCountsAndAFriendShowsHerPasses() throws Exception {
        logInToFacebook();
        ActivityController<HolderActivity> controller = Robolectric.buildActivity(HolderActivity.class).setup();
        HolderActivity holder = controller.get();
        ListView list = (ListView) holder.findViewById(R.id.passbook_list);
        DeviceWifi.until(60, () -> items(list).size() == 2);
        FriendInfoInList ana = (FriendInfoInList) items(list).get(0);
        FriendInfoInList caio = (FriendInfoInList) items(list).get(1);
        assertEquals("Ana Souza", ana.getFbName());
        assertEquals(0, caio.getNumberOfWifipasses());

        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(holder).getNextStartedActivity();
        assertEquals(FriendActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop().destroy();

        ActivityController<FriendActivity> friend = Robolectric.buildActivity(FriendActivity.class, next).setup();
        ListView passes = (ListView) friend.get().findViewById(R.id.passbook_list);
        // the shared passes, as many as the friends list told; her private pass is not sent
        DeviceWifi.until(60, () -> names(passes).size() == ana.getNumberOfWifipasses());
        assertTrue(names(passes).containsAll(Arrays.asList("Cafe Central", "Biblioteca")));
        assertFalse(names(passes).contains("Casa da Ana"));

        // turned, the screen keeps her passes, and a tap on one opens it
        friend.recreate();
        ListView turned = (ListView) friend.get().findViewById(R.id.passbook_list);
        DeviceWifi.until(60, () -> names(turned).size() == ana.getNumberOfWifipasses());
        shadowOf(turned).performItemClick(0);
        assertEquals(PassDetailedActivity.class.getName(), shadowOf(friend.get()).getNextStartedActivity().getComponent().getClassName());
        friend.pause().stop().destroy();
    }

    @Test
    public void thePassbookTabSyncsThePasses() throws Exception {
        // the last good position, as the app saves it, is beside the server's passes
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("LAST_GOOD_POSITION_LAT", -22905000L).putLong("LAST_GOOD_POSITION_LON", -47060000L).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HolderActivity.class)
                .putExtra("holder_activity_new_state", HolderActivityStates.CELL_PHONE_PASSBOOK);
        ActivityController<HolderActivity> controller = Robolectric.buildActivity(HolderActivity.class, intent).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.passbook_list);
        DeviceWifi.until(60, () -> names(list).contains("Biblioteca") && names(list).contains("Cafe Central"));

        // a pass that Ana shares meanwhile comes with the sync item
        HttpURLConnection connection = (HttpURLConnection) new URL(LocalServer.URL + "/wifipass/passes/create_or_update").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("user_uuid=" + ANA + "&passes=" + URLEncoder.encode("[{\"mac\":\"00:1a:2b:3c:4d:70\",\"owner_id\":\"" + ANA
                    + "\",\"owner_name\":\"Ana Souza\",\"group_id\":\"00:1a:2b:3c:4d:70\",\"name\":\"Livraria\",\"ssid\":\"LivrariaWiFi\",\"shared_as\":\"PUBLIC\",\"lat\":-22.9051,\"lon\":-47.0601}]",
                    "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        // the item does nothing while the sync of the tab runs
        DeviceWifi.until(60, () -> {
            shadowOf(controller.get()).clickMenuItem(R.id.sync_cloud);
            return names(list).contains("Livraria");
        });

        // turned, the tab holds one list
        controller.recreate();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.tab_content)).getChildCount());
        controller.pause().stop().destroy();
    }
}
