/*
 * Static checks that throw a BusinessException carrying the field name and its bounds.
 */
package com.melnelor.dasc.util;

import com.melnelor.bdf.base.common.exception.BusinessException;

public class BeanUtil {

    /**
     * A null value counts as empty.
     */
    public static void checkFieldLength(String fieldName, String value, int min, int max) {
        // Bounds are inclusive: with max 200 a 200-character value passes and 201 fails, and with
        // min 0 null passes.
        int length = value == null ? 0 : value.length();
        if (length < min || length > max) {
            throw new BusinessException("{0}的长度应在{1}到{2}之间", fieldName, min, max);
        }
    }

    /**
     * Same inclusive bounds on the number itself: min 0 and max 13 accept 13 and refuse 14.
     */
    public static void checkFieldLength(String fieldName, Integer value, int min, int max) {
        if (value < min || value > max) {
            throw new BusinessException("{0}的值应在{1}到{2}之间", fieldName, min, max);
        }
    }

    /**
     * The whole value must match the regex.
     */
    public static void checkFieldValue(String fieldName, String value, String regex) {
        if (value == null || !value.matches(regex)) {
            throw new BusinessException("{0}的格式不正确", fieldName);
        }
    }
}
