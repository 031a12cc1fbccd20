/*
 * Feeds the community-type spinner of PassDetailedFragment. Count, items and labels are read from
 * the fragment's community-type list on every call, and icons come from PassCaches by position.
 * The closed view styles itself by the fragment's state: while CREATING it uses gray text, the
 * ghost icon and dark gray lines, and otherwise white text, the normal icon and white lines.
 * Drop-down rows always use a white background and the ghost icon. Each inflated view keeps a view
 * holder in its tag, so recycled views skip the child lookups.
 */
package com.drabeza.wp.ui.passdetail;

import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.drabeza.wp.R;
import com.drabeza.wp.ui.passlist.PassCaches;

public class CommunityTypeAdapter implements SpinnerAdapter {

	/**
	 * The fragment is the source of the list, the inflater, the activity and the state. The
	 * adapter holds no data of its own.
	 */
	private PassDetailedFragment parentFragment;
	
	public CommunityTypeAdapter(PassDetailedFragment parentFragment){
		this.parentFragment = parentFragment;
	}
	
	
	/**
	 * Observers are ignored, so changes to the fragment's list send no notification. The spinner
	 * sees them only when it next asks for the count or a view.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {}

	@Override
	public int getCount() {
		return this.parentFragment.getCommunityTypes().size();
	}

	@Override
	public Object getItem(int position) {
		return this.parentFragment.getCommunityTypes().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, and with hasStableIds false the spinner does not rely on
		// ids across changes.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PassCommunityTypeViewHolder passViewHolder = null;
		View convertViewSaved = convertView; 
		// A fresh view is inflated with the parent for its layout params but is not attached to
		// it. Its holder records the four child views.
		if(convertViewSaved == null){
			convertViewSaved = this.parentFragment
					.getLayoutInflater()
					.inflate(R.layout.pass_detailed_spinner_closed_layout, parent, false);
			
			passViewHolder = new PassCommunityTypeViewHolder();
			
			passViewHolder.setName( (TextView) convertViewSaved.findViewById(R.id.pass_detailed_community_type_text_closed));
			passViewHolder.setIcon( (ImageView) convertViewSaved.findViewById(R.id.pass_detailed_community_type_icon_closed) );
			passViewHolder.setBottomLine((ImageView) convertViewSaved.findViewById(R.id.pass_detailed_community_type_bottom_line));
			passViewHolder.setRightLine((ImageView) convertViewSaved.findViewById(R.id.pass_detailed_community_type_right_line));
			
			convertViewSaved.setTag(passViewHolder);
		} else {
			// A recycled view already carries its holder in its tag.
			passViewHolder = (PassCommunityTypeViewHolder) convertViewSaved.getTag();
		}
		
		SherlockFragmentActivity activity = this.parentFragment.getSherlockActivity();
		// With no activity, the view is returned without new text or colors, so a recycled view
		// keeps its old content.
		if (activity != null) {
			Resources r = this.parentFragment.getLayoutInflater().getContext().getResources();
		  	
			passViewHolder.getName().setText(this.parentFragment.getCommunityTypes().get(position));
			
			// The three state checks each set one part: the text color, the icon, then both lines.
			// For example, state CREATING gives text_gray, the ghost icon and dark_gray lines.
			if(this.parentFragment.getState() == PassDetailedFragment.State.CREATING){
				passViewHolder.getName().setTextColor(activity.getResources().getColor(R.color.text_gray));
			} else {
				passViewHolder.getName().setTextColor(activity.getResources().getColor(R.color.white));
			}
			
			if(this.parentFragment.getState() == PassDetailedFragment.State.CREATING){
				passViewHolder.getIcon().setImageDrawable(PassCaches.getPassDetailedCommunityTypeIconGhostDrawable(position, r));
			} else {
				passViewHolder.getIcon().setImageDrawable(PassCaches.getPassDetailedCommunityTypeIconDrawable(position, r));
			}
			if(this.parentFragment.getState() == PassDetailedFragment.State.CREATING){
				passViewHolder.getBottomLine().setBackgroundColor(activity.getResources().getColor(R.color.dark_gray));
				passViewHolder.getRightLine().setBackgroundColor(activity.getResources().getColor(R.color.dark_gray));
			} else {
				passViewHolder.getBottomLine().setBackgroundColor(activity.getResources().getColor(R.color.white));
				passViewHolder.getRightLine().setBackgroundColor(activity.getResources().getColor(R.color.white));
			}
		}
		return convertViewSaved;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// One view type, as a Spinner requires; isEmpty is always false, whatever the list holds.
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		PassCommunityTypeViewHolder passViewHolder = null;
		View convertViewSaved = convertView; 
		if(convertViewSaved == null){
			convertViewSaved = this.parentFragment.getLayoutInflater().inflate(R.layout.pass_detailed_spinner_opened_layout, parent, false);
			passViewHolder = new PassCommunityTypeViewHolder();
			// This holder sets the layout but no lines, while the closed view's holder has the
			// lines but no layout. Each holder is read only by the method that created it.
			passViewHolder.setLayout((FrameLayout) convertViewSaved.findViewById(R.id.pass_detailed_community_type_layout_opened));
			passViewHolder.setName((TextView) convertViewSaved.findViewById(R.id.pass_detailed_community_type_text_opened));
			passViewHolder.setIcon((ImageView) convertViewSaved.findViewById(R.id.pass_detailed_community_type_icon_opened));
			convertViewSaved.setTag(passViewHolder);
		} else {
			passViewHolder = (PassCommunityTypeViewHolder) convertViewSaved.getTag();
		}
		
		SherlockFragmentActivity activity = parentFragment.getSherlockActivity();
		if(activity != null){
			Resources res = this.parentFragment.getLayoutInflater().getContext().getResources();
			// The background, text and ghost icon here do not depend on the fragment's state.
			passViewHolder.getLayout().setBackgroundColor(res.getColor(R.color.white));
			passViewHolder.getName().setText(this.parentFragment.getCommunityTypes().get(position));
			passViewHolder.getIcon().setImageDrawable(PassCaches.getPassDetailedCommunityTypeIconGhostDrawable(position, res));
		}
		return convertViewSaved;
	}
	
	/**
	 * Caches the child views of one spinner view. Fields that are never set stay null.
	 */
	private class PassCommunityTypeViewHolder {
		private FrameLayout layout;
		private TextView name;
		private ImageView icon;
		private ImageView bottomLine;
		private ImageView rightLine;
		
		public FrameLayout getLayout() {
			return layout;
		}
		
		public void setLayout(FrameLayout layout) {
			this.layout = layout;
		}
		
		public TextView getName() {
			return name;
		}
		
		public void setName(TextView name) {
			this.name = name;
		}
		public ImageView getIcon() {
			return icon;
		}
		public void setIcon(ImageView icon) {
			this.icon = icon;
		}
		public ImageView getBottomLine() {
			return bottomLine;
		}
		public void setBottomLine(ImageView bottomLine) {
			this.bottomLine = bottomLine;
		}
		public ImageView getRightLine() {
			return rightLine;
		}
		public void setRightLine(ImageView rightLine) {
			this.rightLine = rightLine;
		}
	}

}
