/*
 * Loads the logged-in user's Facebook friends who use the app, pairs each with a wifipass count
 * from the server, and caches the sorted list for the holder screen. onPreExecute shows the action
 * bar wheel and a cancelable progress dialog. doInBackground first syncs the user's own passes,
 * then fetches friend ids, counts and names. It builds a FriendsListCache that is marked
 * unsuccessful when there is no open session, no Facebook id, a failed sync, an empty friend list
 * or an exception. onPostExecute stores a successful result with a timestamp and refreshes the
 * HolderActivity; both it and onCancelled end in finish, which clears the wheel, the action bar's
 * syncing flag and the dialog.
 */
package com.drabeza.wp.ui.passlist.friends;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.Session;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.bo.SyncResult;
import com.drabeza.wp.data.bean.common.SocialType;
import com.drabeza.wp.data.bean.local.user.UserProfile;
import com.drabeza.wp.data.bean.server.from.FriendsPassesResultBean;
import com.drabeza.wp.data.bean.ui.FriendInfoInList;
import com.drabeza.wp.data.bean.ui.FriendsListCache;
import com.drabeza.wp.io.facebook.FacebookHelper;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.io.http.ConnectionException;
import com.drabeza.wp.ui.ActionBar;
import com.drabeza.wp.ui.holder.HolderActivity;
import com.drabeza.wp.ui.passlist.passbook.SyncPasses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class RetrieveFriendsList extends AsyncTask<Void, Void, FriendsListCache> {

    private final ActionBar actionBar;
    private final SherlockFragmentActivity activity;
    private ProgressDialog progressDialog;

    RetrieveFriendsList(ActionBar actionBar, SherlockFragmentActivity activity) {
        this.actionBar = actionBar;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        actionBar.showLoadingWheel(activity, R.id.refresh_friends);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.loading_friends));
        progressDialog.setMessage(String.format("%s…", activity.getString(R.string.please_wait)));
        progressDialog.setCancelable(true);
        // Cancelling the dialog, for example with the back key, cancels the task with
        // interruption, so onCancelled runs instead of onPostExecute.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                RetrieveFriendsList.this.cancel(true);
            }
        });
        // The dialog is not shown if the task was already cancelled by this point.
        if (!isCancelled()) {
            progressDialog.show();
        }
    }

    @Override
    protected FriendsListCache doInBackground(Void... params) {

        FriendsListCache result;

        Session session = Session.getActiveSession();
        // Without an open Facebook session the result is an unsuccessful cache with no friends.
        if (session != null && session.isOpened()) {

            UserProfile userProfile = WifiPass.getInstance().getLocalData().getLoggedUser();

            // A user logged in through another network gets Facebook info attached here; the fbId
            // below is still read from this same userProfile object.
            if (userProfile.id.type != SocialType.FB) {
                SyncPasses.updateLoggedUserWithFacebookInfo(activity, session);
            }

            // obtendo o fb id do usuario logado
            String fbId = null;
            if (userProfile.id.type == SocialType.FB) {
                fbId = userProfile.id.id;
            }

            // No Facebook id means no friend lookup is possible, so the result is unsuccessful.
            if (fbId == null) {
                result = new FriendsListCache(false, null);
            } else {

                try {

                    // iniciando sincronização explicitamente para que recupere as últimas informações de "meus wifipasses"
                    SyncResult syncResult = WifiPass.getInstance().getPassesController().sync(activity);
                    // The sync must succeed before friends are fetched; a null or failed
                    // SyncResult ends the task with an unsuccessful result and a warning.
                    if (syncResult != null && syncResult.isSuccess()) {

                        FacebookHelper facebookHelper = new FacebookHelper();

                        // obtendo lista dos fb's id dos amigos que usam o app
                        List<String> friends = facebookHelper.getIdFriends(activity, session, true);
                        // se os amigos forem vazios, vamos tentar mais duas vezes...
                        if (friends == null || friends.size() == 0) {
                            // Second and third attempts, each made only if the previous call
                            // returned null or an empty list, so at most three calls in total.
                            friends = facebookHelper.getIdFriends(activity, session, true);
                            if (friends == null || friends.size() == 0) {
                                friends = facebookHelper.getIdFriends(activity, session, true);
                            }
                        }

                        if (friends.size() <= 0) {
                            result = new FriendsListCache(false, null);
                        } else {

                            // obtendo quais destes usuarios fb's id possuem wifipasses
                            FriendsPassesResultBean friendsPassesResultBean = null;
                            try {
                                // A failed count lookup is logged but does not stop the task: the
                                // bean stays null and every friend falls back to zero passes
                                // below. fbId is non-null only for a Facebook user, so the user's
                                // own id is what gets sent here.
                                friendsPassesResultBean = WifiPass.getInstance().getServer()
                                        .getFriendsInfo(userProfile.id != null && userProfile.id.type == SocialType.FB ? userProfile.id.id : "all", friends);
                            } catch (ConnectionException e) {
                                LogWifiPass.error(this, e);
                            }
                            
                            // montando lista para saber quantos wifipasses cada amigo possui
                            List<Long> numberOfWifipasses = new ArrayList<Long>(friends.size());

                            // obtemos uma lista com o número de wifipasses que cada amigo possui
                            if (friendsPassesResultBean != null && friendsPassesResultBean.isSuccess()) {
                                // Counts are matched to friends by position, so the server's list
                                // is read in the same order as friends.
                                for (Long passes : friendsPassesResultBean.getPassesOfEachFriend()) {
                                    numberOfWifipasses.add(passes);
                                }
                            }
                            // se não foi possível, vamos considerar que não há wifipasses!
                            while (numberOfWifipasses.size() < friends.size()) {
                                // Pads missing counts with zero; for 3 friends and counts [2, 0],
                                // the list becomes [2, 0, 0].
                                numberOfWifipasses.add(0L);
                            }

                            // montando objeto a ser utilizado para mostrar a lista
                            int numberOfFriendsWithPassesToCollect = 0;
                            ArrayList<FriendInfoInList> friendList = new ArrayList<FriendInfoInList>(friends.size());
                            // Builds one entry per friend id with its name from FacebookHelper and
                            // its count; counts beyond friends.size() are ignored. Friends with a
                            // positive count are tallied, and the tally is logged to analytics
                            // only the first time, because the preference read with default true
                            // is then set to false.
                            for (int i = 0; i < friends.size(); i++) {
                                String friend = friends.get(i);
                                Long passes = numberOfWifipasses.get(i);
                                friendList.add(new FriendInfoInList(friend, facebookHelper.getNameFriend(activity, session, friend), passes));
                                if (passes > 0L) {
                                    numberOfFriendsWithPassesToCollect++;
                                }
                            }
                            
                            // se é a primeira vez que abriu este evento
                            if (WifiPass.getInstance().getLocalData().peekField("NUMBER_OF_FRIENDS_WITH_PASSES_TO_COLLECT", Boolean.class, true)) {

                                // atualizar preferência evitando que o fluxo entre aqui novamente
                                WifiPass.getInstance().getLocalData().updateField("NUMBER_OF_FRIENDS_WITH_PASSES_TO_COLLECT", false);

                                // evento de quantos amigos possuem passes a coletar
                                FlurryManager.logEvent(FlurryManager.Event.NUMBER_OF_FRIENDS_WITH_PASSES_TO_COLLECT, String.format("%d", numberOfFriendsWithPassesToCollect));
                            }

                            // ordenando por nome
                            Collections.sort(
                                    friendList,
                                    new Comparator<FriendInfoInList>() {
                                        @Override
                                        public int compare(FriendInfoInList lhs, FriendInfoInList rhs) {
                                            // Case-insensitive name order; this sort runs first so
                                            // that it becomes the tiebreak for the pass sort
                                            // below.
                                            return lhs.getFbName().compareToIgnoreCase(rhs.getFbName());
                                        }
                                    }
                            );

                            // ordenando por passes
                            Collections.sort(
                                    friendList,
                                    new Comparator<FriendInfoInList>() {
                                        @Override
                                        public int compare(FriendInfoInList lhs, FriendInfoInList rhs) {
                                            // Descending by count. Collections.sort is stable, so
                                            // equal counts keep alphabetical order: Ana 2, bob 5,
                                            // Cid 2 becomes bob 5, Ana 2, Cid 2.
                                            return (int) (rhs.getNumberOfWifipasses() - lhs.getNumberOfWifipasses());
                                        }
                                    }
                            );

                            result = new FriendsListCache(true, friendList);

                        }

                    } else {

                        result = new FriendsListCache(false, null);
                        LogWifiPass.warn(activity, "Sync was not possible before retrieve friends passes, aborting...");

                    }

                } catch (ConnectionException e) {
                    // A ConnectionException from the sync or the Facebook calls is logged as a
                    // warning and any other exception as an error; both give an unsuccessful
                    // result.
                    result = new FriendsListCache(false, null);
                    LogWifiPass.warn(activity, "Retrieve passes was not possible. Internet or server is down.", e);
                } catch (Exception e) {
                    result = new FriendsListCache(false, null);
                    LogWifiPass.error(activity, "Error when trying to retrieve friends passes", e);
                }

            }
        } else {
            result = new FriendsListCache(false, null);
        }

        return result;

    }

    @Override
    protected void onCancelled() {
        finish();
    }

    @Override
    protected void onPostExecute(FriendsListCache passesResult) {
        // The cache is stored and the screen redrawn only for a successful result with a list, and
        // only when the host is a HolderActivity, which offers updateScreen.
        if (passesResult.isSuccess() && activity instanceof HolderActivity && passesResult.getFriends() != null) {
            WifiPass.getInstance().getLocalData().updateField("FRIENDS_FRAGMENT", passesResult);
            // Records when this cache was stored, in epoch milliseconds.
            WifiPass.getInstance().getLocalData().updateField("CLOCK_FRIEND", System.currentTimeMillis());
            ((HolderActivity) activity).updateScreen();
        }

        finish();
    }

    /**
     * Cleanup shared by the normal and the cancelled ending; resetting the syncing flag is what
     * lets the next refresh start.
     */
    private void finish() {
        
        actionBar.hideLoadingWheel(activity, R.id.refresh_friends);
        actionBar.getSyncing().set(false);

        progressDialog.dismiss();
        
    }

}
