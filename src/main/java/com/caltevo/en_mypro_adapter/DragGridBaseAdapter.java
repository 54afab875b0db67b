/*
 * Contract for a drag-sortable grid adapter: moving an item between positions, and hiding one.
 */
package com.caltevo.en_mypro_adapter;

public interface DragGridBaseAdapter {
    /**
     * 重新排列数据
     */
    public void reorderItems(int oldPosition, int newPosition);
    
    /**
     * 设置某个item隐藏
     */
    public void setHideItem(int hidePosition);
    
}
