package com.melnelor.dasc.account.api;

import com.alibaba.fastjson2.JSONObject;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfo;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.List;

/**
 * Stages pushed users and orgs as extended info records and applies them when accepted.
 */
public interface DataPushService {

    String addPushData(CurrentAction currentAction, JSONObject data);

    void delPushData(List<String> guids);

    List<ExtendedInfo> listPushUser();

    List<ExtendedInfo> listPushOrg();

    ExtendedInfo getPushData(String guid);

    void acceptPushData(CurrentAction currentAction, String guid);

    void batchAcceptPushData(CurrentAction currentAction, List<String> guids);
}
