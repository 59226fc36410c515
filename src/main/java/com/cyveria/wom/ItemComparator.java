/*
 * Sorts Items by ascending order value, so lower numbers come first; equal values compare as
 * equal.
 */
package com.cyveria.wom;

import java.util.Comparator;

/** The campaign's networks first, in the campaign's order, then the other apps. */
final class ItemComparator implements Comparator<Items> {
    @Override
    public int compare(Items first, Items second) {
        return Integer.compare(first.order, second.order);
    }
}
