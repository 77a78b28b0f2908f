// Stand-in for the maker's base framework (com.melnelor.bdf), which no registry serves.
package com.melnelor.bdf.framework.core.controller;

import com.alibaba.fastjson2.JSON;
import com.melnelor.bdf.base.common.result.Result;

public class BaseController {

    protected String success() {
        return success(null);
    }

    protected String success(Object data) {
        return JSON.toJSONString(new Result(Result.SUCCESS, data));
    }
}
