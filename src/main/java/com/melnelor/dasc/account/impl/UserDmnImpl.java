/*
 * Manages user accounts: it validates, saves and looks up users, changes their state and builds
 * search queries and client metadata. Every write goes through save, which validates the user,
 * stores it through the user cache and then publishes the account event that matches the
 * operation. State changes such as depart, hang or transfer set the numeric state and then
 * delegate to save with their own event type, while edits to fields like passwords or lock flags
 * go through modify. Reads use the cache, the Spring Data repository or GenericDao with HQL that
 * genSearchCondition builds with positional parameters. The JSON metadata methods supply value
 * lists and validation rules for client forms.
 */
package com.melnelor.dasc.account.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.helper.EncryptHelper;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.springboot.sql.WhereClauseMetadata;
import com.melnelor.bdf.util.base.ArrayUtil;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.bdf.util.base.SqlUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.RealtimeStrategySvc;
import com.melnelor.dasc.account.api.SyncUserSvc;
import com.melnelor.dasc.account.api.UserCache;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.account.impl.jpa.UserRepo;
import com.melnelor.dasc.dictionary.impl.jpa.DictionaryEntity;
import com.melnelor.dasc.extended.api.ExtendedInfoDmn;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dasc.util.DictionaryUtil;
import com.melnelor.dasc.util.common.CollectionHelper;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserAddedEvent;
import com.melnelor.dcc.security.api.account.UserChangedEvent;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.account.UserDepartedEvent;
import com.melnelor.dcc.security.api.account.UserHangedEvent;
import com.melnelor.dcc.security.api.account.UserRetiredEvent;
import com.melnelor.dcc.security.api.account.UserTransferredEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.persistence.EntityManager;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class UserDmnImpl extends GenericDmnImpl<UserEntity, Integer> implements UserDmn {
    Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Event type codes are used only inside this class; save maps each one to its event class, and
     * any other value makes save throw after the cache save.
     */
    private static final int EVENT_TYPE_ADDED = 0;
    private static final int EVENT_TYPE_CHANGED = 1;
    private static final int EVENT_TYPE_HANGED = 2;
    private static final int EVENT_TYPE_DEPARTED = 3;
    private static final int EVENT_TYPE_RETIRED = 4;
    private static final int EVENT_TYPE_TRANSFERRED = 5;


    @Override
    public String getEntityName() {
        return "用户";
    }

    @Resource
    UserRepo userRepo;
    @Resource
    UserCache userCache;
    @Resource
    EntityManager em;
    @Resource
    GenericDao genericDao;
    @Resource
    RealtimeStrategySvc realtimeStrategySvc;
    @Resource
    ApplicationEventPublisher applicationEventPublisher;
    @Resource
    SyncUserSvc syncUserSvc;
    @Resource
    ExtendedInfoDmn extendedInfoDmn;

    /**
     * Default ordering is by realm first, then sortNo, then userName; getAllUsers uses it, and
     * pageUsersOfRealms uses it when no sort is requested.
     */
    Sort defaultSort = PageUtil.getSort("realmGuid", "sortNo", "userName");

    /**
     * Hands the user repository to the generic base class, whose helpers such as loadByGuid,
     * findByGuids and existsByGuid are called throughout this class.
     */
    public GuidCrudRepository getRepository() {
        return this.userRepo;
    }

    /**
     * Publishes a UserAddedEvent built from the saved result.
     */
    @Override
    public User add(User user) {
        return save(user, EVENT_TYPE_ADDED);
    }

    /**
     * Shared path for every plain field edit in this class, such as icon, passwords, lock flag and
     * fail count; listeners always receive a UserChangedEvent.
     */
    @Override
    public User modify(User user) {
        return save(user, EVENT_TYPE_CHANGED);
    }

    /**
     * The user is validated first, and the cache save runs before the event type is examined. The
     * event is then built from the saved result, not from the argument.
     */
    public User save(User user, int eventType) {
        checkFieldValueValid(user);
        User result = this.userCache.save(user);
        ApplicationEvent event;
        switch (eventType) {
            case EVENT_TYPE_ADDED:
                event = new UserAddedEvent(result);
                break;
            case EVENT_TYPE_CHANGED:
                event = new UserChangedEvent(result);
                break;
            case EVENT_TYPE_HANGED:
                event = new UserHangedEvent(result);
                break;
            case EVENT_TYPE_DEPARTED:
                event = new UserDepartedEvent(result);
                break;
            case EVENT_TYPE_RETIRED:
                event = new UserRetiredEvent(result);
                break;
            case EVENT_TYPE_TRANSFERRED:
                event = new UserTransferredEvent(result);
                break;
            default:
                throw new BusinessException("错误的事件类型：{}", eventType);
        }
        // Listeners receive the value that userCache.save returned, so they see whatever the cache
        // changed.
        this.applicationEventPublisher.publishEvent(event);
        return result;
    }

    @Override
    public JSONObject prepare() {
        // Fixed lists of user type codes 1 and 2 and state codes 1 to 4; these state codes are the
        // ones that hang, depart, retire and recover write.
        String baseMetaDtoString = "{\"types\":[{\"type\":1,\"name\":\"系统用户\"},{\"type\":2,\"name\":\"普通用户\"}]," +
                "\"states\":[{\"type\":1,\"name\":\"正常\"},{\"type\":2,\"name\":\"已挂起\"},{\"type\":3,\"name\":\"已离职\"}," +
                "{\"type\":4,\"name\":\"已退休\"}]}";
        JSONObject metaDto = JSON.parseObject(baseMetaDtoString);
        // Entries of dictionary type "1" become a "levels" array of value/label pairs taken from
        // each entry's mark and name; the key is left out entirely when the dictionary is empty.
        List<DictionaryEntity> dictionarys = DictionaryUtil.getDictionaryByType("1");
        if (CollectionUtil.isNotEmpty(dictionarys)) {
            JSONArray jsonArray = new JSONArray();
            for (DictionaryEntity dictionaryEntity : dictionarys) {
                JSONObject dictionary = new JSONObject();
                dictionary.put("value", dictionaryEntity.getMark());
                dictionary.put("label", dictionaryEntity.getName());
                jsonArray.add(dictionary);
            }
            metaDto.put("levels", jsonArray);
        }
        //邮箱规则及说明
        String emailRule = this.realtimeStrategySvc.getEmailRuleValue();
        // Each rule block below follows the same pattern: the block is added only when the
        // strategy's rule value is not blank, and it pairs the regex with its description under a
        // key named after the form field.
        if (StringUtil.isNoneBlank(emailRule)) {
            // The anonymous JSONObject subclass fills itself in an instance initializer, which is
            // why the captured rule strings must be effectively final locals.
            metaDto.put("email", new JSONObject() {
                {
                    put("validateRegx", emailRule);
                    put("emailRuleInfo", UserDmnImpl.this.realtimeStrategySvc.getEmailRuleDesc());
                }
            });
        }
        //登录账户规则及说明
        String loginNameRule = this.realtimeStrategySvc.getLoginNameRuleValue();
        if (StringUtil.isNoneBlank(loginNameRule)) {
            metaDto.put("loginName", new JSONObject() {
                {
                    put("validateRegx", loginNameRule);
                    put("loginNameRuleInfo", UserDmnImpl.this.realtimeStrategySvc.getLoginNameRuleDesc());
                }
            });
        }
        //用户名称字符规则及说明
        String userNameRule = this.realtimeStrategySvc.getUserNameRuleValue();
        if (StringUtil.isNotBlank(userNameRule)) {
            metaDto.put("userName", new JSONObject() {
                {
                    put("validateRegx", userNameRule);
                    put("userNameRuleInfo", UserDmnImpl.this.realtimeStrategySvc.getUserNameRuleDesc());
                }
            });
        }
        //手机规则及说明
        String mobilephoneRule = this.realtimeStrategySvc.getMobilephoneRuleValue();
        if (StringUtil.isNoneBlank(mobilephoneRule)) {
            metaDto.put("mobilephone", new JSONObject() {
                {
                    put("validateRegx", mobilephoneRule);
                    put("mobilephoneRuleInfo", UserDmnImpl.this.realtimeStrategySvc.getMobilephoneRuleDesc());
                }
            });
        }
        //密码规则及说明
        if (this.realtimeStrategySvc.getPasswordComplexityCheck()) {
            // The password rule is read only when complexity checking is switched on; otherwise
            // neither password key is added.
            String passwordComplexityRule = this.realtimeStrategySvc.getPasswordComplexityRuleValue();
            if (StringUtil.isNoneBlank(passwordComplexityRule)) {
                metaDto.put("loginPwd", new JSONObject() {
                    {
                        put("validateRegx", passwordComplexityRule);
                        put("passwordComplexityRuleInfo", UserDmnImpl.this.realtimeStrategySvc.getPasswordComplexityRuleDesc());
                    }
                });
                // Both the login and the signing password fields get the same regex and
                // description.
                metaDto.put("signPwd", new JSONObject() {
                    {
                        put("validateRegx", passwordComplexityRule);
                        put("passwordComplexityRuleInfo", UserDmnImpl.this.realtimeStrategySvc.getPasswordComplexityRuleDesc());
                    }
                });
            }
        }
        return metaDto;
    }

    /**
     * The user is read directly from the repository by guid and passed to modify, so validation,
     * the cache save and a changed event all follow.
     */
    public void changeIcon(String guid, String url) {
        logger.debug("Change User Icon [url={}]", url);
        User user = this.userRepo.getByGuid(guid);
        user.setIconUrl(url);
        modify(user);
    }

    public void changeLoginPwd(String guid, String pwd) {
        logger.debug("Change User LoginPwd [guid={}]", guid);
        User user = loadByGuid(guid);
        // Only the value returned by EncryptHelper.encrypt is stored; verifyPwd later re-encrypts
        // the plain text and compares it for equality, so the two agree only while encrypt gives
        // the same output for the same input.
        user.setLoginPwd(EncryptHelper.encrypt(pwd));
        modify(user);
    }

    public void changeSignPwd(String guid, String pwd) {
        logger.debug("Change User SignPwd [guid={}]", guid);
        User user = loadByGuid(guid);
        user.setSignPwd(EncryptHelper.encrypt(pwd));
        modify(user);
    }

    @Override
    public List<UserDTO> getAllUsers() {
        logger.debug("get all users");
        List<User> users = findAll(defaultSort);
        // loginPwd and signPwd are passed as the property names for the conversion, which is
        // applied to the whole list sorted by defaultSort.
        return BeanHelper.convertList(users, UserDTO.class, true, new String[]{"loginPwd", "signPwd"});
    }

    @Override
    public Page<User> pageUsers(int pageIndex, int pageSize) {
        logger.debug("get a page of users");
        // Unlike the search methods, pageIndex is handed to PageUtil unchanged, and the sort uses
        // sortNo only.
        Pageable pageRequest = PageUtil.getPageRequest(pageIndex, pageSize, PageUtil.getSort("sortNo"));
        return this.userRepo.findAll(pageRequest);
    }

    private void checkFieldValueValid(User user) {
        // Optional fields are checked only when they are non-empty; loginName is checked on every
        // save, so a missing login name fails validation.
        if (!StringUtil.isEmpty(user.getEmail())) {
            BeanUtil.checkFieldLength("电子邮件", user.getEmail(), 5, 50);
            BeanUtil.checkFieldValue("电子邮件", user.getEmail(), "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$");
        }
        if (!StringUtil.isEmpty(user.getIconUrl())) {
            BeanUtil.checkFieldLength("IconUrl", user.getIconUrl(), 1, 250);
        }
        BeanUtil.checkFieldLength("登录名", user.getLoginName(), 1, 250);

        if (!StringUtil.isEmpty(user.getMobilephone())) {
            // A mobile number must be exactly 11 digits, start with 1 and have 3, 5, 7 or 8 as its
            // second digit: 13812345678 passes, 12345678901 fails at the second digit.
            BeanUtil.checkFieldLength("电话号码", user.getMobilephone(), 11, 11);
            BeanUtil.checkFieldValue("电话号码", user.getMobilephone(), "^1[3578][\\d]{9}$");
        }
        if (!StringUtil.isEmpty(user.getPostcode())) {
            // A postcode must be exactly six characters, all digits, for example 100080.
            BeanUtil.checkFieldLength("邮编", user.getPostcode(), 6, 6);
            BeanUtil.checkFieldValue("邮编", user.getPostcode(), "[0-9]+");
        }
        if (!StringUtil.isEmpty(user.getRemark())) {
            BeanUtil.checkFieldLength("remark", user.getRemark(), 0, 200);
        }
        if (user.getState() != null) {
            BeanUtil.checkFieldLength("状态", user.getState(), 1, 13);
        }
        //1 2
        if (user.getUserType() != null) {
            BeanUtil.checkFieldLength("用户类型", user.getUserType(), 1, 2);
        }
        if (!StringUtil.isEmpty(user.getUserName())) {
            BeanUtil.checkFieldLength("用户名", user.getUserName(), 2, 50);
        }
    }

    @Override
    public boolean isNormal(User user) {
        // A user counts as normal only when isLocked is explicitly false (null counts as not
        // normal) and the state is 1.
        if (user == null) {
            return false;
        }
        if ((user.getIsLocked() != null) && !user.getIsLocked()) {
            if (user.getState() != 1) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public User getUserByMobilephone(String mobilephone) {
        User user = null;
        // When several users share the number, the first one the repository returns is used; no
        // uniqueness check is made here.
        List<UserEntity> users = this.userRepo.findByMobilephone(mobilephone);
        if (CollectionUtils.isNotEmpty(users)) {
            user = users.iterator().next();
        }
        return user;
    }

    @Override
    public User getUserByMobilephoneAndGuidNot(String mobilephone, String guid) {
        User user = null;
        // Same as getUserByMobilephone but ignoring the user with the given guid, which suits
        // checking whether another account already uses the number.
        List<UserEntity> users = this.userRepo.findByMobilephoneAndGuidNot(mobilephone, guid);
        if (CollectionUtils.isNotEmpty(users)) {
            user = users.iterator().next();
        }
        return user;
    }

    @Override
    public User depart(String userGuid) {
        // loadByGuid comes from the generic base class; the loaded user then goes through the same
        // state change and departed event as the overload below.
        return depart(loadByGuid(userGuid));
    }

    @Override
    public User depart(User user) {
        // State 3 is written before validation, so a user that fails validation raises an error
        // rather than being saved.
        user.setState(3);
        return save(user, EVENT_TYPE_DEPARTED);
    }

    @Override
    public User retire(User user) {
        user.setState(4);
        return save(user, EVENT_TYPE_RETIRED);
    }

    @Override
    public void hang(String userGuid) {
        User user = loadByGuid(userGuid);
        // State 2; nothing is returned, unlike depart and retire.
        user.setState(2);
        save(user, EVENT_TYPE_HANGED);
    }

    @Override
    public User recover(String userGuid) {
        User user = loadByGuid(userGuid);
        // Restoring state 1 goes through modify, so listeners see a changed event rather than a
        // dedicated recovery event.
        user.setState(1);
        return modify(user);
    }

    @Override
    public void unlockUser(String userGuid) {
        User user = loadByGuid(userGuid);
        // Unlocking also resets the failure counter to zero so that earlier failed logins do not
        // count again.
        user.setIsLocked(false);
        user.setLoginFailCount(0);
        modify(user);
    }

    @Override
    public void lockUser(String loginName) {
        User user = loadUserByLoginName(loginName);
        user.setIsLocked(true);
        modify(user);
    }

    @Override
    public User transferOutUser(User user) {
        // Transfer out clears the realm and sets state 5, which is not among the states listed by
        // prepare; transferInUser reverses both, setting a new realm and state 1, and both publish
        // the same transferred event.
        user.setRealmGuid(null);
        user.setState(5);
        return save(user, EVENT_TYPE_TRANSFERRED);
    }

    @Override
    public void transferInUser(String userGuid, String realmGuid) {
        User user = loadByGuid(userGuid);
        user.setRealmGuid(realmGuid);
        user.setState(1);
        save(user, EVENT_TYPE_TRANSFERRED);
    }

    @Override
    public User getUserByGuid(String userGuid) {
        this.logger.debug("getUserById[userGuid = {}]", userGuid);
        return this.userRepo.getByGuid(userGuid);
    }

    @Override
    public User getUserFuzzily(String userIdentity, Boolean userMustUnique) {
        return getUserFuzzily(userIdentity, null, userMustUnique);
    }

    @Override
    public User getUserFuzzily(String userIdentity, String userGuid, Boolean userMustUnique) {
        // The three uniqueness switches are read from the strategy service on every call and
        // passed into the repository query, so they shape which fields the query matches.
        boolean mobilephoneMustUnique = this.realtimeStrategySvc.getMobilephoneMustUnique();
        boolean emailMustUnique = this.realtimeStrategySvc.getEmailMustUnique();
        boolean jobNumberMustUnique = this.realtimeStrategySvc.getJobNumberMustUnique();

        List<User> users;
        // A null userGuid searches all users; otherwise the user with that guid is excluded, which
        // suits duplicate checks while editing.
        if (userGuid == null) {
            users = this.userRepo.findUserFuzzily(userIdentity, mobilephoneMustUnique, emailMustUnique, jobNumberMustUnique);
        } else {
            users = this.userRepo.findOtherUserFuzzily(userIdentity, mobilephoneMustUnique, emailMustUnique, jobNumberMustUnique, userGuid);
        }
        return getFirstUser(users, userMustUnique, userIdentity);
    }

    @Override
    public User getUserFuzzilyIgnoreCase(String userIdentity, Boolean userMustUnique) {
        boolean mobilephoneMustUnique = this.realtimeStrategySvc.getMobilephoneMustUnique();
        boolean emailMustUnique = this.realtimeStrategySvc.getEmailMustUnique();
        boolean jobNumberMustUnique = this.realtimeStrategySvc.getJobNumberMustUnique();
        List<User> users = this.userRepo.getUserFuzzilyIgnoreCase(userIdentity, mobilephoneMustUnique, emailMustUnique, jobNumberMustUnique);
        return getFirstUser(users, userMustUnique, userIdentity);
    }

    /**
     * Returns null for a null or empty list; when uniqueness is demanded and two or more match, it
     * throws with the identity in the message instead of picking one; otherwise the first element
     * is returned.
     */
    private User getFirstUser(List<User> users, Boolean userMustUnique, String userIdentity) {
        if ((users == null) || (users.size() == 0)) {
            return null;
        }
        if (userMustUnique && users.size() > 1) {
            throw new BusinessException("用户标识[{0}]不唯一，请联系管理员", userIdentity);
        }
        return users.get(0);
    }

    @Override
    public List<User> getUserByGuids(Collection<String> userGuids) {
        return findByGuids(userGuids);
    }

    @Override
    public List<User> getUserByGuids(String... guids) {
        // Arrays.asList wraps the varargs so both overloads share findByGuids.
        return findByGuids(Arrays.asList(guids));
    }

    @Override
    public User getUserByLoginName(String loginName) {
        return this.userCache.getByLoginName(loginName);
    }

    @Override
    public User getUserByLoginNameIgnoreCase(String loginName) {
        // The argument is lower-cased before the repository call, so a null login name throws
        // here.
        return this.userRepo.getByLoginNameIgnoreCase(loginName.toLowerCase());
    }

    @Override
    public User loadUserByLoginName(String loginName) {
        // The name is trimmed before the cache lookup, so " admin " finds "admin";
        // getUserByLoginName does not trim.
        User user = this.userCache.getByLoginName(loginName == null ? null : loginName.trim());
        if (user == null) {
            throw new BusinessException("登录名为[{0}]的用户不存在", loginName);
        }
        return user;
    }

    @Override
    public String getUserName(String loginName) {
        String name = null;
        // Returns null both when the user is missing and when the user has no name.
        User user = getUserByLoginName(loginName);
        if (user != null) {
            name = user.getUserName();
        }
        return name;
    }

    private WhereClauseMetadata genSearchCondition(Integer state, Integer isLocked,
                                                   String condition, Collection<String> realmGuids, Collection<String> excludeUserGuids) {
        // The escaped condition is split on spaces, and each word becomes its own group of LIKE
        // tests over id, loginName, userName, remark and mobilephone, with the groups joined by
        // or.
        String[] strArray = StringUtil.split(SqlUtil.escapeParam(condition), " ");
        StringBuilder sbHql = new StringBuilder("from UserEntity where 1=1");
        int index = 1;
        List<Object> args = new ArrayList<>();
        if (!ArrayUtil.isEmpty(strArray)) {
            sbHql.append(" and (");
            // positional parameters continue numbering after the keyword parameters
            for (; index < strArray.length + 1; index++) {
                // Each word is lower-cased and wrapped in % so it matches anywhere in the
                // lower-cased columns.
                args.add("%" + strArray[index - 1].toLowerCase() + "%");

                // Tracing "ab cd": ?1 gets %ab% and ?2 gets %cd%, and index ends at 3, so a state
                // filter would take ?3.
                sbHql.append("(concat(id,'') like ?").append(index).append(" or lower(loginName) like ?")
                        .append(index).append(" or lower(userName) like ?").append(index).append(" or lower(remark) like ?")
                        .append(index).append(" or lower(mobilephone) like ?").append(index).append(") or ");
            }
            // Removes the trailing "or " left by the last group before closing the bracket.
            sbHql.delete(sbHql.lastIndexOf("or"), sbHql.length()).append(")");
        }
        if (state != null) {
            args.add(state);
            sbHql.append(" and state = ?").append(index++);
        }

        // The value 1 adds no lock filter; 2 filters for locked users and any other value for
        // unlocked ones, matching the 1/2/3 choices offered by prepareSearchBar.
        if ((isLocked != null) && (isLocked != 1)) {
            args.add(isLocked == 2);
            sbHql.append(" and isLocked = ?").append(index++);
        }

        // Whole collections are bound to a single positional parameter for the in and not in
        // tests.
        if (!CollectionUtils.isEmpty(realmGuids)) {
            args.add(realmGuids);
            sbHql.append(" and realmGuid in ?").append(index++);
        }

        if (CollectionUtil.isNotEmpty(excludeUserGuids)) {
            args.add(excludeUserGuids);
            // index is not incremented here because this is the last parameter.
            sbHql.append(" and guid not in ?").append(index);
        }
        sbHql.append(" order by sortNo,userName");
        // args is filled in the same order as the ?n numbers appear, so values[i] binds to ?(i+1).
        return new WhereClauseMetadata(sbHql.toString(), args.toArray());
    }

    @Override
    public List<User> listSearch(Integer state, Integer isLocked, String condition, Collection<String> realmGuids,
                                 Collection<String> excludeUserGuids) {
        WhereClauseMetadata metadata = genSearchCondition(state, isLocked, condition, realmGuids, excludeUserGuids);
        return this.genericDao.query(UserEntity.class, metadata.getWhereClause(), metadata.getValues());
    }

    @Override
    public Page<User> pageSearch(int pageIndex, int pageSize, Integer state, Integer isLocked, String condition,
                                 Collection<String> realmGuids, Collection<String> excludeUserGuids) {
        // Page numbers arrive starting at 1 and are shifted to start at 0: 3 becomes 2, and 0 or
        // negative values become 0.
        pageIndex = pageIndex <= 0 ? 0 : pageIndex - 1;
        pageSize = pageSize <= 0 ? 0 : pageSize;
        WhereClauseMetadata metadata = genSearchCondition(state, isLocked, condition, realmGuids, excludeUserGuids);
        Page<User> page;
        // A page size of zero or less returns every match wrapped in a single PageImpl instead of
        // a paged query.
        if (pageSize > 0) {
            page = this.genericDao.query(pageIndex, pageSize, UserEntity.class, metadata.getWhereClause(),
                    metadata.getValues());
        } else {
            page = new PageImpl<>(
                    this.genericDao.query(UserEntity.class, metadata.getWhereClause(), metadata.getValues()));
        }
        return page;
    }

    @Override
    public List<User> getUserList(String sql, Map<String, Object> args) {
        // Runs the caller's SQL as a native query with named arguments and maps the rows to
        // UserEntity.
        return this.genericDao.nativeQuery(UserEntity.class, sql, args);
    }

    @Override
    public boolean isUserAvailable(String loginName) {
        User user = getUserByLoginName(loginName);
        if (user.getState() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public List<User> findNormal() {
        // Which users count as normal is decided by the repository query, not by isNormal.
        return this.userRepo.findNormal();
    }

    @Override
    public List<User> findByGuidNotInAndState(List<String> memberGuid, int state) {
        // A null exclusion list is treated as empty. The guids are split by
        // CollectionHelper.separate and only the users that every chunk's query returns are kept.
        if (memberGuid == null) {
            memberGuid = new ArrayList<>();
        }
        List<User> users = null;
        // Splits the exclusion list with CollectionHelper.separate so that each chunk runs as its
        // own query.
        List<List<String>> memberGuidChunks = CollectionHelper.separate(memberGuid);
        for (List<String> memberGuids : memberGuidChunks) {
            List<User> chunkUsers = this.userRepo.findByGuidNotInAndState(memberGuids, state);
            if (users == null) {
                users = new ArrayList<>(chunkUsers);
            } else {
                // Each chunk's query returns users not in that chunk, so keeping only the users
                // common to all results leaves those outside every chunk; the HashSet speeds up
                // the repeated contains checks.
                users.retainAll(new HashSet<>(chunkUsers));
            }
        }
        return users;
    }

    public boolean verifyPwd(String plainPwd, String cipherPwd) {
        String cipher = EncryptHelper.encrypt(plainPwd);
        // A null result from encrypt never matches, even when the stored cipher is also null.
        if ((cipher != null) && (cipher.equals(cipherPwd))) {
            return true;
        }
        return false;
    }

    @Override
    public boolean verifyLoginPwd(String loginName, String plainPwd) {
        User user = loadUserByLoginName(loginName);
        // An unknown login name throws from loadUserByLoginName rather than returning false.
        return verifyPwd(plainPwd, user.getLoginPwd());
    }

    @Override
    public boolean verifySignPwd(String loginName, String plainPwd) {
        User user = loadUserByLoginName(loginName);
        return verifyPwd(plainPwd, user.getSignPwd());
    }

    @Override
    public List<User> listUsersOfRealms(String realmGuid) {
        return BeanHelper.convertList(this.userRepo.findByRealmGuid(realmGuid), UserDTO.class, true,
                new String[]{"loginPwd", "signPwd"});
    }

    @Override
    public Page<UserDTO> pageUsersOfRealms(int pageIndex, int pageSize, Set<String> sortProperties, String direction,
                                           String realmGuid, String searchContent, Collection<String> excludeGuids) {
        Sort sort = this.defaultSort;
        // A custom sort applies only when both properties and a direction are given; the direction
        // is compared case-insensitively to DESC, so any other text such as "asc" or "down" gives
        // ascending.
        if ((CollectionUtils.isNotEmpty(sortProperties)) && (direction != null)) {
            Sort.Direction sortDirection = Sort.Direction.ASC;
            if (direction.toUpperCase().equals(Sort.Direction.DESC.toString())) {
                sortDirection = Sort.Direction.DESC;
            }
            sort = PageUtil.getSort(sortDirection, sortProperties.toArray(new String[0]));
        }

        Pageable pageRequest = PageUtil.getPageRequest(pageIndex, pageSize, sort);

        Page<UserDTO> page;
        // The repository query is chosen by whether searchContent is null and whether excludeGuids
        // is empty; an empty search string still takes a search branch because only null is
        // tested.
        if ((searchContent == null) && (CollectionUtils.isEmpty(excludeGuids))) {
            page = PageUtil.convertPage(this.userRepo.findByRealmGuid(realmGuid, pageRequest), UserDTO.class, true,
                    new String[]{"loginPwd", "signPwd"});
        } else if ((searchContent != null) && (CollectionUtils.isEmpty(excludeGuids))) {
            page = PageUtil.convertPage(this.userRepo.searchUsersInRealms(realmGuid, searchContent, pageRequest),
                    UserDTO.class, true, new String[]{"loginPwd", "signPwd"});
        } else if ((searchContent == null) && (CollectionUtils.isNotEmpty(excludeGuids))) {
            page = PageUtil.convertPage(this.userRepo.findByRealmGuid(realmGuid, excludeGuids, pageRequest),
                    UserDTO.class, true, new String[]{"loginPwd", "signPwd"});
        } else {
            page = PageUtil.convertPage(
                    this.userRepo.searchUsersInRealms(realmGuid, searchContent, excludeGuids, pageRequest),
                    UserDTO.class, true, new String[]{"loginPwd", "signPwd"});
        }
        return page;
    }

    @Override
    public String getUserLoginPwdByLoginName(String loginName) {
        return this.userRepo.findLoginPwdByLoginName(loginName);
    }

    @Override
    public String getUserSignPwdByLoginName(String loginName) {
        return this.userRepo.findSignPwdByLoginName(loginName);
    }

    @Override
    public Page pageUsersWithoutRealm(Integer pageIndex, Integer pageSize, Integer userType, String condition) {
        // Same 1-based to 0-based page shift as pageSearch: 1 becomes 0.
        pageIndex = pageIndex <= 0 ? 0 : pageIndex - 1;
        pageSize = pageSize <= 0 ? 0 : pageSize;
        Pageable pageRequest = PageUtil.getPageRequest(pageIndex, pageSize, PageUtil.getSort("sortNo"));
        // A blank condition, including whitespace only, uses the overload without a filter text.
        if (StringUtils.isBlank(condition)) {
            return this.userRepo.pageUsersWithoutRealm(userType, pageRequest);
        }
        return this.userRepo.pageUsersWithoutRealm(userType, condition, pageRequest);
    }

    @Override
    public String prepareSearchBar() {
        // The state values include 12 besides 1 to 4, and the isLocked values 1, 2 and 3 are the
        // codes genSearchCondition interprets.
        return "{\"states\":[" +
                "{\"value\":1,\"label\":\"正常用户\"}," +
                "{\"value\":2,\"label\":\"挂起用户\"}," +
                "{\"value\":3,\"label\":\"离职用户\"}," +
                "{\"value\":4,\"label\":\"退休用户\"}," +
                "{\"value\":12,\"label\":\"未激活用户\"}" +
                "],\n\"isLocked\": [{\"value\": 1,\"label\": \"全部\"},{\"value\": 2,\"label\": \"是\"},{\"value\": 3,\"label\": \"否\"}]\n}";
    }

    @Override
    public void setLoginFailCount(String loginName, int count) {
        // Negative counts are clamped to zero: -3 is stored as 0, while 5 stays 5.
        count = count < 0 ? 0 : count;
        User user = loadUserByLoginName(loginName);
        user.setLoginFailCount(count);
        modify(user);
    }

    @Override
    public SimpleUserDTO getSimpleInfo(String loginName) {
        User user = loadUserByLoginName(loginName);
        return (SimpleUserDTO) BeanHelper.copyProperties(user, SimpleUserDTO.class);
    }

    @Override
    public boolean exists(User user) {
        boolean isExist = false;
        if (user != null) {
            if (StringUtils.isNotBlank(user.getGuid())) {
                // A non-blank guid takes priority over the id; a user with neither, or a null
                // user, counts as not existing.
                isExist = existsByGuid(user.getGuid());
            } else if (user.getId() != null) {
                isExist = existsById(user.getId());
            }
        }
        return isExist;
    }

    @Override
    public boolean existsByLoginName(String loginName) {
        // Blank names return false without a cache lookup.
        if (StringUtils.isBlank(loginName)) return false;
        User user = getUserByLoginName(loginName);
        if (user != null) {
            return true;
        }
        return false;
    }

    @Override
    public UserDTO convert2DTO(User user) {
        UserDTO userDto = null;
        if (user != null) {
            // The single user is wrapped in a one-element list so it can reuse the list
            // conversion, and the one result is taken back out.
            userDto = (UserDTO) BeanHelper.convertList(Arrays.asList(user), UserDTO.class, true, new String[]{"loginPwd", "signPwd"}).get(0);
        }
        return userDto;
    }

    @Override
    public List<UserDTO> convert2DTO(List users) {
        // Uses the same loginPwd and signPwd property list as the other DTO conversions in this
        // class.
        return BeanHelper.convertList(users, UserDTO.class, true, new String[]{"loginPwd", "signPwd"});
    }

    @Override
    public Page<UserDTO> convert2DTO(Page page) {
        return PageUtil.convertPage(page, UserDTO.class, true, new String[]{"loginPwd", "signPwd"});
    }
}
