/*
 * Fetches the signed-in user's Facebook friends, looks up friend names, and drives the app-invite
 * flow. getIdFriends makes one blocking Graph request to /me/friends and splits the ids by whether
 * each friend carries the "installed" field. getNameFriend resolves one id to a name through a
 * static cache shared by every instance. The public inviteFriends runs getIdFriends in a
 * background task behind a progress dialog, then hands the list of friends not using the app to
 * the private inviteFriends, which shows request dialogs of at most MAX_SIZE recipients each. Each
 * dialog removes its recipients from that shared list, and completing one opens the next until the
 * list is empty, nothing is sent, or a dialog is cancelled.
 */
package com.drabeza.wp.io.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.io.flurry.FlurryManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookHelper {
    /**
     * Largest number of recipient ids placed in one request dialog; also the initial capacity of
     * the using-app list.
     */
    public static final int MAX_SIZE = 50;
    /**
     * Maps a Facebook id to a name. It is filled only after a successful lookup in getNameFriend,
     * and nothing here evicts entries. Being static, it is shared by all instances.
     */
    private static final Map<String, String> CACHE_NAMES = new HashMap<String, String>(
            20);
    private static final Gson GSON = new Gson();

    /**
     * Blocking call that returns the ids of friends using the app first and of the others second.
     * With a null context no request is made and two empty lists come back. It logs and then
     * throws when the batch returns nothing, Facebook reports an error, the graph object is
     * missing, or parsing fails.
     */
    public Pair<List<String>, List<String>> getIdFriends(Context context,
            Session session) throws FacebookException {
        List<String> facebookIdsUsingApp = new ArrayList<String>(MAX_SIZE);
        // These sizes are only initial capacities; both lists grow as needed.
        List<String> facebookIdsNotUsingApp = new ArrayList<String>(MAX_SIZE * 10);

        if (context != null) {
            Bundle parameters = new Bundle();
            parameters.putString("fields", "name,installed");

            Request fbRequest = new Request(session, "/me/friends",
                    parameters, HttpMethod.GET);

            RequestBatch fbRequestBatch = new RequestBatch(fbRequest);
            // The timeout is read from the facebook_timeout integer resource and applies to the
            // whole batch.
            fbRequestBatch.setTimeout(context.getResources().getInteger(
                    R.integer.facebook_timeout));

            List<Response> responses = fbRequestBatch.executeAndWait();

            if (responses == null || responses.size() == 0) {
                LogWifiPass.error(this, "response is empty");
                throw new FacebookException("response is empty");
            }

            // The batch holds a single request, so only the first response is examined.
            Response response = responses.iterator().next();

            if (response != null && response.getError() != null) {
                LogWifiPass.error(this, String.format("Facebook error: %s",
                        response.getError()));
                throw new FacebookException(String.format("Facebook error: %s",
                        response.getError()));
            } else if (response != null && response.getGraphObject() != null) {
                try {
                    JSONArray data = (JSONArray) response.getGraphObject()
                            .getProperty("data");

                    for (int i = 0; i < data.length(); i++) {

                        JSONObject object = (JSONObject) data.get(i);

                        // Only the presence of the installed field is tested, not its value, so
                        // any friend carrying it counts as using the app.
                        if (object.has("installed")) {
                            facebookIdsUsingApp.add(object.get("id").toString());
                        } else {
                            facebookIdsNotUsingApp.add(object.get("id").toString());
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading the array, such as a missing data property or an
                    // element of another type, is wrapped so callers see a single exception type.
                    LogWifiPass.error(this, e);
                    throw new FacebookException(e);
                }

            } else {
                LogWifiPass.error(this,
                        "Response or response.getGraphObject() is null");
                throw new FacebookException("Response or response.getGraphObject() is null");
            }
        }

        return new Pair<List<String>, List<String>>(facebookIdsUsingApp,
                facebookIdsNotUsingApp);
    }

    /**
     * Blocking call: the friends that use the app when usingApp, else the others; null when
     * Facebook fails.
     */
    public List<String> getIdFriends(Context context, Session session, boolean usingApp) {
        try {
            Pair<List<String>, List<String>> friends = getIdFriends(context, session);
            return usingApp ? friends.first : friends.second;
        } catch (FacebookException e) {
            // The cause has already been logged by the two-list overload before it threw.
            return null;
        }
    }

    /**
     * Returns the cached name when there is one; otherwise makes a blocking request for the id's
     * name field. Every failure is logged and swallowed, and the empty string returned is not
     * cached, so the next call for that id retries. With a null context and no cache entry,
     * nothing is fetched.
     */
    public String getNameFriend(Context context, Session session,
            String facebookId) {
        String name = "";
        if (CACHE_NAMES.containsKey(facebookId)) {
            name = CACHE_NAMES.get(facebookId);
        } else {
            if (context != null) {
                Bundle parameters = new Bundle();
                parameters.putString("fields", "name");

                Request fbRequest = new Request(session, String.format("/%s",
                        facebookId), parameters, HttpMethod.GET);

                RequestBatch fbRequestBatch = new RequestBatch(fbRequest);
                fbRequestBatch.setTimeout(context.getResources().getInteger(
                        R.integer.facebook_timeout));

                try {
                    List<Response> responses = fbRequestBatch.executeAndWait();

                    if (responses == null || responses.size() == 0) {
                        LogWifiPass.error(this, "response is empty");
                    } else {
                        Response response = responses.iterator().next();

                        if (response != null && response.getError() != null) {
                            LogWifiPass.error(this, String.format(
                                    "Facebook error: %s", response.getError()));
                        } else if (response != null
                                && response.getGraphObject() != null) {
                            name = response.getGraphObject()
                                    .getProperty("name").toString();

                            CACHE_NAMES.put(facebookId, name);
                        }
                    }
                } catch (Exception e) {
                    LogWifiPass.error(this, e);
                }
            }
        }

        return name;
    }

    /**
     * Fetches friend ids off the UI thread while a progress dialog shows, then opens the invite
     * dialogs. If the fetch throws, the task cancels itself, so onCancelled runs instead of
     * onPostExecute and no invite dialog appears.
     */
    public void inviteFriends(final SherlockFragmentActivity activity,
            final Session session) {
        // get list of ids to not list in popup
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog
                .setMessage(activity
                        .getString(R.string.progress_dialog_get_friends_that_has_app_message));

        // The AsyncTask is created and started on the UI thread, where its pre- and post-execute
        // callbacks show and dismiss the dialogs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AsyncTask<Void, Void, Pair<List<String>, List<String>>> asyncTask = new AsyncTask<Void, Void, Pair<List<String>, List<String>>>() {
                    @Override
                    protected void onPreExecute() {
                        progressDialog.show();
                    };

                    @Override
                    protected Pair<List<String>, List<String>> doInBackground(
                            Void... params) {
                        Pair<List<String>, List<String>> friendsOfApp = null;
                        try {
                            friendsOfApp = getIdFriends(activity, session);
                        } catch (FacebookException e) {
                            // cancel(false) makes AsyncTask deliver the null result to onCancelled
                            // rather than onPostExecute.
                            cancel(false);
                        }

                        return friendsOfApp;
                    }

                    @Override
                    protected void onPostExecute(final Pair<List<String>, List<String>> friendsOfApp) {
                        finish();

                        // The friends already using the app become idsNotToList, and the rest
                        // become the pool of recipients to invite.
                        inviteFriends(activity, session, friendsOfApp.first,
                                friendsOfApp.second);
                    }

                    @Override
                    protected void onCancelled() {
                        finish();
                    }

                    private void finish() {
                        progressDialog.dismiss();
                    }
                };

                asyncTask.execute();
            }
        });
    }

    /**
     * Shows one request dialog for the next batch taken from includeFriends and, on completion,
     * calls itself again with the reduced list; idsNotToList is only passed along. For example,
     * 120 ids give dialogs of 50, 50 and 20, after which the list is empty and the chain stops.
     */
    private void inviteFriends(final SherlockFragmentActivity activity,
            final Session session, final List<String> idsNotToList,
            final List<String> includeFriends) {
        final WebDialog requestDialog = createRequestDialog(activity, session,
                includeFriends);

        requestDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values,
                    com.facebook.FacebookException exception) {

                // Null or empty values, or an exception, count as nothing sent, so the remaining
                // pool is cleared and no further dialog opens.
                if ((values == null) || (values.isEmpty()) || (exception != null)) {
                    // If exception occurred, not even one friend was invited
                    includeFriends.clear();
                    if ((values != null) && (values.isEmpty())) {
                        FlurryManager.logEvent(FlurryManager.Event.INVITE_POPUP_FB_EXCEPTION, "(values.isEmpty())");
                    } else if (exception != null) {
                        FlurryManager.logEvent(FlurryManager.Event.INVITE_POPUP_FB_EXCEPTION, exception.toString());
                    }
                } else {
                    // Counts recipients from the consecutive keys to[0], to[1] and so on, stopping
                    // at the first missing index. Keys to[0] and to[1] give 2, while a gap after
                    // to[0] stops the count at 1.
                    int numberOfFriendsInvited = 0;
                    boolean exit = false;
                    int i = 0;
                    while (!exit) {
                        Object toObjetct = values.get(String.format("to[%d]", i));
                        if (toObjetct != null) {
                            numberOfFriendsInvited++;
                        } else {
                            exit = true;
                        }
                        i++;
                    }

                    FlurryManager.logEvent(FlurryManager.Event.INVITE_POPUP_FRIENDS_INVITED, String.format("%d", numberOfFriendsInvited));
                }

                // Verify if there is more friends to invite. If so,
                // invoke inviteFriends
                if (((values != null) && (!values.isEmpty())) && (includeFriends.size() > 0)) {
                    // createRequestDialog has already removed the ids it used from includeFriends,
                    // so this call starts with the next batch.
                    inviteFriends(activity, session, idsNotToList,
                            includeFriends);
                }
            }
        });

        requestDialog.show();
    }

    /**
     * Builds a requests dialog with the invite message and, when includeFriends is non-empty, puts
     * its first MAX_SIZE ids into the to parameter as a JSON array. Those ids are removed from
     * includeFriends, so the caller's list shrinks as a side effect. With a null or empty list, to
     * is not set.
     */
    private WebDialog createRequestDialog(
            final SherlockFragmentActivity activity, final Session session,
            final List<String> includeFriends) {
        Bundle params = new Bundle();

        String message = activity
                .getString(R.string.message_to_invite_friends_facebook);
        params.putString("message", message);

        if (includeFriends != null && includeFriends.size() > 0) {

            List<String> toInclude;

            // Using >= means a list of exactly 50 ids sends all 50. Both branches copy the
            // sublist, so removeAll below does not operate on a view of the list it modifies.
            if (includeFriends.size() >= MAX_SIZE) {
                // Take only the first MAX_SIZE friends per dialog
                toInclude = new ArrayList<String>(includeFriends.subList(0,
                        MAX_SIZE));
            } else {
                toInclude = new ArrayList<String>(includeFriends.subList(0,
                        includeFriends.size()));
            }

            // Remove includes from includeFriends, because they have been added
            // to toInclude
            includeFriends.removeAll(toInclude);

            // Gson serializes the ids as a JSON array of strings, for example ["1","2"].
            String includes_ids = GSON.toJson(toInclude);

            params.putString("to", includes_ids);
        }

        WebDialog requestDialog = (new WebDialog.RequestsDialogBuilder(
                activity, session, params)).build();

        // Cancelling empties the pool, so a later completion callback finds nothing left and opens
        // no further dialog.
        requestDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FlurryManager.logEvent(FlurryManager.Event.INVITE_POPUP_CANCEL);

                if (includeFriends != null) {
                    includeFriends.clear();
                }
            }
        });

        return requestDialog;
    }

}
