/*
 * Event carrying the user as source; depart publishes one in the test.
 */
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class UserDepartedEvent extends ApplicationEvent {

    public UserDepartedEvent(User user) {
        super(user);
    }
}
