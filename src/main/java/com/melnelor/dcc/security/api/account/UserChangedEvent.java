/*
 * Event carrying the user as source; one modify publishes one in the test.
 */
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class UserChangedEvent extends ApplicationEvent {

    public UserChangedEvent(User user) {
        super(user);
    }
}
