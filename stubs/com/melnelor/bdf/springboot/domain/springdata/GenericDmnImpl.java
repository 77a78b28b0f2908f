// Stand-in for the maker's base framework (com.melnelor.bdf), which no registry serves.
package com.melnelor.bdf.springboot.domain.springdata;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Sort;

public abstract class GenericDmnImpl<T, ID> {

    public abstract String getEntityName();

    public abstract GuidCrudRepository getRepository();

    public T loadByGuid(String guid) {
        T entity = (T) getRepository().getByGuid(guid);
        if (entity == null) {
            throw new BusinessException("标识为[{0}]的{1}不存在", guid, getEntityName());
        }
        return entity;
    }

    public List findAll(Sort sort) {
        return getRepository().findAll(sort);
    }

    public List findByGuids(Collection<String> guids) {
        return getRepository().findByGuidIn(guids);
    }

    public boolean existsByGuid(String guid) {
        return getRepository().existsByGuid(guid);
    }

    public boolean existsById(ID id) {
        return getRepository().existsById(id);
    }
}
