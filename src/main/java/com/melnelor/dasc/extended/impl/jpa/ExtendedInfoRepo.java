/*
 * ExtendedInfo repository; findByFieldName derives an equality query on fieldName.
 */
package com.melnelor.dasc.extended.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

public interface ExtendedInfoRepo extends GuidCrudRepository<ExtendedInfo, Integer> {

    List<ExtendedInfo> findByFieldName(String fieldName);
}
