package com.bridatro.guarda.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One nearby place in the address chooser (view type 1).
 */
public class ChooseAddressModel implements MultiItemEntity {
    public String title;
    public String subtitle;
    public double lng;
    public double lat;
    public boolean isSelected;

    @Override
    public int getItemType() {
        return 1;
    }
}
