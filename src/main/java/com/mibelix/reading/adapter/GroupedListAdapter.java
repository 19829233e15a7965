/*
 * Shows country calling codes grouped into sections: each group in the list contributes one header
 * row with its title and one child row per entry, with no footers. Group and child counts come
 * straight from the list given to the constructor, which the adapter keeps by reference.
 */
package com.mibelix.reading.adapter;

import android.content.Context;

import com.mibelix.reading.R;
import com.mibelix.reading.model.CountryChildEntity;
import com.mibelix.reading.model.CountryUseModel;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.List;

public class GroupedListAdapter extends GroupedRecyclerViewAdapter {
    private List<CountryUseModel> mGroups;
    public GroupedListAdapter(Context context, List<CountryUseModel> groups) {
        super(context);
        this.mGroups = groups;
    }
    @Override
    public int getGroupCount() {
        // A null list counts as zero groups, so an adapter built with null shows nothing.
        return mGroups == null ? 0 : mGroups.size();
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group must have a non-null children list.
        return mGroups.get(groupPosition).getChildren().size();
    }
    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }
    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }
    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.item_header_grouplistadapter;
    }
    @Override
    public int getFooterLayout(int viewType) {
        // Returns 0 as no footer layout, matching hasFooter being false for every group.
        return 0;
    }
    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_child_grouplistadapter;
    }
    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        holder.setText(R.id.tv_header_title,mGroups.get(groupPosition).getHeader());
    }
    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        CountryChildEntity entity=mGroups.get(groupPosition).getChildren().get(childPosition);
        // Each child reads "name +code", e.g. name "Canada" with code "1" gives "Canada +1".
        holder.setText(R.id.tv_countrycodeinfo,entity.getName()+" +"+entity.getCode());
    }

}
