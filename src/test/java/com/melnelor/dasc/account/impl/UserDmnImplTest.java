/*
 * Runs UserDmnImpl against an in-memory H2 database, one transaction per test that Spring rolls
 * back afterwards, so each test sees only the users it adds. @RecordApplicationEvents collects the
 * events published during each test, which the tests count by type. Before each test the settings
 * map is put first among the property sources and removed after, so a test changes the account
 * strategy by putting a key, and the change ends with that test.
 */
package com.melnelor.dasc.account.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.dictionary.impl.jpa.DictionaryEntity;
import com.melnelor.dasc.dictionary.impl.jpa.DictionaryRepo;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserAddedEvent;
import com.melnelor.dcc.security.api.account.UserChangedEvent;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.account.UserDepartedEvent;
import com.melnelor.dcc.security.api.account.UserHangedEvent;
import com.melnelor.dcc.security.api.account.UserRetiredEvent;
import com.melnelor.dcc.security.api.account.UserTransferredEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Resource;
import javax.transaction.Transactional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.data.domain.Page;
import org.springframework.test.context.event.ApplicationEvents;
import org.springframework.test.context.event.RecordApplicationEvents;

@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:security")
@Transactional
@RecordApplicationEvents
class UserDmnImplTest {
    /**
     * Typed as the implementation because changeLoginPwd, changeSignPwd and changeIcon are not
     * part of UserDmn.
     */
    @Resource
    UserDmnImpl userDmn;
    @Resource
    DictionaryRepo dictionaryRepo;
    @Resource
    ConfigurableEnvironment environment;
    @Resource
    ApplicationEvents events;

    /**
     * Settings a test changes; the strategy reads them at each call.
     */
    private final Map<String, Object> settings = new HashMap<>();

    @BeforeEach
    void addSettings() {
        // addFirst ranks this source above the application properties, and the map is read live,
        // so no re-adding is needed after a put.
        this.environment.getPropertySources().addFirst(new MapPropertySource("test", this.settings));
    }

    @AfterEach
    void removeSettings() {
        this.environment.getPropertySources().remove("test");
    }

    /**
     * Every helper-made user has user type 2 and its login name as user name, values the
     * validation accepts.
     */
    private UserEntity add(String loginName, String realmGuid, int state, boolean locked) {
        UserEntity user = new UserEntity();
        user.setLoginName(loginName);
        user.setUserName(loginName);
        user.setRealmGuid(realmGuid);
        user.setState(state);
        user.setIsLocked(locked);
        user.setUserType(2);
        return (UserEntity) this.userDmn.add(user);
    }

    private static void assertRefused(String expectedInMessage, Executable executable) {
        // assertThrows returns the exception so its message can be checked; the message is shown
        // when it lacks the text.
        String message = assertThrows(BusinessException.class, executable).getMessage();
        assertTrue(message.contains(expectedInMessage), message);
    }

    private static List<String> loginNames(List<? extends User> users) {
        return users.stream().map(User::getLoginName).collect(Collectors.toList());
    }

    @Test
    void addAndModifyValidateSaveAndPublish() {
        UserEntity user = add("zhangsan", "r1", 1, false);
        assertNotNull(user.getGuid());
        user.setUserName("Zhang San");
        this.userDmn.modify(user);
        assertEquals("Zhang San", this.userDmn.getUserName("zhangsan"));
        // The added event's source equals the returned user, and the single UserChangedEvent shows
        // that add sends none of that type.
        assertEquals(user, this.events.stream(UserAddedEvent.class).findFirst().get().getSource());
        assertEquals(1, this.events.stream(UserChangedEvent.class).count());

        UserEntity wrong = new UserEntity();
        wrong.setLoginName("wrong");
        // 12800000000 is refused as a phone; after switching to 13800000000 the add gets past the
        // phone and fails on the postcode instead.
        wrong.setMobilephone("12800000000");
        assertRefused("电话号码", () -> this.userDmn.add(wrong));
        wrong.setMobilephone("13800000000");
        wrong.setPostcode("12a456");
        assertRefused("邮编", () -> this.userDmn.add(wrong));
        assertFalse(this.userDmn.existsByLoginName("wrong"));
    }

    @Test
    void eachFieldIsValidated() {
        UserEntity user = add("zhangsan", "r1", 1, false);
        // Each step breaks one field, checks that the refusal names it, then resets it, so the
        // next step fails only on its own field.
        user.setEmail("zhangsan.example.com");
        assertRefused("电子邮件", () -> this.userDmn.modify(user));
        user.setEmail("zs@example.com");
        user.setIconUrl("x".repeat(251));
        assertRefused("IconUrl", () -> this.userDmn.modify(user));
        user.setIconUrl(null);
        user.setRemark("x".repeat(201));
        assertRefused("remark", () -> this.userDmn.modify(user));
        user.setRemark(null);
        // State 14 is refused but 13 passes in the final modify, as does user type 1 after 3 was
        // refused.
        user.setState(14);
        assertRefused("状态", () -> this.userDmn.modify(user));
        user.setState(13);
        user.setUserType(3);
        assertRefused("用户类型", () -> this.userDmn.modify(user));
        user.setUserType(1);
        user.setUserName("Z");
        assertRefused("用户名", () -> this.userDmn.modify(user));
        user.setUserName("Zhang San");
        user.setLoginName("");
        assertRefused("登录名", () -> this.userDmn.modify(user));
        user.setLoginName("zhangsan");
        this.userDmn.modify(user);
    }

    @Test
    void prepareOffersTheLevelsAndTheRulesThatAreSet() {
        JSONObject meta = this.userDmn.prepare();
        assertEquals(2, meta.getJSONArray("types").size());
        // No dictionary row of type "1" exists yet, so levels is absent rather than an empty
        // array.
        assertNull(meta.get("levels"));
        assertNotNull(meta.getJSONObject("email").getString("validateRegx"));
        assertNotNull(meta.getJSONObject("mobilephone").getString("validateRegx"));
        // email and mobilephone carry a regex without any test setting, while loginName has no
        // entry at all.
        assertNull(meta.get("loginName"));
        this.settings.put("strategy.password-complexity-rule-value", ".{8,}");
        // A password rule alone adds nothing: the complexity check is still unset, reads as false,
        // and keeps loginPwd out.
        assertNull(this.userDmn.prepare().get("loginPwd"));

        DictionaryEntity level = new DictionaryEntity();
        level.setType("1");
        level.setMark("L1");
        level.setName("一级");
        this.dictionaryRepo.save(level);
        // The string "true" is converted by the Environment, so the next prepare offers both
        // password fields with the rule.
        this.settings.put("strategy.password-complexity-check", "true");
        meta = this.userDmn.prepare();
        assertEquals("L1", meta.getJSONArray("levels").getJSONObject(0).getString("value"));
        assertEquals(".{8,}", meta.getJSONObject("loginPwd").getString("validateRegx"));
        assertEquals(".{8,}", meta.getJSONObject("signPwd").getString("validateRegx"));
        // prepareSearchBar returns JSON text, so it is parsed before its states are counted.
        assertEquals(5, JSON.parseObject(this.userDmn.prepareSearchBar()).getJSONArray("states").size());
    }

    @Test
    void passwordsAreStoredEncryptedAndVerified() {
        UserEntity user = add("zhangsan", "r1", 1, false);
        this.userDmn.changeLoginPwd(user.getGuid(), "Pass1234");
        this.userDmn.changeSignPwd(user.getGuid(), "Sign1234");
        this.userDmn.changeIcon(user.getGuid(), "/icons/zhangsan.png");
        assertTrue(this.userDmn.verifyLoginPwd("zhangsan", "Pass1234"));
        // Each password verifies only against its own field; the login password fails as sign
        // password, and the other way round.
        assertFalse(this.userDmn.verifyLoginPwd("zhangsan", "Sign1234"));
        assertTrue(this.userDmn.verifySignPwd("zhangsan", "Sign1234"));
        assertFalse(this.userDmn.verifySignPwd("zhangsan", "Pass1234"));
        assertNotEquals("Pass1234", this.userDmn.getUserLoginPwdByLoginName("zhangsan"));
        assertNotEquals("Sign1234", this.userDmn.getUserSignPwdByLoginName("zhangsan"));
        assertEquals("/icons/zhangsan.png", this.userDmn.getUserByGuid(user.getGuid()).getIconUrl());
    }

    @Test
    void stateChangesSetStateAndRealmAndPublish() {
        String guid = add("zhangsan", "r1", 1, false).getGuid();
        // One user goes through every state: 1 after add, 3 after depart, 4 after retire, 2 after
        // hang, 1 after recover, 5 with no realm after transfer out, then 1 in r2 after transfer
        // in.
        assertEquals(3, this.userDmn.depart(guid).getState());
        assertEquals(4, this.userDmn.retire(this.userDmn.getUserByGuid(guid)).getState());
        this.userDmn.hang(guid);
        assertEquals(2, this.userDmn.getUserByGuid(guid).getState());
        assertEquals(1, this.userDmn.recover(guid).getState());
        User out = this.userDmn.transferOutUser(this.userDmn.getUserByGuid(guid));
        assertEquals(5, out.getState());
        assertNull(out.getRealmGuid());
        this.userDmn.transferInUser(guid, "r2");
        assertEquals("r2", this.userDmn.getUserByGuid(guid).getRealmGuid());
        assertEquals(1, this.userDmn.getUserByGuid(guid).getState());
        // depart, retire and hang each send their own event once, the two transfers send one
        // UserTransferredEvent each, and the seven calls, add included, send a single
        // UserChangedEvent.
        assertEquals(1, this.events.stream(UserDepartedEvent.class).count());
        assertEquals(1, this.events.stream(UserRetiredEvent.class).count());
        assertEquals(1, this.events.stream(UserHangedEvent.class).count());
        assertEquals(1, this.events.stream(UserChangedEvent.class).count());
        assertEquals(2, this.events.stream(UserTransferredEvent.class).count());
    }

    @Test
    void lockingAndLoginFailures() {
        UserEntity user = add("zhangsan", "r1", 1, false);
        assertTrue(this.userDmn.isNormal(user));
        assertTrue(this.userDmn.isUserAvailable("zhangsan"));
        this.userDmn.setLoginFailCount("zhangsan", -2);
        assertEquals(0, this.userDmn.getUserByLoginName("zhangsan").getLoginFailCount());
        this.userDmn.setLoginFailCount("zhangsan", 3);
        // Locking keeps the failure count at 3; only unlocking resets it to 0.
        this.userDmn.lockUser("zhangsan");
        assertFalse(this.userDmn.isNormal(this.userDmn.getUserByLoginName("zhangsan")));
        assertEquals(3, this.userDmn.getUserByLoginName("zhangsan").getLoginFailCount());
        this.userDmn.unlockUser(user.getGuid());
        assertTrue(this.userDmn.isNormal(this.userDmn.getUserByLoginName("zhangsan")));
        assertEquals(0, this.userDmn.getUserByLoginName("zhangsan").getLoginFailCount());
        // The lock was released just before, so hang alone turns both isNormal and isUserAvailable
        // false.
        this.userDmn.hang(user.getGuid());
        assertFalse(this.userDmn.isNormal(user));
        assertFalse(this.userDmn.isUserAvailable("zhangsan"));
    }

    @Test
    void lookUps() {
        UserEntity zhang = add("ZhangSan", "r1", 1, false);
        zhang.setMobilephone("13800000000");
        this.userDmn.modify(zhang);
        UserEntity li = add("lisi", "r1", 1, false);
        assertEquals(zhang, this.userDmn.getUserByGuid(zhang.getGuid()));
        assertEquals(2, this.userDmn.getUserByGuids(List.of(zhang.getGuid(), li.getGuid())).size());
        assertEquals(List.of(li), this.userDmn.getUserByGuids(li.getGuid()));
        // Plain login-name lookup is exact in case: ZhangSan is stored, so zhangsan finds nothing.
        assertNull(this.userDmn.getUserByLoginName("zhangsan"));
        assertEquals(zhang, this.userDmn.getUserByLoginNameIgnoreCase("ZHANGSAN"));
        // Surrounding spaces are ignored here, and a missing user is refused with its login name
        // in the message rather than returned as null.
        assertEquals(zhang, this.userDmn.loadUserByLoginName(" ZhangSan "));
        assertRefused("nobody", () -> this.userDmn.loadUserByLoginName("nobody"));
        assertEquals("lisi", this.userDmn.getUserName("lisi"));
        assertEquals(zhang, this.userDmn.getUserByMobilephone("13800000000"));
        // Leaving out zhang's own guid leaves no other holder of the phone; leaving out li's still
        // finds zhang.
        assertNull(this.userDmn.getUserByMobilephoneAndGuidNot("13800000000", zhang.getGuid()));
        assertEquals(zhang, this.userDmn.getUserByMobilephoneAndGuidNot("13800000000", li.getGuid()));
        UserDTO byId = new UserDTO();
        byId.setId(li.getId());
        // A DTO with only li's id counts as existing, as does the entity; an empty DTO does not.
        assertTrue(this.userDmn.exists(byId));
        assertTrue(this.userDmn.exists(zhang));
        assertFalse(this.userDmn.exists(new UserDTO()));
        assertTrue(this.userDmn.existsByLoginName("lisi"));
        // A blank login name gives false rather than a refusal.
        assertFalse(this.userDmn.existsByLoginName(" "));
        assertEquals(li.getGuid(), this.userDmn.getSimpleInfo("lisi").getGuid());
    }

    @Test
    void fuzzyLookUpFollowsTheUniquenessSettings() {
        UserEntity user = add("zhangsan", "r1", 1, false);
        user.setMobilephone("13800000000");
        user.setEmail("zs@example.com");
        user.setJobNumber("J01");
        this.userDmn.modify(user);
        // The login name matches whatever the switches say, and leaving out the user's own guid
        // leaves nothing.
        assertEquals(user, this.userDmn.getUserFuzzily("zhangsan", true));
        assertNull(this.userDmn.getUserFuzzily("zhangsan", user.getGuid(), true));
        // The phone is no identity until strategy.mobilephone-must-unique is put as "true"; email
        // follows its own switch the same way.
        assertNull(this.userDmn.getUserFuzzily("13800000000", true));
        this.settings.put("strategy.mobilephone-must-unique", "true");
        assertEquals(user, this.userDmn.getUserFuzzily("13800000000", true));
        assertNull(this.userDmn.getUserFuzzily("zs@example.com", true));
        this.settings.put("strategy.email-must-unique", "true");
        assertEquals(user, this.userDmn.getUserFuzzily("zs@example.com", true));
        // The ignore-case lookup honours the job-number switch too: j01 finds J01 only once it is
        // on, and ZHANGSAN matches the login name.
        assertNull(this.userDmn.getUserFuzzilyIgnoreCase("j01", true));
        this.settings.put("strategy.job-number-must-unique", "true");
        assertEquals(user, this.userDmn.getUserFuzzilyIgnoreCase("j01", true));
        assertEquals(user, this.userDmn.getUserFuzzilyIgnoreCase("ZHANGSAN", true));

        // twin's login name equals user's phone, so with the phone switch on, that identity now
        // matches two users.
        UserEntity twin = add("13800000000", "r1", 1, false);
        // With userMustUnique true the two matches are refused, naming the identity; false returns
        // one of them; leaving out user's guid leaves twin alone.
        assertRefused("13800000000", () -> this.userDmn.getUserFuzzily("13800000000", true));
        assertNotNull(this.userDmn.getUserFuzzily("13800000000", false));
        assertEquals(twin, this.userDmn.getUserFuzzily("13800000000", user.getGuid(), true));
    }

    @Test
    void searchCombinesWordsStateLockRealmsAndExclusions() {
        UserEntity zhang = add("zhangsan", "r1", 1, false);
        UserEntity li = add("lisi", "r1", 1, true);
        UserEntity lisa = add("lisa", "r1", 1, true);
        UserEntity wang = add("wangwu", "r2", 2, false);
        // The search text matches regardless of case: ZHANG finds zhangsan.
        assertEquals(List.of(zhang), this.userDmn.listSearch(null, null, "ZHANG", null, null));
        // Space-separated words each match on their own, and results come back sorted by login
        // name: lisi before zhangsan.
        assertEquals(List.of(li, zhang), this.userDmn.listSearch(null, null, "zhang lisi", null, null));
        assertEquals(List.of(wang), this.userDmn.listSearch(2, 1, null, null, null));
        // isLocked 2 returns lisa and lisi, the users added locked, lisa first by login name;
        // state 2 with isLocked 1 returns wangwu alone.
        assertEquals(List.of(lisa, li), this.userDmn.listSearch(null, 2, null, null, null));
        assertEquals(List.of(zhang), this.userDmn.listSearch(null, 3, null, List.of("r1"), null));
        // All filters at once: state 1 drops wangwu, added in state 2, isLocked 2 drops the
        // unlocked zhangsan, and the exclusion drops lisa, so lisi alone matches "s".
        assertEquals(List.of(li), this.userDmn.listSearch(1, 2, "s", Set.of("r1", "r2"), List.of(lisa.getGuid())));
        // The percent sign is matched as a literal character, not a wildcard, so no login name
        // matches it.
        assertEquals(List.of(), this.userDmn.listSearch(null, null, "%", null, null));

        Page<User> first = this.userDmn.pageSearch(1, 2, null, null, null, null, null);
        // pageSearch counts pages from 1 and sorts by login name: page 1 of size 2 holds lisa and
        // lisi, page 2 wangwu and zhangsan, and the total counts all four.
        assertEquals(List.of("lisa", "lisi"), loginNames(first.getContent()));
        assertEquals(4, first.getTotalElements());
        assertEquals(List.of("wangwu", "zhangsan"), loginNames(this.userDmn.pageSearch(2, 2, null, null, null, null, null).getContent()));
        // A negative index gives page 1, and size 0 returns all four rows on one page.
        assertEquals(first.getContent(), this.userDmn.pageSearch(-1, 2, null, null, null, null, null).getContent());
        assertEquals(4, this.userDmn.pageSearch(1, 0, null, null, null, null, null).getContent().size());

        // getUserList runs the SQL as given against the user_entity table, binding named
        // parameters from the map.
        List<User> inRealm = this.userDmn.getUserList("select * from user_entity where realm_guid = :realm", Map.of("realm", "r2"));
        assertEquals(List.of(wang), inRealm);
    }

    @Test
    void listingsAndPages() {
        UserEntity zhang = add("zhangsan", "r1", 1, false);
        UserEntity li = add("lisi", "r1", 1, true);
        add("wangwu", "r2", 2, false);
        // freeman has no realm, so only it can appear in pageUsersWithoutRealm.
        add("freeman", null, 1, false);
        assertEquals(4, this.userDmn.getAllUsers().size());
        Page<User> page = this.userDmn.pageUsers(1, 3);
        // pageUsers counts pages from 0: page 1 of size 3 holds just the fourth user, while the
        // total counts all four.
        assertEquals(1, page.getContent().size());
        assertEquals(4, page.getTotalElements());
        // wangwu, added in state 2, and lisi, added locked, are left out; the others come in the
        // order they were added.
        assertEquals(List.of("zhangsan", "freeman"), loginNames(this.userDmn.findNormal()));
        // A null exclusion list leaves out no one, so all three users in state 1 return.
        assertEquals(3, this.userDmn.findByGuidNotInAndState(null, 1).size());
        assertEquals(List.of("lisi", "freeman"), loginNames(this.userDmn.findByGuidNotInAndState(List.of(zhang.getGuid()), 1)));
        // 1001 guids, zhang's last, exclude zhang just as the one-element list did.
        List<String> manyGuids = IntStream.range(0, 1000).mapToObj(String::valueOf).collect(Collectors.toList());
        manyGuids.add(zhang.getGuid());
        assertEquals(List.of("lisi", "freeman"), loginNames(this.userDmn.findByGuidNotInAndState(manyGuids, 1)));
        assertEquals(Set.of("lisi", "zhangsan"), Set.copyOf(loginNames(this.userDmn.listUsersOfRealms("r1"))));

        Set<String> byLoginName = Set.of("loginName");
        // The direction is read regardless of case, so "DESC" and "asc" both work.
        assertEquals(List.of("zhangsan", "lisi"),
                loginNames(this.userDmn.pageUsersOfRealms(0, 10, byLoginName, "DESC", "r1", null, null).getContent()));
        assertEquals(List.of("zhangsan"),
                loginNames(this.userDmn.pageUsersOfRealms(0, 10, byLoginName, "asc", "r1", "zhang", null).getContent()));
        assertEquals(List.of("lisi"),
                loginNames(this.userDmn.pageUsersOfRealms(0, 10, null, null, "r1", null, List.of(zhang.getGuid())).getContent()));
        // Search and exclusion combine: the only match, zhangsan, is excluded, so the page is
        // empty.
        assertEquals(List.of(), this.userDmn.pageUsersOfRealms(0, 10, null, null, "r1", "zhang", List.of(zhang.getGuid())).getContent());

        // pageUsersWithoutRealm counts pages from 1; size 0 still returns freeman, the condition
        // matches on the name, and user type 1 finds nobody.
        assertEquals(List.of("freeman"), loginNames(this.userDmn.pageUsersWithoutRealm(1, 0, 2, null).getContent()));
        assertEquals(List.of("freeman"), loginNames(this.userDmn.pageUsersWithoutRealm(1, 10, 2, "free").getContent()));
        assertEquals(List.of(), this.userDmn.pageUsersWithoutRealm(1, 10, 2, "zhang").getContent());
        assertEquals(List.of(), this.userDmn.pageUsersWithoutRealm(1, 10, 1, null).getContent());
    }

    @Test
    void dtosCarryNoPasswords() {
        UserEntity user = add("zhangsan", "r1", 1, false);
        this.userDmn.changeLoginPwd(user.getGuid(), "Pass1234");
        this.userDmn.changeSignPwd(user.getGuid(), "Sign1234");
        // Both passwords were set just before, so the nulls show that the conversion drops them.
        UserDTO dto = this.userDmn.convert2DTO((User) user);
        assertEquals(user.getGuid(), dto.getGuid());
        assertNull(dto.getLoginPwd());
        assertNull(dto.getSignPwd());
        assertNull(this.userDmn.convert2DTO(List.of(user)).get(0).getLoginPwd());
        // The list and page overloads and getAllUsers drop them the same way.
        assertNull(this.userDmn.convert2DTO(this.userDmn.pageUsers(0, 10)).getContent().get(0).getSignPwd());
        assertNull(this.userDmn.getAllUsers().get(0).getLoginPwd());
    }
}
