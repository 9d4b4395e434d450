package com.irfaan008.irbottomnavigation;

/**
 * Stand-in for the bottom bar library's SpaceItem: an item's name and icon.
 */
public class SpaceItem {
    final String name;
    final int icon;

    public SpaceItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
