package com.bridatro.guarda.model;

/**
 * One row of the friend chooser: a friend and whether it is ticked.
 */
public class ChooseFriendModel {
    public String cid;
    public String nickname;
    public String phone;
    public String headicon;
    public boolean isSelected;
}
