// Stand-in for the sectioned RecyclerView adapter library (not served by the package
// registries): a flat adapter whose positions run, per section, header, items, then an optional
// footer.
package com.truizlop.sectionedrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);

    /**
     * Finds what stands at a flat position: {type, section, position inside the section}.
     */
    private int[] locate(int flatPosition) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int items = getItemCountForSection(section);
            if (flatPosition == start) {
                return new int[]{TYPE_SECTION_HEADER, section, -1};
            }
            if (flatPosition <= start + items) {
                return new int[]{TYPE_ITEM, section, flatPosition - start - 1};
            }
            int end = start + items + 1;
            if (hasFooterInSection(section)) {
                if (flatPosition == end) {
                    return new int[]{TYPE_SECTION_FOOTER, section, -1};
                }
                end++;
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("No item at position " + flatPosition);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += 1 + getItemCountForSection(section) + (hasFooterInSection(section) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[0];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        if (place[0] == TYPE_SECTION_HEADER) {
            onBindSectionHeaderViewHolder((H) holder, place[1]);
        } else if (place[0] == TYPE_SECTION_FOOTER) {
            onBindSectionFooterViewHolder((F) holder, place[1]);
        } else {
            onBindItemViewHolder((VH) holder, place[1], place[2]);
        }
    }
}
