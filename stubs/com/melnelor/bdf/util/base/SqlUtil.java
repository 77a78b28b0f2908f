// Stand-in for the maker's base framework (com.melnelor.bdf), which no registry serves.
package com.melnelor.bdf.util.base;

public class SqlUtil {

    /**
     * Escapes the LIKE wildcards of user input with the default escape character "\".
     */
    public static String escapeParam(String param) {
        return param == null ? null : param.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }
}
