/*
 * Plain Lombok bean with OrgEntity's four data fields and no id.
 */
package com.melnelor.dcc.security.api.account;

import lombok.Data;

@Data
public class OrgDTO {
    private String guid;
    private String orgName;
    private String parentGuid;
    private String realmGuid;
}
