/*
 * A single test used to pick list items, such as which comments to remove.
 */
package com.elnovik.utilities;

public interface Predicate<T> {
    boolean apply(T t);
}
