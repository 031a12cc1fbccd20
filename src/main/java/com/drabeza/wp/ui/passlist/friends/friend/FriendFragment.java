/*
 * Displays a friend's collectable wifipasses below a header with the friend's Facebook picture,
 * name and pass count, plus a collect-all button. The id, name and pass list are saved into a
 * Bundle by buildScreenState and read back in renderScreen. renderScreen also fills the header,
 * creates the list adapter and routes row clicks to the listener the activity sets.
 * collectAllPasses collects every listed pass in a background task, empties the list and
 * refreshes. showHintIfNeeded, buildNumberOfWifipassesToCollect and setCollectAllButton keep the
 * footer hint, the count text and the button in step with the list size.
 */
package com.drabeza.wp.ui.passlist.friends.friend;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.widget.ProfilePictureView;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.ui.passdetail.PassCollectorHelper;
import com.drabeza.wp.ui.passlist.PassListAdapter;
import com.drabeza.wp.ui.passlist.PassListType;
import com.drabeza.wp.ui.passlist.PassbookCommonFragment;
import com.drabeza.wp.ui.tools.ToastControl;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

public class FriendFragment extends PassbookCommonFragment {

    private final ActionBarFriend actionBarFriend = new ActionBarFriend();
    private final FriendHolder viewHolder = new FriendHolder();
    /**
     * Empty rather than null until the constructor sets them or renderScreen restores them.
     */
    private String fbId = "";
    private String fbName = "";

    /**
     * Used by the system when it recreates the fragment; fbId and fbName come back from the screen state.
     */
    public FriendFragment() {
    }


    /**
     * Used when the activity first creates the fragment; buildScreenState later saves both values.
     */
    public FriendFragment(String friendFbId, String friendFbName) {
        this.fbId = friendFbId;
        this.fbName = friendFbName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // The views are looked up here and kept in the holder, so renderScreen and the hint
        // methods rely on this having run first.
        View view = inflateFragmentList(inflater);

        // inserindo infos do amigo do fb
        viewHolder.setFbInfoLayout((FrameLayout) view.findViewById(R.id.friend_fb_info_layout));
        viewHolder.setFbPicture((ProfilePictureView) view.findViewById(R.id.friend_fb_picture));
        viewHolder.setFbName((TextView) view.findViewById(R.id.friend_fb_name));
        viewHolder.setFbNumberOfWifiPassesToCollect((TextView) view.findViewById(R.id.friend_fb_number_of_wifipasses_to_collect));

        viewHolder.setCollectAllButtonLayout((FrameLayout) view.findViewById(R.id.friend_fb_collect_all_button_layout));
        viewHolder.setCollectAllButton((Button) view.findViewById(R.id.friend_fb_collect_all_button));

        // hint footer image
        getPassbookCommonHolder().getFooterListHintImage().setImageDrawable(getResources().getDrawable(R.drawable.hint_passbook));
        getPassbookCommonHolder().getFooterListHintText().setText(getResources().getString(R.string.footer_hint_friend));

        return view;

    }

    public ActionBarFriend getActionBarFriend() {
        return actionBarFriend;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateScreen(false);
    }

    @Override
    protected Bundle buildScreenState() {

        // gerando estado da tela. Será utilizada para salvar a instância do fragment
        Bundle screen = new Bundle();
        // Copied into an ArrayList, which is Serializable, so the list can go into the Bundle
        // whatever list type infoList holds.
        screen.putSerializable("infoList", new ArrayList<VisualPass>(this.infoList));
        screen.putString("friend_fb_id", fbId);
        screen.putString("friend_fb_name", fbName);

        return screen;

    }

    @Override
    protected void renderScreen(Bundle currentScreen) {

        // recuperar informacao da lista de VisualPass
        if (currentScreen != null) {
            if (currentScreen.getSerializable("infoList") != null) {
                // Unchecked cast; buildScreenState wrote this value as an ArrayList of VisualPass.
                setInfoList((List<VisualPass>) currentScreen.getSerializable("infoList"));
            }
            // Each value is overwritten only when present, so constructor values survive a Bundle
            // that lacks them.
            if (currentScreen.getString("friend_fb_id") != null) {
                fbId = currentScreen.getString("friend_fb_id");
            }
            if (currentScreen.getString("friend_fb_name") != null) {
                fbName = currentScreen.getString("friend_fb_name");
            }
        }

        viewHolder.getFbInfoLayout().setVisibility(View.VISIBLE);
        // The picture view loads by Facebook id, so fbId must be settled before this line.
        viewHolder.getFbPicture().setProfileId(fbId);
        viewHolder.getFbName().setText(fbName);
        viewHolder.getFbNumberOfWifiPassesToCollect().setText(buildNumberOfWifipassesToCollect());
        setCollectAllButton();

        // logando evento
        FlurryManager.logEvent(FlurryManager.Event.FRIEND_PAGE_VIEW);

        // criando adapter
        listAdapter = new PassListAdapter(FriendFragment.this, PassListType.FRIEND);

        // definindo adapter e clique nos itens da lista
        getPassbookCommonHolder().getPassbookList().setAdapter(listAdapter);
        getPassbookCommonHolder().getPassbookList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                List<VisualPass> infoList = getInfoList();
                // Guards against a position past the end of the pass list, such as a row that is
                // not a pass; those clicks are logged instead.
                if (infoList != null && position < infoList.size()) {

                    // Passes a null scan result because the list has none to offer.
                    getPassClickListener().onPassClick(getInfoList().get(position), null);

                } else {
                    LogWifiPass.wtf(this, String.format("Error in access index %d of friend's passes", position), new Throwable("Error in access index %d of friend's passes"));
                }

            }
        });

        // mostra (ou esconde) o hint de coletar os passes
        showHintIfNeeded();

    }

    /**
     * Coleta todos os passes do amigo em segundo plano.
     */
    public void collectAllPasses() {

        final SherlockFragmentActivity activity = getSherlockActivity();

        FlurryManager.logEvent(FlurryManager.Event.TRY_TO_COLLECT_ALL);

        // se realmente possuir informações na lista e a activity a ser utilizada foi recuperada
        if (activity != null && getInfoList() != null && getInfoList().size() > 0) {

            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.pass_friend_pass_collecting_all));

            final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    progressDialog.show();
                }

                @Override
                protected Void doInBackground(Void... params) {

                    List<VisualPass> infoListLocal = getInfoList();

                    // coletando o passes
                    for (VisualPass pass : infoListLocal) {
                        // Passes are collected one after another on the background thread, with a
                        // new helper for each pass.
                        new PassCollectorHelper(activity).collectPass(FlurryManager.Action.COLLECT_ALL, pass, false, null);
                    }

                    // After collecting, the list is replaced with an empty one, so later count and
                    // button updates see no passes.
                    infoList = new ArrayList<VisualPass>(10);

                    return null;

                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Back on the UI thread: dismiss the dialog, confirm with a toast, then
                    // refresh the adapter and the screen.
                    progressDialog.dismiss();
                    ToastControl.showToast(activity, activity.getString(R.string.pass_friend_pass_collected_all), Style.INFO, Toast.LENGTH_LONG);
                    getListAdapter().notifyDataSetChanged();
                    updateScreen(true, true, null, null, null);
                }

            };

            asyncTask.execute();

        } else {

            // Reasons are appended one after another; with an activity and an empty list the text
            // becomes "(getInfoList().size() <= 0) ".
            String reason = "";

            if (activity == null) {
                reason += "(activity == null) ";
            }
            if (getInfoList() == null) {
                reason += "(getInfoList() == null) ";
            }
            if (getInfoList() != null && getInfoList().size() <= 0) {
                reason += "(getInfoList().size() <= 0) ";
            }

            FlurryManager.logEvent(FlurryManager.Event.COLLECT_ALL_NOT_EXECUTED, reason);

        }

    }

    @Override
    public void showHintIfNeeded() {

        // Does nothing when detached. The view changes go through runOnUiThread, so they run on
        // the UI thread whichever thread calls this. Both branches refresh the count and the
        // button; only the footer hint's visibility differs.
        final SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            if (needToShowHint()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getPassbookCommonHolder().getFooterListHintLayout().setVisibility(View.VISIBLE);
                        viewHolder.getFbNumberOfWifiPassesToCollect().setText(buildNumberOfWifipassesToCollect());
                        setCollectAllButton();
                    }
                });

            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getPassbookCommonHolder().getFooterListHintLayout().setVisibility(View.GONE);
                        viewHolder.getFbNumberOfWifiPassesToCollect().setText(buildNumberOfWifipassesToCollect());
                        setCollectAllButton();
                    }
                });

            }

        }

    }

    private String buildNumberOfWifipassesToCollect() {

        // Empty when detached. Exactly one pass uses the singular string; any other count, zero
        // included, fills the plural format, so 3 passes gives number_of_wifipasses_to_collect
        // formatted with 3.
        String number = "";

        final SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {

            if (getInfoList().size() == 1) {
                number = activity.getResources().getString(R.string.one_wifipass_to_collect);
            } else {
                number = activity.getResources().getString(R.string.number_of_wifipasses_to_collect, getInfoList().size());
            }

        }

        return number;

    }

    private void setCollectAllButton() {
        // An empty list hides the collect-all button; otherwise it is shown and its click listener
        // is set again on each call.
        if (getInfoList().size() <= 0) {
            viewHolder.getCollectAllButtonLayout().setVisibility(View.GONE);
        } else {
            viewHolder.getCollectAllButtonLayout().setVisibility(View.VISIBLE);
            viewHolder.getCollectAllButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collectAllPasses();
                }
            });
        }
    }

    /*
    VIEW HOLDER
     */

    private static class FriendHolder {

        /**
         * View references filled in onCreateView; each is null before that runs.
         */
        private FrameLayout fbInfoLayout;
        private ProfilePictureView fbPicture;
        private TextView fbName;
        private TextView fbNumberOfWifiPassesToCollect;
        private FrameLayout collectAllButtonLayout;
        private Button collectAllButton;

        public FrameLayout getFbInfoLayout() {
            return fbInfoLayout;
        }

        public void setFbInfoLayout(FrameLayout fbInfoLayout) {
            this.fbInfoLayout = fbInfoLayout;
        }

        public ProfilePictureView getFbPicture() {
            return fbPicture;
        }

        public void setFbPicture(ProfilePictureView fbPicture) {
            this.fbPicture = fbPicture;
        }

        public TextView getFbName() {
            return fbName;
        }

        public void setFbName(TextView fbName) {
            this.fbName = fbName;
        }

        public TextView getFbNumberOfWifiPassesToCollect() {
            return fbNumberOfWifiPassesToCollect;
        }

        public void setFbNumberOfWifiPassesToCollect(TextView fbNumberOfWifiPassesToCollect) {
            this.fbNumberOfWifiPassesToCollect = fbNumberOfWifiPassesToCollect;
        }

        public FrameLayout getCollectAllButtonLayout() {
            return collectAllButtonLayout;
        }

        public void setCollectAllButtonLayout(FrameLayout collectAllButtonLayout) {
            this.collectAllButtonLayout = collectAllButtonLayout;
        }

        public Button getCollectAllButton() {
            return collectAllButton;
        }

        public void setCollectAllButton(Button collectAllButton) {
            this.collectAllButton = collectAllButton;
        }

    }
}
