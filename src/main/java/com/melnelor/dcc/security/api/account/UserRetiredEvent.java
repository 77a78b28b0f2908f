/*
 * Event carrying the user as source; retire publishes one in the test.
 */
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class UserRetiredEvent extends ApplicationEvent {

    public UserRetiredEvent(User user) {
        super(user);
    }
}
