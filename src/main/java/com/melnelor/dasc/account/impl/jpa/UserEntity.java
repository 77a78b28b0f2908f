/*
 * JPA entity implementing User, with Lombok's @Data generating the accessors; sortNo and jobNumber
 * are columns that User does not expose.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dcc.security.api.account.User;

import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PrePersist;

import lombok.Data;

@Data
@Entity
public class UserEntity implements User {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String guid;
    private String loginName;
    private String userName;
    private String loginPwd;
    private String signPwd;
    private String email;
    private String iconUrl;
    private String mobilephone;
    private String postcode;
    private String remark;
    private Integer state;
    private Integer userType;
    private Boolean isLocked;
    private Integer loginFailCount;
    private String realmGuid;
    private Integer sortNo;
    /**
     * The fuzzy lookups match it only while the job-number uniqueness flag is true.
     */
    private String jobNumber;

    /**
     * A guid set beforehand, as a push may do, survives; only a null guid gets a random UUID
     * before the first insert.
     */
    @PrePersist
    void prePersist() {
        this.guid = this.guid == null ? UUID.randomUUID().toString() : this.guid;
    }
}
