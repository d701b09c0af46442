/*
 * Flattens groups and their expanded sub items into one list of adapter positions, recomputed on
 * every call by walking the groups in order. data holds the groups and expanded holds a parallel
 * flag for each group. notifyNewData is the only place that replaces data, and it rebuilds
 * expanded to the same size, all false. A group tap flips its flag and rebinds everything, which
 * also refreshes the indexes each click listener captured.
 */
package com.xc.hdscreen.ui.views.secondAryList;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter for a two-level list: groups, each with its sub items shown below it
 * while it is expanded. A tap on a group expands or collapses it (all start collapsed) and is then
 * reported with the new state; a tap on a sub item is reported with both indexes.
 */
public abstract class SecondaryListAdapter<GVH extends RecyclerView.ViewHolder, SVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int GROUP = 0, SUB = 1;
    private List<? extends DataTree<?, ?>> data = new ArrayList<>();
    /**
     * Must be as long as data, because locate and getItemCount index it by group.
     */
    private final List<Boolean> expanded = new ArrayList<>();

    /**
     * One group and its sub items.
     */
    public static class DataTree<K, V> {
        private final K groupItem;
        private final List<V> subItems;

        public DataTree(K groupItem, List<V> subItems) {
            this.groupItem = groupItem;
            this.subItems = subItems;
        }

        public K getGroupItem() {
            return groupItem;
        }

        public List<V> getSubItems() {
            return subItems;
        }
    }

    public void notifyNewData(List<? extends DataTree<?, ?>> data) {
        this.data = data;
        expanded.clear();
        for (int i = 0; i < data.size(); i++) {
            expanded.add(false);
        }
        notifyDataSetChanged();
    }

    public abstract RecyclerView.ViewHolder groupItemViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder subItemViewHolder(ViewGroup parent);

    public abstract void onGroupItemBindViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex);

    public abstract void onSubItemBindViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex, int subItemIndex);

    public abstract void onGroupItemClick(Boolean isExpand, GVH holder, int groupItemIndex);

    public abstract void onSubItemClick(SVH holder, int groupItemIndex, int subItemIndex);

    /**
     * @return {group index, sub item index or -1 for the group row itself}
     */
    private int[] locate(int position) {
        for (int g = 0; g < data.size(); g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            position--;
            // A collapsed group contributes no positions beyond its own row.
            int subs = expanded.get(g) ? data.get(g).getSubItems().size() : 0;
            if (position < subs) {
                return new int[]{g, position};
            }
            position -= subs;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = data.size();
        for (int g = 0; g < data.size(); g++) {
            count += expanded.get(g) ? data.get(g).getSubItems().size() : 0;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? GROUP : SUB;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == GROUP ? groupItemViewHolder(parent) : subItemViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final int[] at = locate(position);
        if (at[1] < 0) {
            onGroupItemBindViewHolder(holder, at[0]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean open = !expanded.get(at[0]);
                    expanded.set(at[0], open);
                    // Rebinds every row because expanding shifts all positions after the group;
                    // the flag is set first, so getItemCount sees the new state.
                    notifyDataSetChanged();
                    // The casts hold only when groupItemViewHolder and subItemViewHolder return
                    // GVH and SVH instances.
                    onGroupItemClick(open, (GVH) holder, at[0]);
                }
            });
        } else {
            onSubItemBindViewHolder(holder, at[0], at[1]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSubItemClick((SVH) holder, at[0], at[1]);
                }
            });
        }
    }
}
