// Stand-in for the backup tool app's background service (another program, not part of this
// project): it answers IBackupService and reports a backup run through the registered callback.
package com.melrolia.backuptool.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class BackupToolService extends Service
{
    public static boolean blLoggedIn = true;
    public static boolean blBackupSucceeds = true;
    /** False: a started backup keeps running and reports no finish, as a long one does. */
    public static boolean blBackupEnds = true;
    /** How many backups were started, for whoever checks the stand-in. */
    public static int iBackupsStarted = 0;

    final List<IBackupCallBack> m_lsCallbacks = new ArrayList<IBackupCallBack>();

    final IBackupService.Stub m_objBinder = new IBackupService.Stub()
    {
        public boolean hasLoginAccount()
        {
            return blLoggedIn;
        }

        public void registerCallback(String packageName, IBackupCallBack callback)
        {
            m_lsCallbacks.add(callback);
        }

        public void startBackup() throws RemoteException
        {
            iBackupsStarted++;
            for (IBackupCallBack callback : m_lsCallbacks)
            {
                callback.onStartService(true);
                callback.onOneStartBackup(0, 1, 1);
                callback.onOneEndBackup(0, blBackupSucceeds ? 0 : 1);
                callback.onUploadEnd(blBackupSucceeds ? 0 : 1);
                if (blBackupEnds)
                    callback.onFinish(blBackupSucceeds);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return m_objBinder;
    }
}
