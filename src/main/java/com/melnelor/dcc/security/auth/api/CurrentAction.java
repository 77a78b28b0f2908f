package com.melnelor.dcc.security.auth.api;

/**
 * The action of the current request, bound by Spring MVC. The push service reads none of its
 * members yet, so it holds none.
 */
public class CurrentAction {
}
