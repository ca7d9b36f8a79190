package com.bridatro.guarda.model;

/**
 * One launch guide page: its position and the drawable it shows.
 */
public class LaunchImage {
    public int index;
    public int imageRes;

    public LaunchImage(int index, int imageRes) {
        this.index = index;
        this.imageRes = imageRes;
    }
}
