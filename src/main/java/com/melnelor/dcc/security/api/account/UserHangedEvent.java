/*
 * Event carrying the user as source; hang publishes one in the test.
 */
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class UserHangedEvent extends ApplicationEvent {

    public UserHangedEvent(User user) {
        super(user);
    }
}
