// Stand-in for the maker's base framework (com.melnelor.bdf), which no registry serves.
package com.melnelor.bdf.base.common.exception;

import org.apache.commons.lang3.StringUtils;

public class BusinessException extends RuntimeException {

    /**
     * Fills "{0}", "{1}"... by index; where an index has no placeholder, the argument fills the
     * next "{}".
     */
    public BusinessException(String pattern, Object... args) {
        super(format(pattern, args));
    }

    private static String format(String pattern, Object... args) {
        String message = pattern;
        for (int i = 0; i < args.length; i++) {
            String placeholder = "{" + i + "}";
            String value = String.valueOf(args[i]);
            message = message.contains(placeholder) ? message.replace(placeholder, value)
                    : StringUtils.replaceOnce(message, "{}", value);
        }
        return message;
    }
}
