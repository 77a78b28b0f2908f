/*
 * Spring Data repository for UserEntity: derived finders by login name, phone and realm, and JPQL
 * queries for realm pages, name searches, users without a realm, identity lookups and single
 * password columns. The identity lookups share FUZZY_MATCH, whose boolean parameters carry the
 * strategy's uniqueness switches, so one query covers every combination of them.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.account.User;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface UserRepo extends GuidCrudRepository<UserEntity, Integer> {
    /**
     * The login name equals the identity, or the mobile phone, email or job number does where its
     * flag is true.
     */
    String FUZZY_MATCH = "(u.loginName = ?1 or (?2 = true and u.mobilephone = ?1) or (?3 = true and u.email = ?1)"
            + " or (?4 = true and u.jobNumber = ?1))";

    Page findAll(Pageable pageable);

    UserEntity getByLoginName(String loginName);

    UserEntity getByLoginNameIgnoreCase(String loginName);

    List<UserEntity> findByMobilephone(String mobilephone);

    /**
     * Leaves out the user with the given guid, so that user never counts as a holder of its own
     * phone.
     */
    List<UserEntity> findByMobilephoneAndGuidNot(String mobilephone, String guid);

    List<UserEntity> findByRealmGuid(String realmGuid);

    Page<UserEntity> findByRealmGuid(String realmGuid, Pageable pageable);

    @Query("from UserEntity u where u.realmGuid = ?1 and u.guid not in ?2")
    Page<UserEntity> findByRealmGuid(String realmGuid, Collection<String> excludeGuids, Pageable pageable);

    /**
     * Spring Data wraps ?2 in % on both sides, so the text matches anywhere in the login or user
     * name: "zhang" finds "zhangsan".
     */
    @Query("from UserEntity u where u.realmGuid = ?1 and (u.loginName like %?2% or u.userName like %?2%)")
    Page<UserEntity> searchUsersInRealms(String realmGuid, String searchContent, Pageable pageable);

    @Query("from UserEntity u where u.realmGuid = ?1 and (u.loginName like %?2% or u.userName like %?2%)"
            + " and u.guid not in ?3")
    Page<UserEntity> searchUsersInRealms(String realmGuid, String searchContent, Collection<String> excludeGuids,
                                         Pageable pageable);

    /**
     * Only users with a null realm; the test finds a type 2 user there and none of type 1.
     */
    @Query("from UserEntity u where u.realmGuid is null and u.userType = ?1")
    Page<UserEntity> pageUsersWithoutRealm(Integer userType, Pageable pageable);

    @Query("from UserEntity u where u.realmGuid is null and u.userType = ?1"
            + " and (u.loginName like %?2% or u.userName like %?2%)")
    Page<UserEntity> pageUsersWithoutRealm(Integer userType, String condition, Pageable pageable);

    /**
     * A list, not one user, since an identity can match several rows: the test adds a user whose
     * login name is another user's phone.
     */
    @Query("from UserEntity u where " + FUZZY_MATCH)
    List<User> findUserFuzzily(String identity, boolean mobilephoneMustUnique, boolean emailMustUnique,
                               boolean jobNumberMustUnique);

    @Query("from UserEntity u where " + FUZZY_MATCH + " and u.guid <> ?5")
    List<User> findOtherUserFuzzily(String identity, boolean mobilephoneMustUnique, boolean emailMustUnique,
                                    boolean jobNumberMustUnique, String guid);

    /**
     * Both sides go through lower(), so "j01" finds job number J01 when ?4 is true.
     */
    @Query("from UserEntity u where lower(u.loginName) = lower(?1) or (?2 = true and lower(u.mobilephone) = lower(?1))"
            + " or (?3 = true and lower(u.email) = lower(?1)) or (?4 = true and lower(u.jobNumber) = lower(?1))")
    List<User> getUserFuzzilyIgnoreCase(String identity, boolean mobilephoneMustUnique, boolean emailMustUnique,
                                        boolean jobNumberMustUnique);

    /**
     * A null isLocked does not equal false in SQL, so such rows are not returned.
     */
    @Query("from UserEntity u where u.state = 1 and u.isLocked = false")
    List<User> findNormal();

    /**
     * A query of its own: a derived NotIn turns an empty list into null and finds nothing.
     */
    @Query("from UserEntity u where u.guid not in ?1 and u.state = ?2")
    List<User> findByGuidNotInAndState(List<String> guids, int state);

    /**
     * Returns the column as stored, or null when no user has that login name.
     */
    @Query("select u.loginPwd from UserEntity u where u.loginName = ?1")
    String findLoginPwdByLoginName(String loginName);

    @Query("select u.signPwd from UserEntity u where u.loginName = ?1")
    String findSignPwdByLoginName(String loginName);
}
