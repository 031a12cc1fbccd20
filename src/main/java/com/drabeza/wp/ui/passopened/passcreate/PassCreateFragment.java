/*
 * Adapts the opened-pass screen for typing a password for a network. onCreateView hides the
 * viewer-only widgets and widens the go button's touch area. updateViewHolder wires that button to
 * store the typed text on the VisualPass and call connect with the ScanResult held here. The
 * ScanResult survives recreation through the screen-state bundle under the key scanResult. An open
 * network is submitted at once, with no password typed.
 */
package com.drabeza.wp.ui.passopened.passcreate;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.drabeza.wp.wifiengine.WifiSecurity;
import com.drabeza.wp.wifiengine.WifiUtilities;
import com.drabeza.wp.R;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.ui.passlist.PassCaches;
import com.drabeza.wp.ui.passopened.PassOpenedFragment;

public class PassCreateFragment extends PassOpenedFragment {

	private ScanResult scanResult;

	/**
	 * The framework uses this constructor when it re-creates the fragment; scanResult then comes
	 * only from the restored screen state.
	 */
	public PassCreateFragment() {
		super();
	}

	public PassCreateFragment(final VisualPass visualPass, final ScanResult scanResult) {
		super(visualPass);
		
		this.scanResult = scanResult;
	}

	/**
	 * 
	 * Método que esconde/modifica alguns elementos da visualização
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater, container, savedInstanceState);

		v.findViewById(R.id.password_shown).setVisibility(View.GONE);
		v.findViewById(R.id.pass_small_image_level_privacy).setVisibility(View.GONE);
		v.findViewById(R.id.pass_detailed_button_bg).setVisibility(View.GONE);
		v.findViewById(R.id.pass_detailed_button).setVisibility(View.GONE);
		
		final View goView = v.findViewById(R.id.pass_create_password_image_view_button);
		final View parent = (View) goView.getParent();
		
		final Rect hitRect = new Rect();
		goView.getHitRect(hitRect);
		// This grows the tappable area by 4 pixels above and below the button, in the parent's
		// coordinates: a hit rect from 10 to 50 becomes 6 to 54.
		hitRect.top -= 4;
		hitRect.bottom += 4;
		parent.setTouchDelegate(new TouchDelegate(hitRect, goView));
		
		// The update methods look up all their widgets through this stored view.
		this.view = v;

		return v;
	}

	@Override
    protected Bundle buildScreenState() {
		Bundle bundle = super.buildScreenState();
		// The entry is added only when present, so renderScreen keeps the current field when the
		// bundle has none.
		if (scanResult != null) {
			bundle.putParcelable("scanResult", scanResult);
		}
	    return bundle;
    }

	@Override
    protected void renderScreen(final Bundle currentState) {
		if (currentState != null && currentState.getParcelable("scanResult") != null) {
			scanResult = currentState.getParcelable("scanResult");
		}
	    // The field is restored before delegating so that it is in place for whatever
	    // super.renderScreen runs next.
	    super.renderScreen(currentState);
    }

	@Override
	protected void updateViewHolder() {
		final SherlockFragmentActivity activity = getSherlockActivity();
		
		if (activity != null) {
			showWifiSignal();
			setButtonEnter();
			// The location field is made non-touchable here, and focus goes to the password field
			// before the base class updates the rest.
			setFieldLocationTouchable(false);
			view.findViewById(R.id.pass_create_password_text).requestFocus();
	
			super.updateViewHolder();
		}
	}
	
	/**
	 * Método responsável por mostrar o sinal da WiFi na tela
	 */
	private void showWifiSignal() {
		final SherlockFragmentActivity activity = getSherlockActivity();
		if (activity != null) {
			final ImageView wifiSignalImageView = (ImageView) view.findViewById(R.id.pass_create_wifi_signal_icon);
			wifiSignalImageView.setImageDrawable(PassCaches.getWifiSignalDrawable(visualPass, activity.getResources(), visualPass.isCreated()));
			
			final ImageView wifiSignalTypeImageView = (ImageView) view.findViewById(R.id.pass_create_wifi_signal_type);
			wifiSignalTypeImageView.setImageDrawable(PassCaches.getWifiSignalTypeDrawable(visualPass, activity.getResources()));
		}
	}
	
	@Override
	protected void updateScreenState() {
		final SherlockFragmentActivity activity = getSherlockActivity();
		
		if (activity != null) {
			ConnectivityManager networkManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = networkManager.getActiveNetworkInfo();
	
			final View createLayoutUser = view.findViewById(R.id.pass_create_layout_user);
			// Without an active network the base update is skipped; the user section goes
			// INVISIBLE, keeping its space, and the location address is shown instead.
			if (info != null) {
				super.updateScreenState();
			} else {
				createLayoutUser.setVisibility(View.INVISIBLE);
				showLocationAddress();
			}
			
			if (WifiUtilities.getNetworkSecurity(scanResult) == WifiSecurity.OPEN) {
				final TextView passwordText = (TextView) view.findViewById(R.id.pass_create_password_text);
				passwordText.setHint(activity.getString(R.string.pass_viewer_open_network));
				
				view.findViewById(R.id.pass_create_password_text).setEnabled(false);
				
				// An open network needs no password, so the go button is clicked for the user;
				// this reaches connect only if setButtonEnter has already installed the listener.
				view.findViewById(R.id.pass_create_password_image_view_button).performClick();
			}
		}
	}

	/**
	 * 
	 * Define a ação do botão enter
	 * 
	 */
	private void setButtonEnter() {
		final SherlockFragmentActivity activity = getSherlockActivity();
		
		if (activity != null) {
			final View passwordButton = view.findViewById(R.id.pass_create_password_image_view_button);
			passwordButton.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// The text is read at click time, so the stored password and the one passed to
					// connect are whatever the field holds then, possibly empty.
					visualPass.setPassword(((TextView) view.findViewById(R.id.pass_create_password_text)).getText().toString());
					connect(scanResult, ((TextView) view.findViewById(R.id.pass_create_password_text)).getText().toString());
				}
			});
		}
	}
}
