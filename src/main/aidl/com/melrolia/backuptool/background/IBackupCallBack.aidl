package com.melrolia.backuptool.background;

// Progress of a backup, called back by the backup tool app.
interface IBackupCallBack {
    void onStartService(boolean isSuccess);
    void onOneStartBackup(int type, int curnum, int total);
    void onOneEndBackup(int type, int result);
    void onBackupError(int type);
    void onUpload(int type, int state);
    void onUploadProcess(int num);
    void onUploadEnd(int state);
    void onFinish(boolean isSuccess);
    void resHasEnoughSpace(boolean isEnough);
}
