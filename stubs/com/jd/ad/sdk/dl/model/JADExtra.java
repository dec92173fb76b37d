package com.jd.ad.sdk.dl.model;

/**
 * Stand-in for the JD ad SDK (cannot be had): the price of a loaded ad.
 */
public class JADExtra {

    private final int price;

    public JADExtra(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }
}
