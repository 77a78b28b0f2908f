package com.melnelor.dasc.util.common;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.ListUtils;

public class CollectionHelper {
    private static final int CHUNK_SIZE = 1000;

    /**
     * Chunks of at most 1000, so that an IN list stays within what databases take. An empty list
     * gives one empty chunk, so that a caller still runs its query once.
     */
    public static <T> List<List<T>> separate(List<T> list) {
        if (list.isEmpty()) {
            return Collections.singletonList(list);
        }
        return ListUtils.partition(list, CHUNK_SIZE);
    }
}
