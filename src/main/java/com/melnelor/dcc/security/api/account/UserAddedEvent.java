/*
 * Event carrying the added user as source; the test reads it with getSource.
 */
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class UserAddedEvent extends ApplicationEvent {

    public UserAddedEvent(User user) {
        super(user);
    }
}
