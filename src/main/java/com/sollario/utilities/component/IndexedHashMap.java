package com.sollario.utilities.component;

import java.util.LinkedHashMap;

/**
 * A HashMap that keeps its keys in insertion order, so iterating it follows the order the feed
 * gave them (the products of a feed, the analytics keys of a config).
 */
public class IndexedHashMap<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;
}
