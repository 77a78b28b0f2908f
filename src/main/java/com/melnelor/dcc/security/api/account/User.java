/*
 * Accessors shared by UserEntity and UserDTO, so either can go where a User is asked for; sortNo
 * and jobNumber are not part of it, so code holding only a User cannot reach them.
 */
package com.melnelor.dcc.security.api.account;

public interface User {

    Integer getId();

    void setId(Integer id);

    String getGuid();

    void setGuid(String guid);

    String getLoginName();

    void setLoginName(String loginName);

    String getUserName();

    void setUserName(String userName);

    String getLoginPwd();

    void setLoginPwd(String loginPwd);

    String getSignPwd();

    void setSignPwd(String signPwd);

    String getEmail();

    void setEmail(String email);

    String getIconUrl();

    void setIconUrl(String iconUrl);

    String getMobilephone();

    void setMobilephone(String mobilephone);

    String getPostcode();

    void setPostcode(String postcode);

    String getRemark();

    void setRemark(String remark);

    Integer getState();

    void setState(Integer state);

    Integer getUserType();

    void setUserType(Integer userType);

    /**
     * Boxed, so it can be null; UserRepo.findNormal returns only rows where it is false.
     */
    Boolean getIsLocked();

    void setIsLocked(Boolean isLocked);

    Integer getLoginFailCount();

    void setLoginFailCount(Integer loginFailCount);

    String getRealmGuid();

    void setRealmGuid(String realmGuid);
}
