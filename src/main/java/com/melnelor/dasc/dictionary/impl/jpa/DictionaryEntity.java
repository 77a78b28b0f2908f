/*
 * Dictionary row of type, mark and name; the test expects rows of type "1" as prepare's levels,
 * with the mark as value.
 */
package com.melnelor.dasc.dictionary.impl.jpa;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class DictionaryEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String type;
    private String mark;
    private String name;
}
