// Stand-in for the maker's base framework (com.melnelor.bdf), which no registry serves.
package com.melnelor.bdf.springboot.dao.springdata;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Repository;

@Repository
public class GenericDao {
    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Runs the HQL with values bound to ?1..?n in order.
     */
    public List query(Class entityClass, String hql, Object[] values) {
        return bind(this.entityManager.createQuery(hql, entityClass), values).getResultList();
    }

    /**
     * One 0-based page of the HQL, with the total counted by the same query without its order by.
     */
    public Page query(int pageIndex, int pageSize, Class entityClass, String hql, Object[] values) {
        String countHql = "select count(*) " + hql.replaceFirst("(?i)\\s+order\\s+by\\s.*$", "");
        Long total = (Long) bind(this.entityManager.createQuery(countHql), values).getSingleResult();
        List content = bind(this.entityManager.createQuery(hql, entityClass), values)
                .setFirstResult(pageIndex * pageSize).setMaxResults(pageSize).getResultList();
        return new PageImpl(content, PageRequest.of(pageIndex, pageSize), total);
    }

    public List nativeQuery(Class entityClass, String sql, Map<String, Object> args) {
        Query query = this.entityManager.createNativeQuery(sql, entityClass);
        args.forEach(query::setParameter);
        return query.getResultList();
    }

    private Query bind(Query query, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            query.setParameter(i + 1, values[i]);
        }
        return query;
    }
}
