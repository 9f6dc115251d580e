/*
 * Exposes a FaqList to an expandable list as one group per FAQ item, whose header shows the item's
 * title and whose single child shows its description. Group and child rows are inflated from
 * help_group and help_item, or a recycled view is reused when one is passed in. Every lookup
 * indexes the FaqList's item array directly by group position, so positions must stay below that
 * array's length.
 */
package com.drabeza.tvexplorer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drabeza.tvexplorer.R;
import com.drabeza.tvexplorer.rest.entity.FaqList;

public class HelpExpandableListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private FaqList faqList;

    public HelpExpandableListAdapter(Context context, FaqList faqList) {
        // The inflater is fetched from the given context once and reused for every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.faqList = faqList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has exactly one child (see
        // getChildrenCount).
        return faqList.getFaqItems()[groupPosition].getDescription();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports the same id 0, so child ids are not distinct across groups.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);
        View v = convertView;
        if (v == null) {
            // With a null root, the layout params declared on help_item's top view are not
            // resolved against the list.
            v = inflater.inflate(R.layout.help_item, null);
        }
        TextView text = v.findViewById(R.id.help_item_name);
        text.setText(childText);
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return faqList.getFaqItems()[groupPosition].getTitle();
    }

    @Override
    public int getGroupCount() {
        // One group per FAQ item; an empty array gives an empty list.
        return faqList.getFaqItems().length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are only positions, so they change if the FAQ array is reordered; hasStableIds
        // returning false matches this.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.help_group, null);
        }
        TextView headerText = convertView.findViewById(R.id.help_group_name);
        headerText.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
