/*
 * Slim user view of guid, login name and user name.
 */
package com.melnelor.dcc.security.api.account;

import lombok.Data;

@Data
public class SimpleUserDTO {
    private String guid;
    private String loginName;
    private String userName;
}
