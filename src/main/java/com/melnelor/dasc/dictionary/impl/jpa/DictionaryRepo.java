/*
 * Finds dictionary rows by type; DictionaryUtil offers this through a static method.
 */
package com.melnelor.dasc.dictionary.impl.jpa;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DictionaryRepo extends JpaRepository<DictionaryEntity, Integer> {

    List<DictionaryEntity> findByType(String type);
}
