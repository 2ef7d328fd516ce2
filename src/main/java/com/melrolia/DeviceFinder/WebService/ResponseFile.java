/*
 * Holds a response stream with two lengths. WebService fills them from the Content-Length and
 * Total-Length response headers, and each is 0 when its header is absent.
 */
package com.melrolia.DeviceFinder.WebService;

import java.io.InputStream;

public class ResponseFile
{
    private InputStream m_streamFile = null;
    private long m_lLength = 0;
    private long m_lTotal = 0;

    public void SetFile(InputStream streamFile, long lLength, long lTotal)
    {
        m_streamFile = streamFile;
        m_lLength = lLength;
        m_lTotal = lTotal;
    }
    public InputStream GetFileStream()
    {
        return m_streamFile;
    }
    public long GetRemainLength()
    {
        return m_lLength;
    }
    public long GetTotalLength()
    {
        return m_lTotal;
    }
}
