package com.irfaan008.irbottomnavigation;

/**
 * Stand-in for the bottom bar library's SpaceOnClickListener.
 */
public interface SpaceOnClickListener {
    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
