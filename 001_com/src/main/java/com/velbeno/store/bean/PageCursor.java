/*
 * Offset-based pager that steps forward by a fixed 48 items and stops at the last index of the
 * total.
 */
package com.velbeno.store.bean;

public class PageCursor {

    private int pageSize = 48;
    private int unused = 0;
    private int offset;
    private int total;
    private String label;

    /**
     * With total 100, offset 0 becomes 48 and returns true; the next call makes it 96, which is
     * not below 99, so offset clamps to 99 and false is returned.
     */
    public boolean advance() {
        offset += pageSize;
        boolean hasMore = offset < total - 1;
        if (!hasMore) {
            offset = total - 1;
        }
        return hasMore;
    }

    public int getOffset() {
        return offset;
    }

    public void resetOffset() {
        offset = 0;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void reset() {
        offset = 0;
        total = 0;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }    

}
