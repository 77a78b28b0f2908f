/*
 * Saves ExtendedInfo rows, lists them by field name, loads one by guid and deletes them by guid.
 */
package com.melnelor.dasc.extended.api;

import com.melnelor.dasc.extended.impl.jpa.ExtendedInfo;

import java.util.Collection;
import java.util.List;

public interface ExtendedInfoDmn {

    ExtendedInfo save(ExtendedInfo extendedInfo);

    List<ExtendedInfo> listByFieldName(String fieldName);

    ExtendedInfo loadByGuid(String guid);

    void deleteByGuids(Collection<String> guids);
}
