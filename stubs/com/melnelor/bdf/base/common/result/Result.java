// Stand-in for the maker's base framework (com.melnelor.bdf), which no registry serves.
package com.melnelor.bdf.base.common.result;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class Result {
    public static final int SUCCESS = 200;

    private final int code;
    private final Object data;
}
