/*
 * Orders AppItems alphabetically by label using the default-locale Collator, and uses the package
 * name when an item's label is null.
 */
package com.obrinex.easy.app.manager.util;

import com.obrinex.easy.app.manager.model.AppItem;

import java.text.Collator;
import java.util.Comparator;

public class AppComparator implements Comparator {
    Collator collator ;
    int sortOrder;
    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((AppItem) o1, (AppItem) o2);
    }
    public AppComparator(int sortOrder) {
        this.collator = Collator.getInstance();
        this.sortOrder = sortOrder;
    }
    /**
     * An item whose packageName is the literal marker string sorts before the others when
     * sortOrder is positive. With sortOrder 100, a negative collator result for two labels stays
     * negative after scaling, so the order is unchanged; a negative sortOrder reverses it.
     */
    public int compareItems(AppItem a, AppItem b) {
        int result = 0;
        if (a.packageName.equals("APP_PACKAGE_NAME")) {
            result = -1 * sortOrder;
        } else if (b.packageName.equals("APP_PACKAGE_NAME")) {
            result = sortOrder;
        } else {
            String lblA = a.label == null ? a.info.packageName
                    : a.label;
            String lblB = b.label == null ? b.info.packageName
                    : b.label;
            result = collator.compare(lblA, lblB) * sortOrder;
        }
        return result;
    }
}
