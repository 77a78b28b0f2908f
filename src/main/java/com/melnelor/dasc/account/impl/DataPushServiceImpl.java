/*
 * Stages pushed user and org changes as ExtendedInfo rows and applies them on acceptance.
 * addPushData checks the type and its required member, then stores the whole JSON text under a
 * field name that the list methods filter on. acceptPushData parses a staged row, resolves its
 * realm and routes it: user adds and modifies through UserDmn, org writes and all deletes straight
 * to the repositories, then drops the row.
 */
package com.melnelor.dasc.account.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.EncryptHelper;
import com.melnelor.dasc.account.api.DataPushService;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dasc.account.impl.jpa.OrgRepo;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.account.impl.jpa.UserRepo;
import com.melnelor.dasc.extended.api.ExtendedInfoDmn;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfo;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class DataPushServiceImpl implements DataPushService {
    private static final String PUSH_USER_DATA = "pushUserData";
    private static final String PUSH_ORG_DATA = "pushOrgData";

    @Resource
    ExtendedInfoDmn extendedInfoDmn;
    @Resource
    UserDmn userDmn;
    @Resource
    UserRepo userRepo;
    @Resource
    OrgRepo orgRepo;
    /**
     * Used when the push data has no realmGuid or a blank one; startup fails if the
     * push.default-realm-guid property cannot be resolved.
     */
    @Value("${push.default-realm-guid}")
    String defaultRealmGuid;

    /**
     * Types 11/12/13 add, modify and delete a user, 21/22/23 an org. Adds and modifies carry the
     * "user" or "org" object, deletes the "guid".
     */
    @Override
    public String addPushData(CurrentAction currentAction, JSONObject data) {
        // A missing type reads as 0 and falls to the default branch.
        int type = data.getIntValue("type");
        String requiredField = switch (type) {
            case 11, 12 -> "user";
            case 21, 22 -> "org";
            case 13, 23 -> "guid";
            default -> throw new BusinessException("不支持的推送数据类型：{0}", data.get("type"));
        };
        // An absent member or a blank string is refused, e.g. type 12 without "user" or type 23
        // with a guid of "".
        if (StringUtils.isBlank(data.getString(requiredField))) {
            throw new BusinessException("类型为{0}的推送数据缺少{1}", type, requiredField);
        }
        ExtendedInfo extendedInfo = new ExtendedInfo();
        // Types 11 to 13 are below 20 and file as user data, 21 to 23 as org data.
        extendedInfo.setFieldName(type < 20 ? PUSH_USER_DATA : PUSH_ORG_DATA);
        extendedInfo.setClobValue(data.toJSONString());
        // A new row gets its guid in ExtendedInfo's prePersist, so the returned guid names the
        // staged record.
        return this.extendedInfoDmn.save(extendedInfo).getGuid();
    }

    @Override
    public void delPushData(List<String> guids) {
        this.extendedInfoDmn.deleteByGuids(guids);
    }

    @Override
    public List<ExtendedInfo> listPushUser() {
        return this.extendedInfoDmn.listByFieldName(PUSH_USER_DATA);
    }

    @Override
    public List<ExtendedInfo> listPushOrg() {
        return this.extendedInfoDmn.listByFieldName(PUSH_ORG_DATA);
    }

    @Override
    public ExtendedInfo getPushData(String guid) {
        return this.extendedInfoDmn.loadByGuid(guid);
    }

    /**
     * Users go through UserDmn, so that they are validated and their events published. The
     * record is deleted once applied.
     */
    @Override
    public void acceptPushData(CurrentAction currentAction, String guid) {
        JSONObject data = JSON.parseObject(getPushData(guid).getClobValue());
        // toEntity writes this over any other realmGuid, so a stored user in realm r1 that is
        // modified by a push without realmGuid moves to the default realm.
        String realmGuid = StringUtils.defaultIfBlank(data.getString("realmGuid"), this.defaultRealmGuid);
        JSONObject user = data.getJSONObject("user");
        JSONObject org = data.getJSONObject("org");
        switch (data.getIntValue("type")) {
            case 11:
                this.userDmn.add(toEntity(null, encryptPwd(user), realmGuid, UserEntity.class));
                break;
            case 12:
                // An unknown guid throws in loadStored before anything is written.
                Object storedUser = loadStored(this.userRepo.getByGuid(user.getString("guid")), user);
                this.userDmn.modify(toEntity(storedUser, encryptPwd(user), realmGuid, UserEntity.class));
                break;
            case 13:
                this.userRepo.deleteByGuid(data.getString("guid"));
                break;
            case 21:
                this.orgRepo.save(toEntity(null, org, realmGuid, OrgEntity.class));
                break;
            case 22:
                Object storedOrg = loadStored(this.orgRepo.getByGuid(org.getString("guid")), org);
                this.orgRepo.save(toEntity(storedOrg, org, realmGuid, OrgEntity.class));
                break;
            case 23:
                this.orgRepo.deleteByGuid(data.getString("guid"));
        }
        // Not reached when a case throws, so a failed record stays staged and can be accepted
        // again.
        this.extendedInfoDmn.deleteByGuids(Collections.singletonList(guid));
    }

    @Override
    public void batchAcceptPushData(CurrentAction currentAction, List<String> guids) {
        // Accepts in list order; the first guid that throws ends the loop, leaving it and the
        // later ones staged.
        guids.forEach(guid -> acceptPushData(currentAction, guid));
    }

    private Object loadStored(Object stored, JSONObject pushed) {
        if (stored == null) {
            throw new BusinessException("推送数据要修改的对象[{0}]不存在", pushed.getString("guid"));
        }
        return stored;
    }

    /**
     * The pushed fields laid over the stored ones, so that the fields a push leaves out keep
     * their values.
     */
    private <T> T toEntity(Object stored, JSONObject pushed, String realmGuid, Class<T> entityClass) {
        // E.g. stored {userName: A, email: e} overlaid with pushed {userName: B} gives {userName:
        // B, email: e}; an add starts from an empty object.
        JSONObject values = stored == null ? new JSONObject() : (JSONObject) JSON.toJSON(stored);
        values.putAll(pushed);
        values.put("realmGuid", realmGuid);
        return values.toJavaObject(entityClass);
    }

    private JSONObject encryptPwd(JSONObject user) {
        // Changes the pushed JSON in place, and only where a password is present; on a modify, an
        // absent password keeps the stored value through toEntity.
        for (String field : new String[]{"loginPwd", "signPwd"}) {
            if (user.get(field) != null) {
                user.put(field, EncryptHelper.encrypt(user.getString(field)));
            }
        }
        return user;
    }
}
