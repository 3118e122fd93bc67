package com.cyroza.library.swipemenulistview;

import android.widget.BaseAdapter;

/**
 * Base of the adapters whose rows can be swiped open to show a menu.
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {
}
