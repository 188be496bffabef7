/*
 * Holds the layout ids that the nested Builder sets; the fields are package-private so Section can
 * read them directly.
 */
package com.jalsatro.feihuaclient.adapter.section;

/**
 * Section的布局参数：条目布局（必填）和头部布局（可选）。
 */
public class SectionParameters {

    final int itemResourceId;
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static class Builder {
        private final int itemResourceId;
        /**
         * Stays null unless headerResourceId is called, which leaves the section without a header.
         */
        private Integer headerResourceId;

        public Builder(int itemResourceId) {
            this.itemResourceId = itemResourceId;
        }

        /**
         * Boxes the int into the Integer field and returns this for chaining.
         */
        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
