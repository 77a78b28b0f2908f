package com.melnelor.dasc.account.api;

/**
 * Injected into UserDmnImpl, which calls none of its members yet.
 */
public interface SyncUserSvc {
}
