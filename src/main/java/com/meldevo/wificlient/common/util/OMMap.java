/*
 * Multimap that keeps a list of values for each key in a HashMap. put creates a key's list on
 * first use, and the two-argument remove deletes the key once its list becomes empty.
 */
package com.meldevo.wificlient.common.util;

import java.util.ArrayList;
import java.util.HashMap;

public class OMMap<K, V> {

	HashMap<K, ArrayList<V>> mMap = new HashMap<K, ArrayList<V>>();

	public void clear() {
		mMap.clear();
	}

	/**
	 * Return true if this map contains a mapping for the key.
	 */
	public boolean containsKey(K key) {
		return mMap.containsKey(key);
	}

	/** Return the number of keys with values. */
	public int size() {
		return mMap.size();
	}


	public void put(K key, V value) {
		ArrayList<V> valueList = mMap.get(key);
		if (valueList == null) {
			valueList = new ArrayList<V>();
			mMap.put(key, valueList);
		} 
		// Duplicates are kept: putting the same value twice adds two entries.
		valueList.add(value);
	}

	/**
	 * Returns the live list, so changes to it change the map; returns null for an unknown key.
	 */
	public ArrayList<V> get(K key) {
		return mMap.get(key);
	}
	
	public ArrayList<V> remove(K key) {
		return mMap.remove(key);
	}
	
	/**
	 * Removes one occurrence of value and returns how many values remain for the key, or 0 if the
	 * key was absent. For example, [a, b] with a removed returns 1.
	 */
	public int remove(K key,V value){
		int remain=0;
		ArrayList<V> valueList = mMap.get(key);
		if(valueList!=null){
			valueList.remove(value);
			remain=valueList.size();
			if(remain==0){
				mMap.remove(key);
			}
		}
		return remain;
	}

}
