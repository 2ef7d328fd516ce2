package com.melrolia.backuptool.background;

import com.melrolia.backuptool.background.IBackupCallBack;

// Service of the backup tool app, bound with action com.melrolia.backuptool.background.IBackupService.
interface IBackupService {
    boolean hasLoginAccount();
    void registerCallback(String packageName, IBackupCallBack callback);
    void startBackup();
}
