package com.bellarix.UI.ui.widget.wheel.adapter;

import android.content.Context;

/**
 * The items of a WheelView, from an array: each item shows as its toString().
 */
public class ArrayWheelAdapter<T> {

	private final T[] items;

	/**
	 * @param context the wheel's context
	 * @param items the items, shown in this order
	 */
	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/**
	 * The text of an item, or null for an index outside the items.
	 */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount() || items[index] == null) {
			return null;
		}
		return items[index].toString();
	}
}
