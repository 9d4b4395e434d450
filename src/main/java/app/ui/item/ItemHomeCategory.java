package app.ui.item;

/**
 * A category listed in the home data. The home screen shows none of their fields, so none are
 * kept.
 */
public class ItemHomeCategory {
}
