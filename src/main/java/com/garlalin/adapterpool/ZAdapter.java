package com.garlalin.adapterpool;

/**
 * Marks an ad network adapter of the pool.
 */
public interface ZAdapter {
}
