/*
 * Describes one group of a sectioned list. Layout ids come from SectionParameters, while
 * subclasses supply the item count, the item holder and the item binding. ProductTreeAdapter reads
 * getSectionItemsTotal to lay out rows, then calls the header or item methods with positions local
 * to the section.
 */
package com.jalsatro.feihuaclient.adapter.section;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分组列表中的一组：可选的头部加若干条目，由ProductTreeAdapter拼接显示。
 */
public abstract class Section {

    private final int itemResourceId;
    /**
     * Null means the section has no header; hasHeader and the row count both depend on this.
     */
    private final Integer headerResourceId;

    public Section(SectionParameters parameters) {
        itemResourceId = parameters.itemResourceId;
        headerResourceId = parameters.headerResourceId;
    }

    public int getItemResourceId() {
        return itemResourceId;
    }

    public Integer getHeaderResourceId() {
        return headerResourceId;
    }

    public boolean hasHeader() {
        return headerResourceId != null;
    }

    /** 本组在列表中占的行数：头部加条目 */
    public int getSectionItemsTotal() {
        // Example: a header plus 3 items gives 4 rows; the same items without a header give 3.
        return (hasHeader() ? 1 : 0) + getContentItemsTotal();
    }

    /** 条目数量 */
    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View itemView);

    /** position为组内条目位置，从0开始 */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * The default holder is a bare anonymous ViewHolder; override it to keep references to header
     * views.
     */
    public RecyclerView.ViewHolder getHeaderViewHolder(View headerView) {
        return new RecyclerView.ViewHolder(headerView) {
        };
    }

    /**
     * Does nothing by default, so a static header layout needs no binding.
     */
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
