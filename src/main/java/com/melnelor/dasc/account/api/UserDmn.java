/*
 * Declares the user domain: validated add and modify, state changes from depart to transfers,
 * locking and login failures, lookups, searches and pages, password checks and conversion to
 * UserDTO. DataPushServiceImpl adds and modifies pushed users through it.
 */
package com.melnelor.dasc.account.api;

import com.alibaba.fastjson2.JSONObject;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Page;

public interface UserDmn {

    User add(User user);

    User modify(User user);

    JSONObject prepare();

    List<UserDTO> getAllUsers();

    /**
     * The page index counts from 0 here: the test's pageUsers(1, 3) over four users returns only
     * the fourth.
     */
    Page<User> pageUsers(int pageIndex, int pageSize);

    boolean isNormal(User user);

    User getUserByMobilephone(String mobilephone);

    User getUserByMobilephoneAndGuidNot(String mobilephone, String guid);

    User depart(String userGuid);

    User depart(User user);

    User retire(User user);

    void hang(String userGuid);

    User recover(String userGuid);

    void unlockUser(String userGuid);

    void lockUser(String loginName);

    User transferOutUser(User user);

    void transferInUser(String userGuid, String realmGuid);

    User getUserByGuid(String userGuid);

    User getUserFuzzily(String userIdentity, Boolean userMustUnique);

    /**
     * The userGuid form leaves that user out; the test expects null for no match and a refusal for
     * several matches while userMustUnique is true.
     */
    User getUserFuzzily(String userIdentity, String userGuid, Boolean userMustUnique);

    User getUserFuzzilyIgnoreCase(String userIdentity, Boolean userMustUnique);

    List<User> getUserByGuids(Collection<String> userGuids);

    List<User> getUserByGuids(String... guids);

    User getUserByLoginName(String loginName);

    User getUserByLoginNameIgnoreCase(String loginName);

    /**
     * The test expects surrounding spaces to be ignored and a missing user to be refused, where
     * getUserByLoginName returns null.
     */
    User loadUserByLoginName(String loginName);

    String getUserName(String loginName);

    List<User> listSearch(Integer state, Integer isLocked, String condition, Collection<String> realmGuids,
                          Collection<String> excludeUserGuids);

    /**
     * Unlike pageUsers, the test's page 1 here is the first page, a negative index acts as page 1,
     * and size 0 returns every match.
     */
    Page<User> pageSearch(int pageIndex, int pageSize, Integer state, Integer isLocked, String condition,
                          Collection<String> realmGuids, Collection<String> excludeUserGuids);

    List<User> getUserList(String sql, Map<String, Object> args);

    boolean isUserAvailable(String loginName);

    List<User> findNormal();

    List<User> findByGuidNotInAndState(List<String> memberGuid, int state);

    boolean verifyLoginPwd(String loginName, String plainPwd);

    boolean verifySignPwd(String loginName, String plainPwd);

    List<User> listUsersOfRealms(String realmGuid);

    Page<UserDTO> pageUsersOfRealms(int pageIndex, int pageSize, Set<String> sortProperties, String direction,
                                    String realmGuid, String searchContent, Collection<String> excludeGuids);

    String getUserLoginPwdByLoginName(String loginName);

    String getUserSignPwdByLoginName(String loginName);

    Page pageUsersWithoutRealm(Integer pageIndex, Integer pageSize, Integer userType, String condition);

    String prepareSearchBar();

    /**
     * The test expects a negative count to be stored as 0.
     */
    void setLoginFailCount(String loginName, int count);

    SimpleUserDTO getSimpleInfo(String loginName);

    boolean exists(User user);

    boolean existsByLoginName(String loginName);

    /**
     * The test expects every overload to leave both passwords null.
     */
    UserDTO convert2DTO(User user);

    List<UserDTO> convert2DTO(List users);

    Page<UserDTO> convert2DTO(Page page);
}
