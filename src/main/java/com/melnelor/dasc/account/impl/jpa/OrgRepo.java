/*
 * OrgEntity repository; DataPushServiceImpl loads and deletes orgs through it by guid.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

public interface OrgRepo extends GuidCrudRepository<OrgEntity, Integer> {
}
