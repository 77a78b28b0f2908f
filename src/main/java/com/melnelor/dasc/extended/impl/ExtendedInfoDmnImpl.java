/*
 * Backs ExtendedInfoDmn with ExtendedInfoRepo on top of GenericDmnImpl, from which loadByGuid is
 * inherited.
 */
package com.melnelor.dasc.extended.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.extended.api.ExtendedInfoDmn;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfo;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoRepo;

import java.util.Collection;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ExtendedInfoDmnImpl extends GenericDmnImpl<ExtendedInfo, Integer> implements ExtendedInfoDmn {
    @Resource
    ExtendedInfoRepo extendedInfoRepo;

    @Override
    public String getEntityName() {
        return "扩展信息";
    }

    /**
     * Returns extendedInfoRepo typed as the raw GuidCrudRepository.
     */
    public GuidCrudRepository getRepository() {
        return this.extendedInfoRepo;
    }

    @Override
    public ExtendedInfo save(ExtendedInfo extendedInfo) {
        // Saving a new row lets ExtendedInfo's prePersist set its guid, which DataPushServiceImpl
        // returns to its caller.
        return this.extendedInfoRepo.save(extendedInfo);
    }

    @Override
    public List<ExtendedInfo> listByFieldName(String fieldName) {
        return this.extendedInfoRepo.findByFieldName(fieldName);
    }

    @Override
    public void deleteByGuids(Collection<String> guids) {
        // One deleteByGuid per guid, in iteration order; an empty collection deletes nothing.
        guids.forEach(this.extendedInfoRepo::deleteByGuid);
    }
}
