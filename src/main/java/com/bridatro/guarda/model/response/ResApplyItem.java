/*
 * Holds one care application from the server and also serves as a list row. Its item type tells
 * the multi-type adapter which layout to use.
 */
package com.bridatro.guarda.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** One of the user's care applications (center/my_apply); itemType 1 is the invite-by-phone row. */
public class ResApplyItem implements MultiItemEntity {
    private long recid;
    private String phone;
    private int state; // 0 pending, 1 agreed
    /**
     * The default value 2 marks an application row, and the no-arg constructor keeps it. The int
     * constructor builds other rows, such as type 1.
     */
    private int itemType = 2;

    public ResApplyItem() {
    }

    public ResApplyItem(int itemType) {
        this.itemType = itemType;
    }

    public long getRecid() { return recid; }
    public void setRecid(long recid) { this.recid = recid; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }

    @Override
    public int getItemType() { return itemType; }
}
