/*
 * Generic row: fieldName tells what kind of record it is, and clobValue, a large text column,
 * holds its content, such as a pushed JSON object.
 */
package com.melnelor.dasc.extended.impl.jpa;

import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.PrePersist;

import lombok.Data;

@Data
@Entity
public class ExtendedInfo {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String guid;
    private String fieldName;
    @Lob
    private String clobValue;

    /**
     * Keeps a preset guid, else sets a random UUID before the first insert.
     */
    @PrePersist
    void prePersist() {
        this.guid = this.guid == null ? UUID.randomUUID().toString() : this.guid;
    }
}
