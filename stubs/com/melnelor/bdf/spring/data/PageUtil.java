// Stand-in for the maker's base framework (com.melnelor.bdf), which no registry serves.
package com.melnelor.bdf.spring.data;

import com.melnelor.bdf.base.common.helper.BeanHelper;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public class PageUtil {

    public static Sort getSort(String... properties) {
        return Sort.by(properties);
    }

    public static Sort getSort(Sort.Direction direction, String... properties) {
        return Sort.by(direction, properties);
    }

    /**
     * The page index is 0-based. A page size of 0 or less puts every row on the first page.
     */
    public static Pageable getPageRequest(Integer pageIndex, Integer pageSize, Sort sort) {
        if (pageSize <= 0) {
            return PageRequest.of(0, Integer.MAX_VALUE, sort);
        }
        return PageRequest.of(pageIndex, pageSize, sort);
    }

    public static Page convertPage(Page page, Class targetClass, boolean ignoreNull, String[] ignoreProperties) {
        return new PageImpl(BeanHelper.convertList(page.getContent(), targetClass, ignoreNull, ignoreProperties),
                page.getPageable(), page.getTotalElements());
    }
}
