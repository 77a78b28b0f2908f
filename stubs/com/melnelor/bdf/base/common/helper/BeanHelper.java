// Stand-in for the maker's base framework (com.melnelor.bdf), which no registry serves.
package com.melnelor.bdf.base.common.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.BeanUtils;

public class BeanHelper {

    public static Object copyProperties(Object source, Class targetClass) {
        Object target = BeanUtils.instantiateClass(targetClass);
        BeanUtils.copyProperties(source, target);
        return target;
    }

    /**
     * Copies each source into a new target, leaving out the ignored properties. Every target is
     * new, so ignoreNull has no value to keep and only stays for the callers' signature.
     */
    public static List convertList(Collection sources, Class targetClass, boolean ignoreNull, String[] ignoreProperties) {
        List targets = new ArrayList();
        for (Object source : sources) {
            Object target = BeanUtils.instantiateClass(targetClass);
            BeanUtils.copyProperties(source, target, ignoreProperties);
            targets.add(target);
        }
        return targets;
    }
}
