/*
 * Spring bean for SyncUserSvc; the interface declares nothing to implement.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.account.api.SyncUserSvc;

import org.springframework.stereotype.Service;

@Service
public class SyncUserSvcImpl implements SyncUserSvc {
}
