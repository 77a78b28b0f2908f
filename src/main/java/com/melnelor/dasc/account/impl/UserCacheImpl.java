/*
 * Saves and reads users straight through UserRepo, turning other User types into UserEntity first.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dasc.account.api.UserCache;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.account.impl.jpa.UserRepo;
import com.melnelor.dcc.security.api.account.User;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * Users are kept in the database alone; this looks them up there.
 */
@Service
public class UserCacheImpl implements UserCache {
    @Resource
    UserRepo userRepo;

    @Override
    public User save(User user) {
        // A UserEntity is saved as is; any other User, such as a UserDTO, goes through
        // BeanHelper.copyProperties with UserEntity.class, since UserRepo stores only UserEntity.
        UserEntity entity = user instanceof UserEntity ? (UserEntity) user
                : (UserEntity) BeanHelper.copyProperties(user, UserEntity.class);
        return this.userRepo.save(entity);
    }

    @Override
    public User getByLoginName(String loginName) {
        return this.userRepo.getByLoginName(loginName);
    }
}
