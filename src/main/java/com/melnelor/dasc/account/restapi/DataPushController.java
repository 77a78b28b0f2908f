/*
 * Exposes REST endpoints for staging pushed user and organisation change data, then listing,
 * reading, deleting and accepting it. Each handler delegates to DataPushService and wraps the
 * service's result, or an empty result, with the inherited success helper. The class-level
 * @Transactional puts every handler call inside a transaction. Only the single-read endpoint does
 * its own work, rebuilding a user or organisation object from a stored record.
 */
package com.melnelor.dasc.account.restapi;

import com.alibaba.fastjson2.JSONObject;
import com.melnelor.bdf.base.common.result.Result;
import com.melnelor.bdf.framework.core.controller.BaseController;
import com.melnelor.dasc.account.api.DataPushService;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfo;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 暂存推送数据控制层
 */
@Api(tags = "数据推送接口")
@RestController
@Transactional
public class DataPushController extends BaseController {

    /**
     * The single collaborator. Every handler forwards its input here, and only the read endpoint
     * inspects what comes back.
     */
    @Autowired
    private DataPushService dataPushService;

    /**
     * Forwards the raw JSON body and the caller's CurrentAction to the service without validating
     * it here. The service's return value is wrapped as the response data.
     */
    @ApiOperation("暂存推送数据")
    @PostMapping("/datas/pushes/add")
    public String addPushData(CurrentAction currentAction, @ApiParam("待推送的数据，数据格式为：{\n" +
            "     \"type\" : 操作类型，11新增用户、12修改用户、13删除用户、21新增机构、22修改机构、23删除机构\n" +
            "     \"guid\" : \"删除用户或机构时请填写\",\n" +
            "     \"realmGuid\" : \"用户或机构的所属域，若不填写则为默认域\",\n" +
            "     \"user\" : {如果是新增和修改用户请填写参数，具体参考com.dist.dcc.security.api.account.UserDTO中的属性},\n" +
            "     \"org\" : {如果是新增和修改机构请填写参数，具体参考com.dist.dcc.security.api.account.OrgDTO中的属性}\n" +
            "}")
                              @RequestBody JSONObject data) {
        return success(dataPushService.addPushData(currentAction,data));
    }

    /**
     * Deletes the staged records whose identifiers are given in the JSON array body.
     */
    @ApiOperation("删除推送数据")
    @PostMapping("/datas/pushes/del")
    public String delPushData(@ApiParam("一组推送数据标识")
                                  @RequestBody List<String> guids) {
        dataPushService.delPushData(guids);
        return success();
    }

    /**
     * Lists staged user records as returned by the service.
     */
    @ApiOperation(value = "获取待推送用户数据列表", response = Result.class)
    @GetMapping("/datas/pushes/users/list")
    public String listPushUserData() {
        return success(dataPushService.listPushUser());
    }

    /**
     * Lists staged organisation records as returned by the service.
     */
    @ApiOperation(value = "获取待推送机构数据列表", response = Result.class)
    @GetMapping("/datas/pushes/orgs/list")
    public String listPushOrgData() {
        return success(dataPushService.listPushOrg());
    }

    @ApiOperation(value = "查询推送数据", response = Result.class)
    @GetMapping("/datas/pushes/get")
    public String get(@ApiParam("推送数据标识") @RequestParam String guid) {
        ExtendedInfo ex = dataPushService.getPushData(guid);
        // The record's clob text is parsed as JSON. Which part of it is read depends on the field
        // name below.
        JSONObject jsonObject = JSONObject.parseObject(ex.getClobValue());
        String fieldName = ex.getFieldName();
        // For example, a record whose field name is "pushUserData" returns its "user" object as a
        // UserDTO, while "pushOrgData" returns "org" as an OrgDTO. Any other field name gives an
        // empty success result.
        if("pushUserData".equals(fieldName)){
            return success(jsonObject.getObject("user",UserDTO.class));
        }else if("pushOrgData".equals(fieldName)){
            return success(jsonObject.getObject("org",OrgDTO.class));
        }
        return success();
    }

    /**
     * Accepts one staged record, identified by a query parameter.
     */
    @ApiOperation(value = "接受推送数据", response = Result.class)
    @PostMapping("/datas/pushes/accept")
    public String accept(CurrentAction currentAction, @ApiParam("推送数据标识") @RequestParam String guid) {
        dataPushService.acceptPushData(currentAction,guid);
        return success();
    }

    /**
     * Overloads accept by path and body type, taking a JSON list of identifiers and passing it to
     * the service's batch method in one call.
     */
    @ApiOperation(value = "批量接受推送数据", response = Result.class)
    @PostMapping("/datas/pushes/batchAccept")
    public String accept(CurrentAction currentAction, @ApiParam("一组推送数据标识") @RequestBody List<String> guids) {
        dataPushService.batchAcceptPushData(currentAction,guids);
        return success();
    }
}
