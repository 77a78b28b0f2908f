/*
 * Saves a user and finds one again by its login name.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dcc.security.api.account.User;

public interface UserCache {

    User save(User user);

    User getByLoginName(String loginName);
}
