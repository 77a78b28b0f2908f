// Stand-in for the maker's base framework (com.melnelor.bdf), which no registry serves.
package com.melnelor.bdf.springboot.dao.springdata;

import java.util.Collection;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface GuidCrudRepository<T, ID> extends JpaRepository<T, ID> {

    T getByGuid(String guid);

    List<T> findByGuidIn(Collection<String> guids);

    boolean existsByGuid(String guid);

    @Transactional
    void deleteByGuid(String guid);
}
