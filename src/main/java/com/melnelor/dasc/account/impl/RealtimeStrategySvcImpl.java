/*
 * Implements the strategy with the Spring Environment alone, reading one property per getter.
 * String rules come back null when their property is unset, and the four switches fall back to
 * false. Property sources are searched in order, so a source placed ahead of the rest, as the test
 * adds, overrides the configured values from the next call on.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.account.api.RealtimeStrategySvc;

import javax.annotation.Resource;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Reads the "strategy." settings anew at each call, so a changed setting takes effect at once.
 */
@Service
public class RealtimeStrategySvcImpl implements RealtimeStrategySvc {
    @Resource
    Environment environment;

    @Override
    public String getEmailRuleValue() {
        // A null rule means none is configured; the test expects prepare to give a field no entry
        // when its rule is unset.
        return this.environment.getProperty("strategy.email-rule-value");
    }

    @Override
    public String getEmailRuleDesc() {
        return this.environment.getProperty("strategy.email-rule-desc");
    }

    @Override
    public String getLoginNameRuleValue() {
        return this.environment.getProperty("strategy.login-name-rule-value");
    }

    @Override
    public String getLoginNameRuleDesc() {
        return this.environment.getProperty("strategy.login-name-rule-desc");
    }

    @Override
    public String getUserNameRuleValue() {
        return this.environment.getProperty("strategy.user-name-rule-value");
    }

    @Override
    public String getUserNameRuleDesc() {
        return this.environment.getProperty("strategy.user-name-rule-desc");
    }

    @Override
    public String getMobilephoneRuleValue() {
        return this.environment.getProperty("strategy.mobilephone-rule-value");
    }

    @Override
    public String getMobilephoneRuleDesc() {
        return this.environment.getProperty("strategy.mobilephone-rule-desc");
    }

    @Override
    public boolean getPasswordComplexityCheck() {
        // The Environment converts text such as "true" to Boolean, so a string property works;
        // unset gives false and the check stays off.
        return this.environment.getProperty("strategy.password-complexity-check", Boolean.class, false);
    }

    @Override
    public String getPasswordComplexityRuleValue() {
        return this.environment.getProperty("strategy.password-complexity-rule-value");
    }

    @Override
    public String getPasswordComplexityRuleDesc() {
        return this.environment.getProperty("strategy.password-complexity-rule-desc");
    }

    @Override
    public boolean getMobilephoneMustUnique() {
        // The test expects getUserFuzzily to accept a phone number as an identity only while this
        // is true.
        return this.environment.getProperty("strategy.mobilephone-must-unique", Boolean.class, false);
    }

    @Override
    public boolean getEmailMustUnique() {
        return this.environment.getProperty("strategy.email-must-unique", Boolean.class, false);
    }

    @Override
    public boolean getJobNumberMustUnique() {
        return this.environment.getProperty("strategy.job-number-must-unique", Boolean.class, false);
    }
}
