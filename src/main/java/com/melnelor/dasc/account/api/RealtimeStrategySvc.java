/*
 * Gives the account rules: a value and a description for each field rule, a password complexity
 * switch, and three uniqueness switches that the test ties to which fields, besides the login
 * name, can identify a user.
 */
package com.melnelor.dasc.account.api;

/**
 * The account strategy, read from the settings at each call.
 */
public interface RealtimeStrategySvc {

    String getEmailRuleValue();

    String getEmailRuleDesc();

    String getLoginNameRuleValue();

    String getLoginNameRuleDesc();

    String getUserNameRuleValue();

    String getUserNameRuleDesc();

    String getMobilephoneRuleValue();

    String getMobilephoneRuleDesc();

    boolean getPasswordComplexityCheck();

    String getPasswordComplexityRuleValue();

    String getPasswordComplexityRuleDesc();

    boolean getMobilephoneMustUnique();

    boolean getEmailMustUnique();

    boolean getJobNumberMustUnique();
}
