/*
 * Drives Facebook login: a UiLifecycleHelper and a status callback send Facebook session changes
 * to onSessionStateChange. On an open session it clears stored passes of a previous ANDROID-type
 * user, logs Flurry events and moves to activityToGoTo; on a failed close it shows a toast. The
 * custom login button records whether the user meant login or logout before clicking the Facebook
 * LoginButton, so the callback can log the matching outcome. Skip always goes to HolderActivity.
 * All navigation passes through go(), where alreadyOpened lets only the first call start an
 * activity and finish this one.
 */
package com.drabeza.wp.ui.firstflow;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.SocialType;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.io.sql.DBException;
import com.drabeza.wp.ui.CommonFragment;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.holder.HolderActivity;
import com.drabeza.wp.ui.tools.ToastControl;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment do login do facebook
 */
public class FacebookLoginFragment extends CommonFragment {

    /**
     * Created in onCreate with the host activity and the status callback; each lifecycle method
     * forwards to it so the Facebook SDK can track the session and login results.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Destination after a successful login; defaults to HolderActivity and is replaced through
     * setActivityToGoTo by the host activity.
     */
    private Class activityToGoTo = HolderActivity.class;

    /**
     * The first compareAndSet(false, true) in go() wins, so if both the session callback and the
     * onResume replay report an open session, only one activity is started.
     */
    private final AtomicBoolean alreadyOpened = new AtomicBoolean();

    /**
     * The same instance is given to uiHelper and is added to and removed from the active session
     * in onStart/onStop, so removeCallback matches what was added.
     */
    private final Session.StatusCallback facebookStatusCallback = new SessionStatusCallback();

    private final FacebookLoginHolder viewHolder = new FacebookLoginHolder();

    /**
     * Set on a custom-button click and cleared by compareAndSet in onSessionStateChange, so each
     * click yields at most one success or failure event.
     */
    private AtomicBoolean fbLoginButtonClicked = new AtomicBoolean(false);
    private AtomicBoolean fbLogoutButtonClicked = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets this fragment instance navigate once.
        alreadyOpened.set(false);

        // Creating facebook component
        uiHelper = new UiLifecycleHelper(getSherlockActivity(), facebookStatusCallback);
        uiHelper.onCreate(savedInstanceState);

        getSherlockActivity().getSupportActionBar().setTitle(R.string.facebook_login_title);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An already opened or closed session is replayed on resume; the ArithmeticException
        // marker makes a closed session skip the failure branch and only log
        // FB_SESSION_NOT_CHECKED, while an open one navigates.
        final Session session = Session.getActiveSession();
        if (session != null &&
                (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), new ArithmeticException("hack"));
        }
        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are only stored here; listeners and permissions are set later in updateViewHolder.
        View v = inflater.inflate(R.layout.facebook_login_fragment, container, false);

        viewHolder.setIntroductionText((TextView) v.findViewById(R.id.fb_introduction_text));
        viewHolder.setLoginButton((LoginButton) v.findViewById(R.id.fb_invite_button));
        viewHolder.setOurLoginButton((Button) v.findViewById(R.id.fb_our_login_button));
        viewHolder.setSkipButtonText((TextView) v.findViewById(R.id.fb_skip_button_text));
        viewHolder.setSkipButton((Button) v.findViewById(R.id.fb_skip_button));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateScreen(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        final Session session = Session.getActiveSession();
        if (session != null) {
            // Registered while started and removed in onStop, so the fragment reacts to session
            // changes only between those two calls.
            session.addCallback(facebookStatusCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Facebook SDK complete the login flow started by the
        // LoginButton.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        final Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(facebookStatusCallback);
        }
        super.onStop();
    }

    @Override
    protected Bundle buildScreenState() {
        // No screen state is kept, so the bundle is empty.
        Bundle screenState = new Bundle();
        return screenState;
    }

    @Override
    protected void renderScreen(Bundle currentScreen) {
        updateViewHolder();
    }

    /**
     * Does nothing when detached. Closed with a real exception or null: toast, error log,
     * FB_SESSION_CLOSED, then FB_LOGIN_FAILED or FB_LOGOUT_SUCCESS from the click flags. Opened:
     * possible data clearing, events and navigation. Any other state only logs
     * FB_SESSION_NOT_CHECKED.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        SherlockFragmentActivity activity = getSherlockActivity();
        if(activity != null) {
            if (state.isClosed() && !(exception instanceof ArithmeticException)) {
                ToastControl.showToast(activity, activity.getString(R.string.facebook_login_failed), Style.INFO, 0);
                LogWifiPass.error(this, exception);

                FlurryManager.logEvent(FlurryManager.Event.FB_SESSION_CLOSED, state.toString());

                // The login flag is checked first; if both flags are set, only login failure is
                // logged and the logout flag stays set for a later close.
                if(fbLoginButtonClicked.compareAndSet(true, false)) {
                    FlurryManager.logEvent(FlurryManager.Event.FB_LOGIN_FAILED, state.toString());
                } else if(fbLogoutButtonClicked.compareAndSet(true, false)) {
                    FlurryManager.logEvent(FlurryManager.Event.FB_LOGOUT_SUCCESS, state.toString());
                }

            } else if (state.isOpened()) {
                // Limpando dados do usuário anterior
                if (WifiPass.getInstance().getLocalData() != null
                        && WifiPass.getInstance().getLocalData().getLoggedUser() != null
                        && WifiPass.getInstance().getLocalData().getLoggedUser().id != null) {
                    SocialType type = WifiPass.getInstance().getLocalData().getLoggedUser().id.type;
                    if (type != null && type.equals(SocialType.ANDROID)) {
                        try {
                            WifiPass.getInstance().getLocalData().getPasses().clearAll();
                        } catch (DBException e) {
                            LogWifiPass.error(this, String.format("FacebookLoginFragment - clearAll() - %s", e), e);
                        }
                    }
                }

                // Se abriu foi por que logou
                FlurryManager.logEvent(FlurryManager.Event.FB_SESSION_OPENED, state.toString());

                if(fbLoginButtonClicked.compareAndSet(true, false)) {
                    FlurryManager.logEvent(FlurryManager.Event.FB_LOGIN_SUCCESS, state.toString());
                }

                // go() drops this call if navigation already happened.
                go(activity, activityToGoTo);

            } else {
                FlurryManager.logEvent(FlurryManager.Event.FB_SESSION_NOT_CHECKED, state.toString());
            }
        }
    }

    /**
     * Wires the views only while attached; the LoginButton gets this fragment so its result
     * returns through onActivityResult, and it asks only for the email permission.
     */
    private void updateViewHolder() {
        SherlockFragmentActivity activity = getSherlockActivity();

        if(activity != null) {
            // Inicializando o botao de "connect" com facebook
            viewHolder.getLoginButton().setFragment(this);
            viewHolder.getLoginButton().setReadPermissions(Arrays.asList("email"));

            // Reads the session state at click time: an open session marks a logout, anything else
            // a login; it then delegates to the Facebook LoginButton.
            viewHolder.getOurLoginButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Session session = Session.getActiveSession();

                    if(session != null && session.isOpened()) {
                        fbLogoutButtonClicked.set(true);
                        FlurryManager.logEvent(FlurryManager.Event.FB_LOGOUT_BUTTON);
                    } else {
                        fbLoginButtonClicked.set(true);
                        FlurryManager.logEvent(FlurryManager.Event.FB_LOGIN_BUTTON);
                    }

                    viewHolder.getLoginButton().performClick();
                }
            });

            // The skip text is a resource string parsed with Html.fromHtml, so its markup renders.
            viewHolder.getSkipButtonText().setText(Html.fromHtml(activity.getResources().getString(R.string.skip_facebook)));

            viewHolder.getSkipButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fetched again because the fragment may be detached when the click arrives.
                    SherlockFragmentActivity activity = getSherlockActivity();
                    if(activity != null) {
                        FlurryManager.logEvent(FlurryManager.Event.FB_SKIP_BUTTON);
                        // Skip ignores activityToGoTo and always opens HolderActivity.
                        go(activity, HolderActivity.class);
                    }
                }
            });
        }
    }

    private void go(SherlockFragmentActivity activity, Class clazz) {
        // Sets the Flurry user ID before leaving, then finishes so Back does not return to this
        // screen.
        if(activity != null && alreadyOpened.compareAndSet(false, true)) {
            FlurryManager.extractAndSetUserId();
            IntentHelper.goToActivity(activity, clazz);
            activity.finish();
        }
    }

    private class SessionStatusCallback implements Session.StatusCallback {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            FacebookLoginFragment.this.onSessionStateChange(session, state, exception);
        }

    }

    private static class FacebookLoginHolder {
        private TextView introductionText;
        private LoginButton loginButton;
        private Button ourLoginButton;
        private Button skipButton;
        private TextView skipButtonText;

        public TextView getIntroductionText() {
            return introductionText;
        }

        public void setIntroductionText(TextView introductionText) {
            this.introductionText = introductionText;
        }

        public LoginButton getLoginButton() {
            return loginButton;
        }

        public void setLoginButton(LoginButton loginButton) {
            this.loginButton = loginButton;
        }

        public Button getOurLoginButton() {
            return ourLoginButton;
        }

        public void setOurLoginButton(Button ourLoginButton) {
            this.ourLoginButton = ourLoginButton;
        }

        public TextView getSkipButtonText() {
            return skipButtonText;
        }

        public void setSkipButtonText(TextView skipButtonText) {
            this.skipButtonText = skipButtonText;
        }

        public Button getSkipButton() {
            return skipButton;
        }

        public void setSkipButton(Button skipButton) {
            this.skipButton = skipButton;
        }
    }

    /**
     * Only stores the class, so it may be called before the views exist.
     */
    public void setActivityToGoTo(Class activity) {
        this.activityToGoTo = activity;
    }

}
