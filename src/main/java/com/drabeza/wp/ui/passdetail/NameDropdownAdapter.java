/*
 * Backs a filterable name drop-down for PassDetailedFragment. The adapter shows the tips held by
 * its filter. performFiltering, which Filter runs on a worker thread, picks tips from the fragment
 * by a case-insensitive prefix match on their name. publishResults then runs on the main thread,
 * replaces the filter's list and notifies the adapter. Until a filter run completes, the list is
 * empty and the drop-down shows no rows.
 */
package com.drabeza.wp.ui.passdetail;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeza.wp.ui.passopened.passviewer.dropdown.NameDropdownTip;
import com.drabeza.wp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NameDropdownAdapter extends BaseAdapter implements Filterable {

	private PassDetailedFragment parentFragment;
	/**
	 * The filter is created once here and returned by getFilter, so the widget's filtering and
	 * this adapter's count share one tip list.
	 */
	private PassNameDropdownFilter passNameDropdownFilter;
	
	public NameDropdownAdapter(PassDetailedFragment parentFragment){
		this.parentFragment = parentFragment;
		this.passNameDropdownFilter = new PassNameDropdownFilter();
	}
	
	@Override
	public int getCount() {
		return this.passNameDropdownFilter.getTips().size();
	}

	@Override
	public Object getItem(int position) {
		// Items are the tip names, not the tip objects.
		return this.passNameDropdownFilter.getTips().get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PassNameDropdownHolder passViewHolder = null;
		
		View convertViewSaved = convertView; 
		if(convertViewSaved == null){
			convertViewSaved = this.parentFragment
					.getLayoutInflater()
					.inflate(R.layout.pass_detailed_name_dropdown_layout, parent, false);
			
			passViewHolder = new PassNameDropdownHolder();
			
			passViewHolder.setName((TextView) convertViewSaved.findViewById(R.id.pass_detailed_name_dropdown_text));
			passViewHolder.setIcon((ImageView) convertViewSaved.findViewById(R.id.pass_detailed_name_dropdown_icon));
			
			convertViewSaved.setTag(passViewHolder);
		} else {
			passViewHolder = (PassNameDropdownHolder) convertViewSaved.getTag();
		}
		
		// Name and icon are read again by position from the filter's current list.
		passViewHolder.getName().setText(this.passNameDropdownFilter.getTips().get(position).getName());
		Drawable icon = this.passNameDropdownFilter.getTips().get(position).getIcon();
		// With no icon the image and the background are cleared, so a recycled view does not show
		// the previous row's image.
		if(icon == null){
			passViewHolder.getIcon().setImageDrawable(null);
			passViewHolder.getIcon().setBackgroundColor(convertViewSaved.getResources().getColor(R.color.transparent));
		} else {
			passViewHolder.getIcon().setImageDrawable(icon);
		}
			
		
		return convertViewSaved;
	}

	private class PassNameDropdownHolder {
		private TextView name;
		private ImageView icon;
		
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
	}
	
	
	public class PassNameDropdownFilter extends Filter {

		private FilterResults filterResults;
		private List<NameDropdownTip> tips;
		
		public PassNameDropdownFilter(){
			this.filterResults = new FilterResults();
			this.tips = new ArrayList<NameDropdownTip>();
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<NameDropdownTip> filteredData = new ArrayList<NameDropdownTip>();
			
			// An empty String or a null constraint keeps every tip, including tips with no name.
			if("".equals(constraint) || constraint == null){
				for (NameDropdownTip tip : parentFragment.getNameDropdownTips()) {
					filteredData.add(tip);
				}
			} else {
				for (NameDropdownTip tip : parentFragment.getNameDropdownTips()) {
					String name = tip.getName();
					
					// Tips with a null or empty name never match a non-empty constraint.
					if(name == null || "".equals(name)){
						continue;
					}
					
					String nameLow = name.toLowerCase(Locale.getDefault());
					// Both the name and the constraint are lowercased with the default locale, so
					// matching ignores case. For example, "ca" keeps "Cafe" and "CASA" but not
					// "Acai".
					constraint = ((String) constraint).toLowerCase(Locale.getDefault());
					
					if(nameLow.startsWith((String) constraint)){
						filteredData.add(tip);
					}
				}
			}
			
			//Set the filtered values
			FilterResults results = new FilterResults();
			results.values = filteredData;
			// A new FilterResults object is made on every run, so a result stays valid
			// after the next filtering.
			results.count = filteredData.size();
			
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The old tips are cleared first, so a run with count 0 leaves the list empty.
			this.tips.clear();
			if (results.count > 0) {
				for (int i = 0; i < results.count; i++) {
					NameDropdownTip tip = ((List<NameDropdownTip>) results.values).get(i);
					this.tips.add(tip);
				}
			} 
			// This calls the outer adapter's notifyDataSetChanged, so the drop-down redraws from
			// the new tips.
			notifyDataSetChanged();
		}

		public List<NameDropdownTip> getTips() {
			return this.tips;
		}
	}
	
	@Override
	public PassNameDropdownFilter getFilter(){
		return this.passNameDropdownFilter;
	}

}
