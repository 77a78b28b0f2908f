/*
 * Event carrying the user as source; transfers out and in each publish one.
 */
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class UserTransferredEvent extends ApplicationEvent {

    public UserTransferredEvent(User user) {
        super(user);
    }
}
