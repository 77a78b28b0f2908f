/*
 * JPA entity for an org, which DataPushServiceImpl builds from pushed JSON and saves directly.
 */
package com.melnelor.dasc.account.impl.jpa;

import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PrePersist;

import lombok.Data;

@Data
@Entity
public class OrgEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String guid;
    private String orgName;
    private String parentGuid;
    private String realmGuid;

    /**
     * A preset guid, such as one pushed, is kept; otherwise a random UUID is set before the first
     * insert.
     */
    @PrePersist
    void prePersist() {
        this.guid = this.guid == null ? UUID.randomUUID().toString() : this.guid;
    }
}
