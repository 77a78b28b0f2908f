/*
 * Detached User holding only the interface's fields, so no jobNumber or sortNo; the test expects
 * convert2DTO and getAllUsers to leave its passwords null.
 */
package com.melnelor.dcc.security.api.account;

import lombok.Data;

@Data
public class UserDTO implements User {
    private Integer id;
    private String guid;
    private String loginName;
    private String userName;
    private String loginPwd;
    private String signPwd;
    private String email;
    private String iconUrl;
    private String mobilephone;
    private String postcode;
    private String remark;
    private Integer state;
    private Integer userType;
    private Boolean isLocked;
    private Integer loginFailCount;
    private String realmGuid;
}
