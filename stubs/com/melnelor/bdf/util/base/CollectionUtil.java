// Stand-in for the maker's base framework (com.melnelor.bdf), which no registry serves.
package com.melnelor.bdf.util.base;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;

public class CollectionUtil {

    public static boolean isNotEmpty(Collection<?> collection) {
        return CollectionUtils.isNotEmpty(collection);
    }
}
