/*
 * Gives static code access to dictionary rows by type through a repository held in a static field.
 */
package com.melnelor.dasc.util;

import com.melnelor.dasc.dictionary.impl.jpa.DictionaryEntity;
import com.melnelor.dasc.dictionary.impl.jpa.DictionaryRepo;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * Static access to the dictionary; Spring hands the repository in at start.
 */
@Component
public class DictionaryUtil {
    private static DictionaryRepo dictionaryRepo;

    /**
     * Spring calls this once it creates the component, filling the static field;
     * getDictionaryByType needs that to have happened.
     */
    @Resource
    public void setDictionaryRepo(DictionaryRepo dictionaryRepo) {
        DictionaryUtil.dictionaryRepo = dictionaryRepo;
    }

    public static List<DictionaryEntity> getDictionaryByType(String type) {
        return dictionaryRepo.findByType(type);
    }
}
