/*
 * Maps one flat RecyclerView position range onto three sections. getItemViewType finds the section
 * of a position from the three counts, and onCreateViewHolder sends that view type to the matching
 * create hook. onBindViewHolder recomputes the section, casts the holder to that section's type
 * and passes a section-relative index. All three counts are read on every call, so they must agree
 * with what the adapter last reported to the RecyclerView.
 */
package com.wellarix.epubreader.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter whose rows are header rows, then content rows, then footer rows.
 * Subclasses create and bind each section's rows with positions counted from the start of that
 * section.
 */
public abstract class HeaderFooterRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values are also the viewType that subclasses receive in their create hooks.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CONTENT = 1;
    private static final int VIEW_TYPE_FOOTER = 2;

    public HeaderFooterRecyclerViewAdapter() {
    }

    @Override
    public int getItemCount() {
        return getHeaderItemCount() + getContentItemCount() + getFooterItemCount();
    }

    /**
     * Example with 2 headers and 5 content rows: positions 0-1 are headers, 2-6 content and 7
     * onward footers.
     */
    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderItemCount();
        if (position < headerCount) {
            return VIEW_TYPE_HEADER;
        }
        if (position < headerCount + getContentItemCount()) {
            return VIEW_TYPE_CONTENT;
        }
        return VIEW_TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return onCreateHeaderItemViewHolder(parent, viewType);
        }
        if (viewType == VIEW_TYPE_CONTENT) {
            return onCreateContentItemViewHolder(parent, viewType);
        }
        return onCreateFooterItemViewHolder(parent, viewType);
    }

    /**
     * The casts hold only because getItemViewType and onCreateViewHolder use the same boundaries,
     * so a header position is always bound with the H holder created for it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headerCount = getHeaderItemCount();
        int contentCount = getContentItemCount();
        if (position < headerCount) {
            onBindHeaderItemViewHolder((H) holder, position);
        } else if (position < headerCount + contentCount) {
            // With 2 headers, adapter position 4 binds content row 2.
            onBindContentItemViewHolder((VH) holder, position - headerCount);
        } else {
            onBindFooterItemViewHolder((F) holder, position - headerCount - contentCount);
        }
    }

    /**
     * Redraws the footer row at the given position within the footer section.
     */
    public void notifyFooterItemChanged(int position) {
        // With 2 headers and 5 content rows, footer 0 maps to adapter position 7.
        notifyItemChanged(getHeaderItemCount() + getContentItemCount() + position);
    }

    protected abstract int getHeaderItemCount();

    protected abstract int getContentItemCount();

    protected abstract int getFooterItemCount();

    protected abstract H onCreateHeaderItemViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateContentItemViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateFooterItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderItemViewHolder(H holder, int position);

    protected abstract void onBindContentItemViewHolder(VH holder, int position);

    protected abstract void onBindFooterItemViewHolder(F holder, int position);
}
