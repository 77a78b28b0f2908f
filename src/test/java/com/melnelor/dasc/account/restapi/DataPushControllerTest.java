/*
 * Tests the data-push REST endpoints under /datas/pushes/ through MockMvc against an in-memory H2
 * database, with each test run in a transaction that Spring's test support rolls back. Pushes are
 * first staged with add, which returns a guid. The list, get and del endpoints then inspect or
 * drop staged records. The accept and batchAccept endpoints apply staged records, to users seen
 * through UserDmn or to orgs seen through OrgRepo, and take them off the staged lists. Types 11,
 * 12 and 13 are user create, update and delete, and 21, 22 and 23 are the same for orgs.
 */
package com.melnelor.dasc.account.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dasc.account.impl.jpa.OrgRepo;
import com.melnelor.dcc.security.api.account.User;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.annotation.Resource;
import javax.transaction.Transactional;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:security")
@AutoConfigureMockMvc
@Transactional
class DataPushControllerTest {
    /**
     * The trailing slash lets helpers append bare endpoint names such as "add" or "users/list".
     */
    private static final String PUSHES = "/datas/pushes/";

    @Resource
    MockMvc mockMvc;
    @Resource
    UserDmn userDmn;
    @Resource
    OrgRepo orgRepo;

    /**
     * Both the HTTP status and the "code" field of the JSON envelope must be 200, so a refused
     * request fails here. Callers read "data" from the returned envelope.
     */
    private JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
        String body = this.mockMvc.perform(request).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8);
        JSONObject result = JSON.parseObject(body);
        assertEquals(200, result.getIntValue("code"));
        return result;
    }

    /**
     * The body is serialized with fastjson2: add sends a parsed JSONObject, while del and
     * batchAccept send a List of guids, which becomes a JSON array.
     */
    private static MockHttpServletRequestBuilder postJson(String path, Object body) {
        return post(PUSHES + path).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body));
    }

    /**
     * The "data" of an add response is the guid of the newly staged push, which the other
     * endpoints take as their key.
     */
    private String add(String push) throws Exception {
        return call(postJson("add", JSON.parseObject(push))).getString("data");
    }

    /**
     * Unlike batchAccept, accept takes its guid as a request parameter rather than a JSON body.
     */
    private void accept(String guid) throws Exception {
        call(post(PUSHES + "accept").param("guid", guid));
    }

    /**
     * The kind is "users" or "orgs". Guids keep response order, and tests compare them with
     * List.of in add order, so they rely on the list returning records in insertion order.
     */
    private List<String> listed(String kind) throws Exception {
        JSONArray records = call(get(PUSHES + kind + "/list")).getJSONArray("data");
        return records.stream().map(record -> ((JSONObject) record).getString("guid")).toList();
    }

    /**
     * MockMvc has no error page, so the BusinessException comes out as the cause.
     */
    private String refusal(MockHttpServletRequestBuilder request) {
        // Passing error.toString() as the failure message shows what was actually thrown when the
        // cause is something else.
        Exception error = assertThrows(Exception.class, () -> this.mockMvc.perform(request));
        assertTrue(error.getCause() instanceof BusinessException, error.toString());
        return error.getCause().getMessage();
    }

    @Test
    void addStagesEachKindAndListsIt() throws Exception {
        // Delete pushes (13, 23) carry only a guid and no nested object, yet they are listed
        // alongside the create pushes of their kind.
        String user = add("{\"type\":11,\"realmGuid\":\"r1\",\"user\":{\"loginName\":\"zhangsan\",\"userName\":\"张三\",\"loginPwd\":\"Pass1234\"}}");
        String userDelete = add("{\"type\":13,\"guid\":\"u1\"}");
        String org = add("{\"type\":21,\"org\":{\"orgName\":\"总部\"}}");
        String orgDelete = add("{\"type\":23,\"guid\":\"o1\"}");
        assertEquals(List.of(user, userDelete), listed("users"));
        assertEquals(List.of(org, orgDelete), listed("orgs"));
    }

    @Test
    void addRefusesWrongTypesAndMissingFields() throws Exception {
        // An unknown type is refused with a message echoing it. A type whose nested object is
        // missing is refused naming "user" or "org". A blank guid on a delete is refused naming
        // "guid".
        assertTrue(refusal(postJson("add", JSON.parseObject("{\"type\":99}"))).contains("99"));
        assertTrue(refusal(postJson("add", JSON.parseObject("{\"type\":11,\"org\":{}}"))).contains("user"));
        assertTrue(refusal(postJson("add", JSON.parseObject("{\"type\":22,\"user\":{}}"))).contains("org"));
        assertTrue(refusal(postJson("add", JSON.parseObject("{\"type\":13,\"guid\":\" \"}"))).contains("guid"));
        // Refused adds must leave nothing staged.
        assertEquals(List.of(), listed("users"));
        assertEquals(List.of(), listed("orgs"));
    }

    @Test
    void getAnswersTheNestedUserOrOrgAlone() throws Exception {
        String user = add("{\"type\":11,\"realmGuid\":\"r1\",\"user\":{\"loginName\":\"zhangsan\",\"userName\":\"张三\"}}");
        // get answers only the nested user, so the push-level type and realmGuid come back null.
        JSONObject pushed = call(get(PUSHES + "get").param("guid", user)).getJSONObject("data");
        assertEquals("张三", pushed.getString("userName"));
        assertNull(pushed.get("type"));
        assertNull(pushed.get("realmGuid"));
        String org = add("{\"type\":21,\"org\":{\"orgName\":\"总部\"}}");
        assertEquals("总部", call(get(PUSHES + "get").param("guid", org)).getJSONObject("data").getString("orgName"));
    }

    @Test
    void delRemovesTheGivenRecords() throws Exception {
        String first = add("{\"type\":13,\"guid\":\"u1\"}");
        String second = add("{\"type\":13,\"guid\":\"u2\"}");
        // del takes a JSON array of guids and removes only those records.
        call(postJson("del", List.of(first)));
        assertEquals(List.of(second), listed("users"));
    }

    @Test
    void acceptAppliesUserPushesThroughTheDomain() throws Exception {
        accept(add("{\"type\":11,\"realmGuid\":\"r1\",\"user\":{\"guid\":\"u1\",\"loginName\":\"zhangsan\","
                + "\"userName\":\"张三\",\"loginPwd\":\"Pass1234\",\"email\":\"zs@example.com\"}}"));
        User user = this.userDmn.getUserByGuid("u1");
        assertEquals("r1", user.getRealmGuid());
        assertTrue(this.userDmn.verifyLoginPwd("zhangsan", "Pass1234"));
        // Once accepted, a push is no longer staged.
        assertEquals(List.of(), listed("users"));

        // An update carrying only userName keeps the stored email and password. Because the push
        // has no realmGuid, the realm becomes "default", as the assertion at 134 shows.
        accept(add("{\"type\":12,\"user\":{\"guid\":\"u1\",\"userName\":\"张三丰\"}}"));
        user = this.userDmn.getUserByGuid("u1");
        assertEquals("张三丰", user.getUserName());
        assertEquals("zs@example.com", user.getEmail());
        assertEquals("default", user.getRealmGuid());
        assertTrue(this.userDmn.verifyLoginPwd("zhangsan", "Pass1234"));

        // A mobilephone value the domain rejects makes accept fail with its validation message,
        // and the staged push is not applied.
        String invalid = add("{\"type\":12,\"user\":{\"guid\":\"u1\",\"mobilephone\":\"12800000000\"}}");
        assertTrue(refusal(post(PUSHES + "accept").param("guid", invalid)).contains("电话号码"));
        // Updating a guid with no stored user is refused with a message that names that guid.
        assertTrue(refusal(post(PUSHES + "accept").param("guid", add("{\"type\":12,\"user\":{\"guid\":\"u9\"}}"))).contains("u9"));

        // A user delete push removes the user, so its login name no longer exists.
        accept(add("{\"type\":13,\"guid\":\"u1\"}"));
        assertFalse(this.userDmn.existsByLoginName("zhangsan"));
    }

    @Test
    void acceptAppliesOrgPushes() throws Exception {
        accept(add("{\"type\":21,\"realmGuid\":\"r1\",\"org\":{\"guid\":\"o1\",\"orgName\":\"总部\"}}"));
        // An org update sets parentGuid and realmGuid from the push, while the orgName from the
        // create stays.
        accept(add("{\"type\":22,\"realmGuid\":\"r2\",\"org\":{\"guid\":\"o1\",\"parentGuid\":\"o0\"}}"));
        OrgEntity org = this.orgRepo.getByGuid("o1");
        assertEquals("总部", org.getOrgName());
        assertEquals("o0", org.getParentGuid());
        assertEquals("r2", org.getRealmGuid());
        accept(add("{\"type\":23,\"guid\":\"o1\"}"));
        // After the delete push, getByGuid finds nothing and returns null.
        assertNull(this.orgRepo.getByGuid("o1"));
        assertEquals(List.of(), listed("orgs"));
    }

    @Test
    void batchAcceptAcceptsEachAndUnknownGuidsAreRefused() throws Exception {
        String first = add("{\"type\":11,\"user\":{\"loginName\":\"zhangsan\"}}");
        String second = add("{\"type\":11,\"user\":{\"loginName\":\"lisi\"}}");
        // Both guids are accepted in one call, which creates both users and empties the staged
        // user list.
        call(postJson("batchAccept", List.of(first, second)));
        assertTrue(this.userDmn.existsByLoginName("zhangsan"));
        assertTrue(this.userDmn.existsByLoginName("lisi"));
        assertEquals(List.of(), listed("users"));
        // An accepted push is no longer staged, so accepting its guid again is refused with a
        // message naming it.
        assertTrue(refusal(post(PUSHES + "accept").param("guid", first)).contains(first));
    }
}
