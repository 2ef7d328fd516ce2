package com.melrolia.C2DMProxy.c2dm;

// Asked by the C2DM proxy app before its account is removed.
interface IRemovalChecker {
    boolean CanRemoveAccount();
}
