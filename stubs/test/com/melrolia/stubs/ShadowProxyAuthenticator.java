// Part of the C2DM proxy stand-in (another program, not project code): the proxy's authenticator
// for "com.melrolia.account". Its add-account screen adds the account and password that its user
// types there (AndroidHost.typeIntoProxyAddAccountScreen) and returns to the caller.
package com.melrolia.stubs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.melrolia.C2DMProxy.c2dm.ProviderService;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

@Implements(AccountManager.class)
public class ShadowProxyAuthenticator extends ShadowAccountManager
{
    static String strTypedAccount = null;
    static String strTypedPassword = null;

    @Implementation
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler)
    {
        AccountManagerFuture<Bundle> future = super.addAccount(accountType, authTokenType, requiredFeatures, options, activity, callback, handler);
        boolean blProxyInstalled = Arrays.stream(getAuthenticatorTypes()).anyMatch(a -> a.type.equals(accountType));
        if (activity != null && blProxyInstalled && strTypedAccount != null)
        {
            ProviderService.strPassword = strTypedPassword;
            addAccount(new Account(strTypedAccount, accountType));
        }
        return future;
    }
}
