/*
 * Binds a list of VisualPass items to list rows in one of four layouts, chosen by the PassListType
 * given at construction. getView inflates a row only when none is recycled and stores a
 * PassViewHolder as the row's tag. extractingInfo then resets the holder's layouts and fills them:
 * a creator or separator item gets its own helper, and any other item is drawn by the list type's
 * branch. Button listeners read infoList and scanResultList when clicked and hand the pass, plus
 * any matching scan result, to the fragment's PassClickListener. updateList and setScanResultList
 * swap the data; binds and clicks made afterwards read the new data.
 */
package com.drabeza.wp.ui.passlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.loopj.android.image.SmartImageView;
import com.drabeza.wp.wifiengine.WifiUtilities;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.WifiConnectionState;
import com.drabeza.wp.data.bean.common.WifiSecurity;
import com.drabeza.wp.data.bean.ui.FriendInfoInList;
import com.drabeza.wp.data.bean.ui.PassCreator;
import com.drabeza.wp.data.bean.ui.PassSeparator;
import com.drabeza.wp.data.bean.ui.VisualPass;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Populates the list view
 */
public class PassListAdapter extends BaseAdapter {

	/**
	 * Items in display order. Row positions index into this list, and position-based button
	 * listeners read it again when clicked, so after updateList they see the new list.
	 */
	private List<VisualPass> infoList;
	private PassbookCommonFragment parentFragment;
	/**
	 * Latest Wi-Fi scan results. It stays null until setScanResultList is called. While it is
	 * null, the create and connect buttons find no scan result and never call the click listener.
	 */
	private List<ScanResult> scanResultList;
	/**
	 * Fixed at construction. It picks both the layout that inflateLayout inflates and the branch
	 * that extractingInfo uses to fill it.
	 */
	private PassListType passbookType;

	/**
	 * The starting item list is whatever the fragment's getInfoList returns at construction; later
	 * replacements go through updateList.
	 */
	public PassListAdapter(PassbookCommonFragment newParentFragment,
			PassListType type) {
		parentFragment = newParentFragment;
		infoList = parentFragment.getInfoList();
		passbookType = type;
	}

	public List<ScanResult> getScanResultList() {
		return scanResultList;
	}

	public void setScanResultList(List<ScanResult> scanResultList) {
		this.scanResultList = scanResultList;
	}

	public int getCount() {
		return infoList.size();
	}

	public VisualPass getItem(int index) {
		return infoList.get(index);
	}

	/**
	 * The position doubles as the id, so ids do not stay with an item across updateList.
	 */
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Returning false makes the ListView ask isEnabled for each row, which is how separator rows
	 * become unclickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Separators are the only disabled rows; creators, friends and passes all accept clicks.
		if (infoList.get(position) instanceof PassSeparator) {
			return false;
		} else {
			return true;
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A row is inflated only when no recycled view is offered. The adapter uses one list type
		// and the default single view type, so a recycled row already carries a holder for the
		// right layout.
		if (view == null) {
			view = inflateLayout(parent);
		}

		// A recycled view may have been hidden for an unknown item
		view.setVisibility(View.VISIBLE);
		// Binding runs for new and recycled rows alike, so it must overwrite every view state a
		// previous item may have left behind.
		extractingInfo(position, view);

		return view;
	}

	/**
	 * Prepares a view with the layout of the current list type
	 */
	private View inflateLayout(ViewGroup parent) {
		View view = null;
		// Each branch fills only the holder fields its layout has and leaves the rest null. This
		// is why resetLayouts and the helpers check some fields for null.
		PassViewHolder holder = new PassViewHolder();

		// PassBook Layout
		if (passbookType == PassListType.PASSBOOK) {
			// The PASSBOOK row holds four parts: a creator layout, a separator, a scan-style pass
			// row used for in-range passes, and a simpler "All" row with an icon used for
			// out-of-range passes.
			view = parentFragment.getLayoutInflater().inflate(
					R.layout.pass_small_all_layout, parent, false);

			// Creator Layout
			holder.setPassCreatorLayout((FrameLayout) view
					.findViewById(R.id.pass_small_creator_layout));
			holder.setPassCreatorName((TextView) view
					.findViewById(R.id.pass_small_creator_pass_name));
			holder.setPassCreatorSSID((TextView) view
					.findViewById(R.id.pass_small_creator_ssid));
			holder.setPassCreatorSmallBgMid((ImageView) view
					.findViewById(R.id.pass_small_creator_bg_mid));

			holder.setSeparatorText((TextView) view
					.findViewById(R.id.pass_small_scan_separator_text));
			holder.setSeparatorLayout((FrameLayout) view
					.findViewById(R.id.pass_small_scan_separator_layout));
			holder.setPassLayout((FrameLayout) view
					.findViewById(R.id.pass_small_scan_layout));
			holder.setPassName((TextView) view
					.findViewById(R.id.pass_small_scan_pass_name));
			holder.setSsid((TextView) view
					.findViewById(R.id.pass_small_scan_ssid));
			holder.setWifiSignal((ImageView) view
					.findViewById(R.id.pass_small_scan_wifi_signal));
			holder.setWifiSignalType((ImageView) view
					.findViewById(R.id.pass_small_scan_wifi_signal_type));
			holder.setSmallBgLeft((ImageView) view
					.findViewById(R.id.pass_small_scan_bg_left));
			holder.setSmallBgMid((ImageView) view
					.findViewById(R.id.pass_small_scan_bg_mid));
			holder.setSmallBgRight((ImageView) view
					.findViewById(R.id.pass_small_scan_bg_right));
			holder.setButton((Button) view
					.findViewById(R.id.pass_small_scan_button));
			holder.setButtonText((TextView) view
					.findViewById(R.id.pass_small_scan_button_text));

			holder.setPassLayoutAll((FrameLayout) view
					.findViewById(R.id.pass_small_all_layout));
			holder.setPassNameAll((TextView) view
					.findViewById(R.id.pass_small_all_pass_name));
			holder.setSsidAll((TextView) view
					.findViewById(R.id.pass_small_all_ssid));
			holder.setSmallBgLeftAll((ImageView) view
					.findViewById(R.id.pass_small_all_bg_left));
			holder.setSmallBgMidAll((ImageView) view
					.findViewById(R.id.pass_small_all_bg_mid));
			holder.setSmallBgRightAll((ImageView) view
					.findViewById(R.id.pass_small_all_bg_right));
			holder.setPassIconAll((SmartImageView) view
					.findViewById(R.id.pass_small_all_pass_icon));
		}
		// WifiScan Layout
		else if (passbookType == PassListType.WIFI_SCAN) {
			// The WIFI_SCAN row has only the separator and the scan-style pass row, so the creator
			// and "All" fields stay null.
			view = parentFragment.getLayoutInflater().inflate(
					R.layout.pass_small_scan_layout, parent, false);

			holder.setSeparatorLayout((FrameLayout) view
					.findViewById(R.id.pass_small_scan_separator_layout));
			holder.setPassLayout((FrameLayout) view
					.findViewById(R.id.pass_small_scan_layout));
			holder.setSeparatorText((TextView) view
					.findViewById(R.id.pass_small_scan_separator_text));
			holder.setPassName((TextView) view
					.findViewById(R.id.pass_small_scan_pass_name));
			holder.setSsid((TextView) view
					.findViewById(R.id.pass_small_scan_ssid));
			holder.setWifiSignal((ImageView) view
					.findViewById(R.id.pass_small_scan_wifi_signal));
			holder.setWifiSignalType((ImageView) view
					.findViewById(R.id.pass_small_scan_wifi_signal_type));
			holder.setSmallBgLeft((ImageView) view
					.findViewById(R.id.pass_small_scan_bg_left));
			holder.setSmallBgMid((ImageView) view
					.findViewById(R.id.pass_small_scan_bg_mid));
			holder.setSmallBgRight((ImageView) view
					.findViewById(R.id.pass_small_scan_bg_right));
			holder.setButton((Button) view
					.findViewById(R.id.pass_small_scan_button));
			holder.setButtonText((TextView) view
					.findViewById(R.id.pass_small_scan_button_text));
		}
		// Friends Layout
		else if (passbookType == PassListType.FRIENDS) {
			// The FRIENDS row has a separator and a friend part: profile picture or avatar, name,
			// and a badge counting passes to collect.
			view = parentFragment.getLayoutInflater().inflate(
					R.layout.friend_list_layout, parent, false);

			holder.setSeparatorLayout((FrameLayout) view
					.findViewById(R.id.friend_list_separator_layout));
			holder.setSeparatorText((TextView) view
					.findViewById(R.id.friend_list_separator_text));

			holder.setFriendLayout((FrameLayout) view
					.findViewById(R.id.friend_list_friend_layout));
			holder.setFbPicture((ProfilePictureView) view
					.findViewById(R.id.friend_list_fb_picture));
			holder.setAvatar((ImageView) view
					.findViewById(R.id.friend_list_avatar));
			holder.setFbname((TextView) view
					.findViewById(R.id.friend_list_fb_name));

			holder.setPassesToCollectLayout((FrameLayout) view
					.findViewById(R.id.friend_list_passes_to_collect_layout));
			holder.setPassesToCollectText((TextView) view
					.findViewById(R.id.friend_list_passes_to_collect_number));
		}
		// Friend Layout
		else if (passbookType == PassListType.FRIEND) {
			// The FRIEND row has no separator lookup, so separatorLayout stays null. The pass row
			// carries an owner name, an icon and a button, with no signal images.
			view = parentFragment.getLayoutInflater().inflate(
					R.layout.pass_small_friend_layout, parent, false);

			holder.setPassLayout((FrameLayout) view
					.findViewById(R.id.pass_small_friends_layout));
			holder.setPassName((TextView) view
					.findViewById(R.id.pass_small_friends_pass_name));
			holder.setOwnerName((TextView) view
					.findViewById(R.id.pass_small_friends_owner_name));
			holder.setPassIcon((SmartImageView) view
					.findViewById(R.id.pass_small_friends_pass_icon));
			holder.setSmallBgLeft((ImageView) view
					.findViewById(R.id.pass_small_friends_bg_left));
			holder.setSmallBgMid((ImageView) view
					.findViewById(R.id.pass_small_friends_bg_mid));
			holder.setSmallBgRight((ImageView) view
					.findViewById(R.id.pass_small_friends_bg_right));
			holder.setButton((Button) view
					.findViewById(R.id.pass_small_friends_button));
			holder.setButtonText((TextView) view
					.findViewById(R.id.pass_small_friends_button_text));
		} else {
			view = parent;
		}

		// Set the holder as a tag on the View
		view.setTag(holder);

		return view;
	}

	/**
	 * Extracts the info of the item at a given position and puts it on the views held by the view's holder.
	 */
	private void extractingInfo(int position, View holderTemp) {
		// Getting Resources
		Resources resources = parentFragment.getLayoutInflater().getContext()
				.getResources();

		// Getting the info
		VisualPass visualPass = infoList.get(position);

		// Different visualisation for different type of info
		PassViewHolder holder = (PassViewHolder) holderTemp.getTag();

		// Resetting before changing visibility. Each item must have full reset.
		resetLayouts(holder);

		// The item's class is tested before the list type. A PassCreator or PassSeparator
		// therefore goes to its own helper in any list, and the type branches below only see other
		// items.
		if (visualPass instanceof PassCreator) {
			PassCreator creator = (PassCreator) visualPass;
			showPassCreator(holder, creator, resources);
		}

		else if (visualPass instanceof PassSeparator) {
			String separatorName = ((PassSeparator) visualPass)
					.getSeparatorName();
			showSeparator(holder, separatorName);
		}

		// PassBook
		else if (passbookType == PassListType.PASSBOOK) {
			// For PASSBOOK, an in-range pass uses the white scan-style row with signal images,
			// privacy symbol and action button. An out-of-range pass uses the "All" row with the
			// pass icon and no button.
			String passName = visualPass.getName();
			// An empty name or missing Resources hides the whole row instead of binding it.
			// getView sets the row VISIBLE before each bind, so a recycled row hidden this way
			// shows again for the next item.
			if ("".equals(passName) || resources == null) {
				LogWifiPass
						.warn(this,
								"extractingInfo(Type.PASSBOOK) - PassName UNKNOWN...");
				holderTemp.setVisibility(View.GONE);
			} else {
				// in range
				if (visualPass.isInRange()) {
					// Color
					int color = resources.getColor(R.color.white);
					// Pass Name
					holder.getPassName().setText(passName);
					holder.getPassName().setTextColor(color);
					// SSID or Owner Name
					holder.getSsid().setText(extractSubtitle(visualPass));
					// for long line, otherwise the TextView cannot be used
					holder.getSsid().setSelected(true);
					holder.getSsid().setTextColor(color);
					// BG Left
					holder.getSmallBgLeft()
							.setImageDrawable(
									PassCaches.getPassSmallBgsLeftDrawable(
											visualPass, resources));
					// BG Mid
					holder.getSmallBgMid()
							.setImageDrawable(
									PassCaches.getPassSmallBgsMidDrawable(
											visualPass, resources));
					// BG Right
					holder.getSmallBgRight()
							.setImageDrawable(
									PassCaches
											.getPassSmallBgsRightSmallDrawable(
													visualPass, resources));
					// Wifi Signal Strength
					holder.getWifiSignal().setImageDrawable(
							PassCaches.getWifiSignalDrawable(visualPass,
									resources, visualPass.isCreated()));
					// Wifi Signal Type
					holder.getWifiSignalType().setImageDrawable(
							PassCaches.getWifiSignalTypeDrawable(visualPass,
									resources));

					PassbookCommonFragment parent = parentFragment;
					Context context = parent.getLayoutInflater().getContext();
					// The button shows "connected" or "connect" depending on whether the device is
					// on one of the pass's MACs. Both helpers change the button only for created
					// passes, so a pass that is not created gets the create button instead.
					if (!visualPass.isCreated()) {
						// Enabled explicitly because a recycled row may come from a connected
						// pass, whose button setWifiScanButtonPassBookConnected disables.
						holder.getButton().setEnabled(true);
						setWifiScanButton(position, holder, resources);
					} else if (WifiUtilities.isConnected(context,
							visualPass.getMacs())) {
						setWifiScanButtonPassBookConnected(visualPass, holder);
					} else {
						setWifiScanButtonPassBookConnect(visualPass, holder);
					}
					// Init
					holder.getSeparatorLayout().setVisibility(View.GONE);
					// These two lines repeat what resetLayouts already set for the in-range case.
					holder.getPassLayout().setVisibility(View.VISIBLE);

					// privacy level
					ImageView privacyLevel = (ImageView) holderTemp
							.findViewById(R.id.pass_scan_image_level_privacy);
					// Both privacy images are looked up on the row itself on every bind rather
					// than kept in the holder. In-range rows use the scan-row image and keep the
					// small-row image invisible.
					ImageView privacyLevelOther = (ImageView) holderTemp
							.findViewById(R.id.pass_small_image_level_privacy);

					if (privacyLevel != null) {
						Drawable sharedAsImg = PassCaches
								.getPrivacySymbol(WifiPass.getInstance()
										.getResources(),
										visualPass.getSharedAs());
						// A creator, or a share level with no symbol, leaves both images
						// INVISIBLE, so the row keeps their space. Otherwise only the scan-row
						// image shows the symbol.
						if (visualPass instanceof PassCreator
								|| sharedAsImg == null) {

							privacyLevel.setVisibility(View.INVISIBLE);
							privacyLevelOther.setVisibility(View.INVISIBLE);
						} else {
							privacyLevel.setVisibility(View.VISIBLE);
							privacyLevelOther.setVisibility(View.INVISIBLE);
							privacyLevel.setImageDrawable(sharedAsImg);

						}
					}
				}
				// Not in range
				else {
					// Switches to the "All" row by showing it and hiding the separator, the
					// scan-style row and, where present, the creator layout.
					showSimplePass(holder);

					// Pass Name
					holder.getPassNameAll().setText(passName);
					// SSID or Owner Name
					holder.getSsidAll().setText(extractSubtitle(visualPass));
					// for long line, otherwise the TextView cannot be used
					holder.getSsidAll().setSelected(true);
					// BG Left
					holder.getSmallBgLeftAll()
							.setImageDrawable(
									PassCaches.getPassSmallBgsLeftDrawable(
											visualPass, resources));
					// BG Mid
					holder.getSmallBgMidAll()
							.setImageDrawable(
									PassCaches.getPassSmallBgsMidDrawable(
											visualPass, resources));
					// BG Right
					holder.getSmallBgRightAll()
							.setImageDrawable(
									PassCaches
											.getPassSmallBgsRightSmallDrawable(
													visualPass, resources));

					// The icon URL first goes through PassUtils.convert4SqrUrlToS3Url, and
					// pass_icon_default is passed as the fallback resource for SmartImageView.
					holder.getPassIconAll().setImageUrl(
							PassUtils.convert4SqrUrlToS3Url(visualPass
									.getIconUrl()),
							R.drawable.pass_icon_default);

					// This repeats the in-range privacy logic with the roles swapped: here the
					// small-row image shows the symbol and the scan-row image stays invisible.
					ImageView privacyLevel = (ImageView) holderTemp
							.findViewById(R.id.pass_small_image_level_privacy);
					ImageView privacyLevelOther = (ImageView) holderTemp
							.findViewById(R.id.pass_scan_image_level_privacy);
					if (privacyLevel != null) {
						Drawable sharedAsImg = PassCaches
								.getPrivacySymbol(WifiPass.getInstance()
										.getResources(),
										visualPass.getSharedAs());
						if (visualPass instanceof PassCreator
								|| sharedAsImg == null) {

							privacyLevel.setVisibility(View.INVISIBLE);
							privacyLevelOther.setVisibility(View.INVISIBLE);
						} else {
							privacyLevel.setVisibility(View.VISIBLE);
							privacyLevelOther.setVisibility(View.INVISIBLE);
							privacyLevel.setImageDrawable(sharedAsImg);

						}
					}
				}
			}
		}

		// WIFI_SCAN
		else if (passbookType == PassListType.WIFI_SCAN) {
			String passName = visualPass.getName();
			// Same hiding rule as PASSBOOK: a row with an empty name, or with no Resources, is
			// logged and set GONE.
			if ("".equals(passName) || resources == null) {
				LogWifiPass
						.warn(this,
								"extractingInfo(Type.WIFI_SCAN) - PassName UNKNOWN...");
				holderTemp.setVisibility(View.GONE);
			} else {
				// Color
				int color = resources.getColor(R.color.text_gray);
				// Pass Name
				holder.getPassName().setText(passName);
				// Every scan row uses grey text. The subtitle's weight and colour are reset just
				// below on each bind, because a recycled row may still carry the bold connected
				// style.
				holder.getPassName().setTextColor(color);
				// SSID or Owner Name
				holder.getSsid().setTypeface(null, Typeface.NORMAL);
				holder.getSsid().setTextColor(color);

				// A connected network shows the connected label in bold with its own colour.
				// Otherwise the label says open only for WifiSecurity.OPEN, and every other
				// security value is labelled secured.
				if (visualPass.getWifiConnectionState() == WifiConnectionState.CONNECTED) {
					// connected
					holder.getSsid().setText(
							WifiPass.getInstance().getString(
									R.string.wifi_connected));
					holder.getSsid().setTypeface(null, Typeface.BOLD);
					holder.getSsid().setTextColor(
							resources
									.getColor(R.color.network_description_connected));

				} else {
					holder.getSsid()
							.setText(
									visualPass.getWifiSecurity() == WifiSecurity.OPEN ? WifiPass
											.getInstance().getString(
													R.string.wifi_open)
											: WifiPass.getInstance().getString(
													R.string.wifi_secured));
				}

				// for long line, otherwise the TextView cannot be used
				holder.getSsid().setSelected(true);
				// BG Left
				holder.getSmallBgLeft().setImageDrawable(
						PassCaches.getPassSmallBgsLeftDrawable(visualPass,
								resources));
				// BG Mid
				holder.getSmallBgMid().setImageDrawable(
						PassCaches.getPassSmallBgsMidDrawable(visualPass,
								resources));
				// BG Right
				holder.getSmallBgRight().setImageDrawable(
						PassCaches.getPassSmallBgsRightSmallDrawable(
								visualPass, resources));
				// Wifi Signal Strength
				holder.getWifiSignal().setImageDrawable(
						PassCaches.getWifiSignalDrawable(visualPass, resources,
								visualPass.isCreated()));
				// Wifi Signal Type
				holder.getWifiSignalType().setImageDrawable(
						PassCaches.getWifiSignalTypeDrawable(visualPass,
								resources));
				// Button
				setWifiScanButton(position, holder, resources);
				// Init
				holder.getSeparatorLayout().setVisibility(View.GONE);
				holder.getPassLayout().setVisibility(View.VISIBLE);
			}
		}

		// FRIENDS
		else if (passbookType == PassListType.FRIENDS) {

			// After the creator and separator checks, any item in a FRIENDS list that is not a
			// FriendInfoInList is logged and its row hidden.
			if (visualPass instanceof FriendInfoInList) {

				FriendInfoInList friend = (FriendInfoInList) visualPass;
				// trimToEmpty turns a null id into "" and strips surrounding spaces before
				// comparing with the wifi_buddy_fbid resource. A match shows the bundled avatar;
				// any other id hides the avatar and loads the profile picture.
				if (StringUtils.trimToEmpty(friend.getFbId()).equals(
						resources.getString(R.string.wifi_buddy_fbid))) {
					holder.getAvatar().setBackgroundResource(
							R.drawable.avatar_wifibuddy);
					holder.getAvatar().setVisibility(View.VISIBLE);
				} else {
					holder.getAvatar().setVisibility(View.GONE);
					holder.getFbPicture().setProfileId(friend.getFbId());
				}

				holder.getFbname().setText(friend.getFbName());

				// The badge appears only when the friend has passes and they are not yet seen.
				// Counts below 100 show as digits, so 42 shows "42", while 150 takes the capped
				// string in the else branch.
				if (friend.getNumberOfWifipasses() > 0
						&& !friend.isPassesAlreadySeen()) {
					holder.getPassesToCollectLayout().setVisibility(
							View.VISIBLE);
					if (friend.getNumberOfWifipasses() < 100) {
						holder.getPassesToCollectText().setText(
								String.valueOf(friend.getNumberOfWifipasses()));
					} else {
						// Capped text for 100 or more passes
						holder.getPassesToCollectText()
								.setText(
										resources
												.getString(R.string.pass_list_adapter_max_number_of_passes_per_friend));
					}
				} else {
					holder.getPassesToCollectLayout().setVisibility(View.GONE);
				}
			} else {
				LogWifiPass
						.warn(this,
								"extractingInfo(Type.FRIENDS) - FriendInfoInList UNKNOWN...");
				holderTemp.setVisibility(View.GONE);

			}

		}

		// FRIEND
		else if (passbookType == PassListType.FRIEND) {
			// FRIEND rows pass true as the extra argument to all three background lookups, unlike
			// the other lists, and show no signal or privacy images.
			String passName = visualPass.getName();
			if ("".equals(passName) || resources == null) {
				LogWifiPass.warn(this,
						"extractingInfo(Type.FRIEND) - PassName UNKNOWN...");
				holderTemp.setVisibility(View.GONE);
			} else {
				// Pass Name
				holder.getPassName().setText(passName);
				// Owner Name
				holder.getOwnerName().setText(extractSubtitle(visualPass));
				// for long line, otherwise the TextView cannot be used
				holder.getOwnerName().setSelected(true);
				// BG Left
				holder.getSmallBgLeft().setImageDrawable(
						PassCaches.getPassSmallBgsLeftDrawable(visualPass,
								resources, true));
				// BG Mid
				holder.getSmallBgMid().setImageDrawable(
						PassCaches.getPassSmallBgsMidDrawable(visualPass,
								resources, true));
				// BG Right
				holder.getSmallBgRight().setImageDrawable(
						PassCaches.getPassSmallBgsRightSmallDrawable(
								visualPass, resources, true));
				// Icon
				holder.getPassIcon().setImageUrl(
						PassUtils.convert4SqrUrlToS3Url(visualPass.getIconUrl()),
						R.drawable.pass_icon_default);
				// Button
				setFriendsButton(position, holder);
			}
		}
	}

	/**
	 * Extracts the subtitle of a VisualPass: the network and owner names, preceded by a star if the logged user owns the pass.
	 */
	private String extractSubtitle(VisualPass visualPass) {
		// Ownership is judged from the first entry of getOriginalPasses only, so that array must
		// hold at least one pass or the index throws.
		boolean ownThisPass = WifiPass
				.getInstance()
				.getUserController()
				.getLoggedUser()
				.ownThisPass(visualPass.getOriginalPasses()[0]);

		// An owned pass gives the star string, a space, then the by text built from the SSID and
		// owner name. A pass the user does not own gives the by text alone, with no leading space.
		return String.format(
				"%s%s%s",

				(ownThisPass ? parentFragment.getString(R.string.star) : ""),
				(ownThisPass ? " " : ""),

				parentFragment.getString(R.string.by,
						visualPass.getNetworkSSID(), visualPass.getOwnerName()));
	}

	/**
	 * Set the view of a PassSeparator
	 */
	private void showSeparator(PassViewHolder holder, String separatorName) {
		// Only the part after the last underscore is shown: "group_Nearby" shows "Nearby", and a
		// name with no underscore shows whole. String.split drops trailing empty parts, so
		// "Nearby_" also shows "Nearby".
		String[] namesList = separatorName.split("_");
		holder.getSeparatorText().setText(
				separatorName.split("_")[namesList.length - 1]);
		holder.getSeparatorLayout().setVisibility(View.VISIBLE);
		holder.getPassLayout().setVisibility(View.GONE);
		// The creator layout exists only in PASSBOOK rows, hence the null check.
		if (holder.getPassCreatorLayout() != null)
			holder.getPassCreatorLayout().setVisibility(View.GONE);
	}

	/**
	 * Set the view of a PassCreator
	 */
	private void showPassCreator(PassViewHolder holder,
			PassCreator passCreator, Resources resources) {
		String ssidCreatorPass = passCreator.getSsid();
		// A null SSID also takes this branch, because "".equals(null) is false. Only an exact
		// empty string falls back to the creator's own title and HTML description.
		if (!"".equals(ssidCreatorPass)) {
			holder.getPassCreatorName().setText(
					resources.getString(R.string.pass_creator_name_connected));
			// The SSID is inserted into a string resource and the result is parsed as HTML, so
			// markup in the resource is rendered.
			holder.getPassCreatorSSID()
					.setText(
							Html.fromHtml(resources.getString(
									R.string.pass_creator_ssid_connected,
									ssidCreatorPass)));
		} else {
			holder.getPassCreatorName().setText(passCreator.getTitle());
			holder.getPassCreatorSSID().setText(
					Html.fromHtml(passCreator.getDescription()));
		}
		// for long line, otherwise the TextView cannot be used
		holder.getPassCreatorSSID().setSelected(true);
		// BG Mid
		holder.getPassCreatorSmallBgMid().setImageDrawable(
				PassCaches.getPassSmallBgsMidDrawable(null, resources));
		// Init
		holder.getSeparatorLayout().setVisibility(View.GONE);
		holder.getPassLayout().setVisibility(View.GONE);
		// After this only the creator layout is visible in the row.
		holder.getPassCreatorLayout().setVisibility(View.VISIBLE);
	}

	private void showSimplePass(PassViewHolder holder) {
		// Makes the "All" row the only visible part. The creator check lets this run on holders
		// built without a creator layout.
		holder.getPassLayoutAll().setVisibility(View.VISIBLE);
		// Init
		holder.getSeparatorLayout().setVisibility(View.GONE);
		holder.getPassLayout().setVisibility(View.GONE);
		if (holder.getPassCreatorLayout() != null)
			holder.getPassCreatorLayout().setVisibility(View.GONE);
	}

	/**
	 * Resets the layouts so that only the pass layout is visible.
	 */
	private void resetLayouts(PassViewHolder holder) {
		// Each field is null-checked because each list type's holder fills a different subset. The
		// type branches then change visibility from this default as they need.
		if (holder.getSeparatorLayout() != null) {
			holder.getSeparatorLayout().setVisibility(View.GONE);
		}
		if (holder.getPassLayout() != null) {
			holder.getPassLayout().setVisibility(View.VISIBLE);
		}
		if (holder.getPassCreatorLayout() != null) {
			holder.getPassCreatorLayout().setVisibility(View.GONE);
		}
		if (holder.getPassLayoutAll() != null) {
			holder.getPassLayoutAll().setVisibility(View.GONE);
		}
	}

	/**
	 * Set the button for adding a (not created) WiFi Pass
	 */
	private void setWifiScanButton(final int position,
			PassViewHolder holderTemp, final Resources resources) {
		// Sets the create label, white text and grey background.
		PassbookCommonFragment parent = parentFragment;
		if (parent != null) {
			Context context = parent.getLayoutInflater().getContext();
			holderTemp.getButtonText().setText(
					context.getString(R.string.pass_button_text_create));
			holderTemp.getButtonText().setTextColor(
					resources.getColor(R.color.white));
			holderTemp.getButtonText().setBackgroundResource(
					R.drawable.button_create_grey);
			// The listener is replaced on every bind, so a recycled button does not keep its
			// former item's action.
			holderTemp.getButton().setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					PassbookCommonFragment parent = parentFragment;
					if (parent != null) {
						// The item is fetched by position when clicked, so after updateList the
						// click acts on whatever item now sits at that position.
						VisualPass visualPass = infoList.get(position);
						ScanResult scanResult = null;
						// A scan result is searched only if scan results exist, the item is
						// non-null and it has at least one MAC. Without a match the listener is
						// not called and the click does nothing.
						if (scanResultList != null 
								&& visualPass != null 
								&& visualPass.getMacs().length > 0) {							

							scanResult = PassUtils.searchScanResult(
									scanResultList, visualPass.getMacs());
						}
						PassClickListener passClickListener = parent
								.getPassClickListener();
						if (scanResult != null && passClickListener != null) {
							passClickListener.onButtonClick(visualPass,
									scanResult);
						}
					}
				}
			});
		}
	}

	/**
	 * Set the button for connecting to a created WiFi Pass
	 */
	private void setWifiScanButtonPassBookConnect(final VisualPass visualPass,
			PassViewHolder holderTemp) {
		PassbookCommonFragment parent = parentFragment;
		if (parent != null) {
			// Nothing changes for a pass that is not created. extractingInfo reaches this method
			// only for created passes that are not connected.
			if (visualPass.isCreated()) {
				String textToConnect = parent.getLayoutInflater().getContext()
						.getString(R.string.pass_button_text_connect);
				// Re-enabled because this button may have been disabled while the row showed a
				// connected pass.
				holderTemp.getButton().setEnabled(true);
				holderTemp.getButtonText().setBackgroundResource(
						R.drawable.button_connect);
				holderTemp.getButtonText().setTextColor(
						parent.getLayoutInflater().getContext().getResources()
								.getColor(R.color.dark_gray));
				// Unlike setWifiScanButton, this listener captures the VisualPass itself rather
				// than the position, so it keeps acting on the pass bound here even after
				// updateList.
				holderTemp.getButton().setOnClickListener(
						new View.OnClickListener() {

							public void onClick(View v) {
								PassbookCommonFragment parent = parentFragment;
								if (parent != null) {
									ScanResult scanResult = null;
									if (scanResultList != null 
										&& visualPass != null
										&& visualPass.getMacs().length > 0) {																			
											
										scanResult = PassUtils
												.searchScanResult(
														scanResultList,
														visualPass.getMacs());
									}
									PassClickListener passClickListener = parent
											.getPassClickListener();
									if (scanResult != null
											&& passClickListener != null) {
										passClickListener.onButtonClick(
												visualPass, scanResult);
									}
								}
							}
						});
				// The label is set last, after the background, text colour and listener.
				holderTemp.getButtonText().setText(textToConnect);
			}
		}
	}

	/**
	 * Set the disabled button of a created WiFi Pass that is already connected
	 */
	private void setWifiScanButtonPassBookConnected(VisualPass visualPass,
			PassViewHolder holderTemp) {
		PassbookCommonFragment parent = parentFragment;
		if (parent != null) {
			if (visualPass.isCreated()) {
				String textToConnected = parent.getLayoutInflater().getContext()
						.getString(R.string.pass_button_text_connected);
				// The button is disabled and no new listener is installed, so the old listener
				// stays but cannot fire. Reuse for a pass that is not created, or not connected,
				// enables it again.
				holderTemp.getButton().setEnabled(false);
				holderTemp.getButtonText().setText(textToConnected);
				holderTemp.getButtonText().setBackgroundResource(
						R.drawable.pass_button);
				holderTemp.getButtonText().setTextColor(
						parent.getLayoutInflater().getContext().getResources()
								.getColor(R.color.white));
			}
		}
	}

	/**
	 * Set the button for adding a friend's WiFi Pass
	 */
	private void setFriendsButton(final int position, PassViewHolder holderTemp) {
		// Only the collect label and the listener change; the FRIEND row's button keeps its layout
		// background and enabled state.
		Context context = parentFragment.getLayoutInflater().getContext();
		holderTemp.getButtonText().setText(
				context.getString(R.string.pass_button_text_collect));
		holderTemp.getButton().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The position is checked against the current list size when clicked, because
				// updateList may have shortened the list since binding. A click past the end is
				// logged instead.
				if (position < infoList.size()) {
					VisualPass visualPass = infoList.get(position);
					// No scan result is looked up for friend passes, so null is passed in its
					// place.
					parentFragment.getPassClickListener().onButtonClick(
							visualPass, null);
				} else {
					LogWifiPass.error(
							PassListAdapter.this,
							String.format(
									"position %d violate index of list size %d",
									position, infoList.size()));
				}

			}
		});
	}

	/**
	 * Replaces the list of passes shown by this adapter.
	 */
	public void updateList(List<VisualPass> infoList) {
		// Only the reference is swapped. This method does not call notifyDataSetChanged, so rows
		// already shown keep their content until they are bound again.
		this.infoList = infoList;

	}

	/**
	 * The holder of views displayed in the list (pass list and friend list)
	 */
	private static class PassViewHolder {

		// General
		private TextView separatorText;
		private ImageView smallBgLeft;
		private ImageView smallBgMid;
		private ImageView smallBgRight;
		private FrameLayout separatorLayout;
		/**
		 * resetLayouts makes passLayout visible by default. The separator, creator and "All"
		 * layouts are the alternatives that replace it for other item kinds.
		 */
		private FrameLayout passLayout;

		// FrameLayout.Creator
		private FrameLayout passCreatorLayout;
		/**
		 * Creator views are looked up only for PASSBOOK rows and are null in every other list
		 * type.
		 */
		private TextView passCreatorName;
		private TextView passCreatorSSID;
		private ImageView passCreatorSmallBgMid;

		// FrameLayout.Only_One_Pass - Special Pass Layout
		private FrameLayout passLayoutAll;
		/**
		 * The "All" views are filled only for PASSBOOK rows, where they draw out-of-range passes.
		 */
		private TextView passNameAll;
		private TextView ssidAll;
		private TextView ownerNameAll;
		private SmartImageView passIconAll;
		private ImageView smallBgLeftAll;
		private ImageView smallBgMidAll;
		private ImageView smallBgRightAll;

		// FrameLayout.PassBook
		private TextView passName;
		/**
		 * Signal and subtitle views belong to the scan-style row used by PASSBOOK and WIFI_SCAN.
		 * button and buttonText are also filled for FRIEND rows.
		 */
		private ImageView wifiSignal;
		private TextView ssid;
		private Button button;
		private TextView buttonText;
		private ImageView wifiSignalType;

		// FrameLayout.Friend
		private TextView ownerName;
		/**
		 * Filled only for FRIEND rows, whose pass row shows an owner name and a remote icon.
		 */
		private SmartImageView passIcon;

		// FrameLayout.Friends
		private FrameLayout friendLayout;
		/**
		 * Filled only for FRIENDS rows. The avatar and profile picture share the row, and the bind
		 * shows one or the other.
		 */
		private ProfilePictureView fbPicture;
		private ImageView avatar;
		private TextView fbname;
		private FrameLayout passesToCollectLayout;
		private TextView passesToCollectText;

		// GETTERS and SETTERS

		public FrameLayout getSeparatorLayout() {
			return separatorLayout;
		}

		public void setSeparatorLayout(FrameLayout separatorLayout) {
			this.separatorLayout = separatorLayout;
		}

		public FrameLayout getPassLayout() {
			return passLayout;
		}

		public void setPassLayout(FrameLayout passLayout) {
			this.passLayout = passLayout;
		}

		public TextView getSeparatorText() {
			return separatorText;
		}

		public void setSeparatorText(TextView separatorText) {
			this.separatorText = separatorText;
		}

		public TextView getPassName() {
			return passName;
		}

		public void setPassName(TextView passName) {
			this.passName = passName;
		}

		public ImageView getWifiSignal() {
			return wifiSignal;
		}

		public void setWifiSignal(ImageView wifiSignal) {
			this.wifiSignal = wifiSignal;
		}

		public ImageView getSmallBgLeft() {
			return smallBgLeft;
		}

		public void setSmallBgLeft(ImageView smallBgLeft) {
			this.smallBgLeft = smallBgLeft;
		}

		public ImageView getSmallBgMid() {
			return smallBgMid;
		}

		public void setSmallBgMid(ImageView smallBgMid) {
			this.smallBgMid = smallBgMid;
		}

		public ImageView getSmallBgRight() {
			return smallBgRight;
		}

		public void setSmallBgRight(ImageView smallBgRight) {
			this.smallBgRight = smallBgRight;
		}

		public TextView getSsid() {
			return ssid;
		}

		public void setSsid(TextView ssid) {
			this.ssid = ssid;
		}

		public TextView getOwnerName() {
			return ownerName;
		}

		public void setOwnerName(TextView ownerName) {
			this.ownerName = ownerName;
		}

		public SmartImageView getPassIcon() {
			return passIcon;
		}

		public void setPassIcon(SmartImageView passIcon) {
			this.passIcon = passIcon;
		}

		public ImageView getWifiSignalType() {
			return wifiSignalType;
		}

		public void setWifiSignalType(ImageView wifiSignalType) {
			this.wifiSignalType = wifiSignalType;
		}

		public Button getButton() {
			return button;
		}

		public void setButton(Button button) {
			this.button = button;
		}

		public TextView getButtonText() {
			return buttonText;
		}

		public void setButtonText(TextView buttonText) {
			this.buttonText = buttonText;
		}

		public FrameLayout getFriendLayout() {
			return friendLayout;
		}

		public void setFriendLayout(FrameLayout friendLayout) {
			this.friendLayout = friendLayout;
		}

		public ProfilePictureView getFbPicture() {
			return fbPicture;
		}

		public void setFbPicture(ProfilePictureView fbPicture) {
			this.fbPicture = fbPicture;
		}

		public ImageView getAvatar() {
			return avatar;
		}

		public void setAvatar(ImageView avatar) {
			this.avatar = avatar;
		}

		public TextView getFbname() {
			return fbname;
		}

		public void setFbname(TextView fbname) {
			this.fbname = fbname;
		}

		public FrameLayout getPassesToCollectLayout() {
			return passesToCollectLayout;
		}

		public void setPassesToCollectLayout(
				FrameLayout passesToCollectLayout) {
			this.passesToCollectLayout = passesToCollectLayout;
		}

		public TextView getPassesToCollectText() {
			return passesToCollectText;
		}

		public void setPassesToCollectText(TextView passesToCollectText) {
			this.passesToCollectText = passesToCollectText;
		}

		/**
		 * Null outside PASSBOOK rows, which is why showSeparator, showSimplePass and resetLayouts
		 * check it before use.
		 */
		public FrameLayout getPassCreatorLayout() {
			return passCreatorLayout;
		}

		public void setPassCreatorLayout(FrameLayout passCreatorLayout) {
			this.passCreatorLayout = passCreatorLayout;
		}

		/**
		 * Null outside PASSBOOK rows; resetLayouts checks it before hiding it.
		 */
		public FrameLayout getPassLayoutAll() {
			return passLayoutAll;
		}

		public void setPassLayoutAll(FrameLayout passLayoutAll) {
			this.passLayoutAll = passLayoutAll;
		}

		public TextView getPassCreatorName() {
			return passCreatorName;
		}

		public void setPassCreatorName(TextView passCreatorName) {
			this.passCreatorName = passCreatorName;
		}

		public TextView getPassCreatorSSID() {
			return passCreatorSSID;
		}

		public void setPassCreatorSSID(TextView passCreatorSSID) {
			this.passCreatorSSID = passCreatorSSID;
		}

		public ImageView getPassCreatorSmallBgMid() {
			return passCreatorSmallBgMid;
		}

		public void setPassCreatorSmallBgMid(ImageView passCreatorSmallBgMid) {
			this.passCreatorSmallBgMid = passCreatorSmallBgMid;
		}

		public TextView getPassNameAll() {
			return passNameAll;
		}

		public void setPassNameAll(TextView passNameAll) {
			this.passNameAll = passNameAll;
		}

		public TextView getSsidAll() {
			return ssidAll;
		}

		public void setSsidAll(TextView ssidAll) {
			this.ssidAll = ssidAll;
		}

		public TextView getOwnerNameAll() {
			return ownerNameAll;
		}

		public void setOwnerNameAll(TextView ownerNameAll) {
			this.ownerNameAll = ownerNameAll;
		}

		public SmartImageView getPassIconAll() {
			return passIconAll;
		}

		public void setPassIconAll(SmartImageView passIconAll) {
			this.passIconAll = passIconAll;
		}

		public ImageView getSmallBgLeftAll() {
			return smallBgLeftAll;
		}

		public void setSmallBgLeftAll(ImageView smallBgLeftAll) {
			this.smallBgLeftAll = smallBgLeftAll;
		}

		public ImageView getSmallBgMidAll() {
			return smallBgMidAll;
		}

		public void setSmallBgMidAll(ImageView smallBgMidAll) {
			this.smallBgMidAll = smallBgMidAll;
		}

		public ImageView getSmallBgRightAll() {
			return smallBgRightAll;
		}

		public void setSmallBgRightAll(ImageView smallBgRightAll) {
			this.smallBgRightAll = smallBgRightAll;
		}

	}
}
