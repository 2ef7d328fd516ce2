package com.melrolia.C2DMProxy.c2dm;

// Account provider of the C2DM proxy app, bound with action com.melrolia.C2DMProxy.c2dm.intent.IAccountProvider.
interface IAccountProvider {
    String GetUserPassword();
    boolean IsUserActivated();
    String GetUserCookieContainer();
}
