/*
 * Shows a list of Sections as one RecyclerView. A linear scan maps each global position to a
 * section index and a local offset. View types encode both the section index and the header or
 * item kind, so each section can use its own layouts. Binding is handed to the section with the
 * header row removed from the offset. Sections can only be appended, and each append refreshes the
 * whole list.
 */
package com.jalsatro.feihuaclient.adapter.tree;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsatro.feihuaclient.adapter.section.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表的适配器：依次显示每个Section的头部和条目。
 * 条目类型：0为头部，1为条目。
 */
public class ProductTreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * List order is display order, and view type numbers depend on each section's index in this
     * list.
     */
    private final List<Section> sections = new ArrayList<>();

    public void addAdapter(Section section) {
        sections.add(section);
        // Refreshes the whole list rather than notifying only the inserted range.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Sums header and item rows over all sections; with no sections the count is 0.
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    /** position所在的组的下标；offset[0]返回组内位置（有头部时头部为0） */
    private int findSection(int position, int[] offset) {
        // Example: for sections of 4 and 3 rows, position 5 fails 5 < 4, so start becomes 4; then
        // 5 < 7 returns section 1 with offset 1.
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            int total = sections.get(i).getSectionItemsTotal();
            if (position < start + total) {
                offset[0] = position - start;
                return i;
            }
            start += total;
        }
        // Thrown when the position is not below the total row count.
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /** 0为头部（占满一行），1为条目 */
    public int getItemType(int position) {
        int[] offset = new int[1];
        Section section = sections.get(findSection(position, offset));
        // Offset 0 is the header only if the section has one; otherwise every row is an item.
        return section.hasHeader() && offset[0] == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemViewType(int position) {
        // 每组两种类型，各组的布局可以不同
        int[] offset = new int[1];
        int index = findSection(position, offset);
        // Example: section 2's header gets type 4 and its items type 5. onCreateViewHolder divides
        // by 2 to find the section and uses the remainder to pick the kind.
        return index * 2 + getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / 2);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A remainder of 0 marks a header. The header id unboxed here is non-null, because header
        // types are produced only for sections that have a header.
        if (viewType % 2 == TYPE_HEADER) {
            View view = inflater.inflate(section.getHeaderResourceId(), parent, false);
            return section.getHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.getItemResourceId(), parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] offset = new int[1];
        Section section = sections.get(findSection(position, offset));
        if (section.hasHeader()) {
            if (offset[0] == 0) {
                section.onBindHeaderViewHolder(holder);
                return;
            }
            // Removes the header row so items count from 0; with a header, offset 1 becomes item
            // 0.
            offset[0]--;
        }
        section.onBindItemViewHolder(holder, offset[0]);
    }
}
