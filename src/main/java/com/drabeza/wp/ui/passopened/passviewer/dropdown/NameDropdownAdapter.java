/*
 * Adapts the helper's venue tips to an AutoCompleteTextView dropdown. Filtering copies matching
 * tips from FoursquareSpotHelper.getNameDropdownTips into a new result list on the filter's worker
 * thread. publishResults then copies that result into the filter's own tips list, which getCount,
 * getItem and getView all read. Rows show each tip's name and icon, and are recycled through a
 * holder stored in the view tag.
 */
package com.drabeza.wp.ui.passopened.passviewer.dropdown;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeza.wp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NameDropdownAdapter extends BaseAdapter implements Filterable {

    private final FoursquareSpotHelper foursquareSpotHelper;

    private PassNameDropdownFilter filter;

    public NameDropdownAdapter(FoursquareSpotHelper foursquareSpotHelper) {
        this.foursquareSpotHelper = foursquareSpotHelper;
        this.filter = new PassNameDropdownFilter();
    }

    @Override
    public int getCount() {
        return filter.getTips().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the name string. The default Filter.convertResultToString turns it into the text
        // placed in the field when a row is chosen.
        return filter.getTips().get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the filtered list changes.
        return position;
    }

    /* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cV = convertView;
        PassNameDropdownHolder view;

        // A new row is inflated only when nothing is recycled. The holder in the tag spares later
        // findViewById calls.
        if (cV == null) {
            cV = foursquareSpotHelper.getLayoutInflater().inflate(R.layout.pass_detailed_name_dropdown_layout, parent, false);
            view = new PassNameDropdownHolder();
            view.setName((TextView) cV.findViewById(R.id.pass_detailed_name_dropdown_text));
            view.setIcon((ImageView) cV.findViewById(R.id.pass_detailed_name_dropdown_icon));

            cV.setTag(view);
        } else {
            view = (PassNameDropdownHolder) cV.getTag();
        }

        view.getName().setText(filter.getTips().get(position).getName());

        Drawable icon = filter.getTips().get(position).getIcon();
        // A recycled row has its previous drawable cleared here, and the background made transparent.
        if (icon == null) {
            view.getIcon().setImageDrawable(null);
            view.getIcon().setBackgroundColor(Color.TRANSPARENT);
        } else {
            view.getIcon().setImageDrawable(icon);
        }

        return cV;
    }

    @Override
    public PassNameDropdownFilter getFilter() {
        return filter;
    }

    /**
     * Caches a row's text and icon views for reuse.
     */
    private class PassNameDropdownHolder {
        private TextView name;
        private ImageView icon;

        /**
         * @return the name
         */
        public TextView getName() {
            return name;
        }

        /**
         * @param name the name to set
         */
        public void setName(TextView name) {
            this.name = name;
        }

        /**
         * @return the icon
         */
        public ImageView getIcon() {
            return icon;
        }

        /**
         * @param icon the icon to set
         */
        public void setIcon(ImageView icon) {
            this.icon = icon;
        }

    }

    /**
     * Matches tips whose name starts with the typed text, ignoring case.
     */
    public class PassNameDropdownFilter extends Filter {

        /**
         * A new FilterResults is created on each call, so values still being read back in
         * publishResults are not overwritten by the next filtering.
         */
        private FilterResults filterResults = new FilterResults();
        /**
         * The published list behind every adapter read. It is changed only in publishResults.
         */
        private List<NameDropdownTip> tips = new ArrayList<NameDropdownTip>(30);

        /* (non-Javadoc)
	     * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
	     */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<NameDropdownTip> tmpConstraintComplete = new ArrayList<NameDropdownTip>(30);

            // A null or empty constraint returns every tip. Tips with a null or empty name are
            // skipped only when a constraint is given.
            if (!"".equals(constraint) && constraint != null) {

                for (NameDropdownTip tip : foursquareSpotHelper.getNameDropdownTips()) {
                	String name = tip.getName();
                	
                    if (name != null && !"".equals(name)) {
                        // Both sides use the default locale, so "caf" matches "Café Central",
                        // since "café central" starts with "caf".
                        name = name.toLowerCase(Locale.getDefault());
                        String cstr = constraint.toString().toLowerCase(Locale.getDefault());

                        if (name.startsWith(cstr)) {
                            tmpConstraintComplete.add(tip);
                        }
                    }
                }
            } else {
                for (NameDropdownTip tip : foursquareSpotHelper.getNameDropdownTips()) {
                    tmpConstraintComplete.add(tip);
                }
            }

            filterResults = new FilterResults();
            filterResults.values = tmpConstraintComplete;
            filterResults.count = tmpConstraintComplete.size();

            return filterResults;
        }

        /* (non-Javadoc)
         * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Reset the filtered list
            filter.getTips().clear();

            // Copies results.count entries in order, after the list was cleared, so no stale rows
            // remain.
            if (results.count > 0) {
                for (int i = 0; i < results.count; i++) {
                    NameDropdownTip tip = ((List<NameDropdownTip>) results.values).get(i);

                    filter.getTips().add(tip);
                }
            }

            // Notifies the dropdown only after the list is complete, so it redraws with the new
            // rows.
            notifyDataSetChanged();
        }

        /**
         * @return the tips
         */
        public List<NameDropdownTip> getTips() {
            return tips;
        }
    }

}
