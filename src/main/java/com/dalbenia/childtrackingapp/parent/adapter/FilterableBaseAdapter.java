/*
 * Abstract base for list adapters that narrows getItem to the element type E and requires each
 * subclass to supply a Filter.
 */
package com.dalbenia.childtrackingapp.parent.adapter;

import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

public abstract class FilterableBaseAdapter<E> extends BaseAdapter implements Filterable {

    @Override
    public abstract E getItem(int i);

    @Override
    public abstract Filter getFilter();
}
