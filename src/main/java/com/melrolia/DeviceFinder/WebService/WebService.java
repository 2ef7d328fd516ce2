/*
 * Base class for SOAP service clients. A subclass gets a request from GetRequestPackage, fills its
 * properties and runs Execute, then reads GetResponseStatus and GetResponseValue from the stored
 * response. One envelope, cookie string, header list and timeout live on the instance and are
 * reused across calls. A session cookie returned by the server replaces the stored one after each
 * successful call. The second Execute overload hands the raw body to a ResponseFile instead of
 * parsing it.
 */
package com.melrolia.DeviceFinder.WebService;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicHeader;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public abstract class WebService
{
    private static final String LOG_TAG = "WebService";

    /**
     * Names must match the server's Status text exactly, because GetResponseStatus converts it
     * with valueOf; unknown text becomes UnknownFail.
     */
    public enum Status
    {
        Success,
        UnknownFail,
        CheckAccountFail,
        WithoutLogin,
        GetServiceURLFail,
        GetAccessRightFail,
        GetImageDataFail,
        FileNotExist,
        AccessFileFail,
        BadParameter,
        DBCommandFail,
        NoDataMatch,
        CreateAccountFail,
        AccountExist,
        ServiceAlreadyRegistered
    }

    private String m_strNameSpace = ServerProperty.GetNamespace();
    private String m_strURL = "";
    private SoapSerializationEnvelope m_objEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    private SoapObject m_objResponse = null;
    private String m_strCookieContainer = "";
    private List<BasicHeader> m_lsHeader = new ArrayList<BasicHeader>();
    /**
     * The value is in milliseconds and is used as both the connect and the read timeout; 15000 is
     * 15 seconds.
     */
    private int m_iTimeout = 15000;
    private String responseString = "";

    protected WebService()
    {
        m_objEnvelope.dotNet = true;
        // dotNet switches ksoap2 to its .NET encoding style, and the mapping makes String[]
        // properties serialize through MarshalArray as repeated string elements.
        m_objEnvelope.addMapping(m_objEnvelope.xsd, "String[]", String[].class, new MarshalArray());
    }

    protected WebService(String strURL)
    {
        SetURL(strURL);
        m_objEnvelope.dotNet = true;
        m_objEnvelope.addMapping(m_objEnvelope.xsd, "String[]", String[].class, new MarshalArray());
    }

    public void SetURL(String strURL)
    {
        m_strURL = strURL;
    }

    public String GetURL()
    {
        return m_strURL;
    }

    public String GetCookieContainer()
    {
        return m_strCookieContainer;
    }

    public void SetCookieContainer(String strCookieContainer)
    {
        m_strCookieContainer = strCookieContainer;
    }

    public boolean AddHeader(String strKey, String strValue)
    {
        return m_lsHeader.add(new BasicHeader(strKey, strValue));
    }

    public void ClearHeader()
    {
        m_lsHeader.clear();
    }

    public int GetTimeout()
    {
        return m_iTimeout;
    }

    public void SetTimeout(int iTimeout)
    {
        m_iTimeout = iTimeout;
    }

    protected SoapObject GetRequestPackage(String strMethodName)
    {
        SoapObject objRequest = null;
        // For an empty name the result is null, so callers must check it before passing it to
        // Execute.
        if (strMethodName == "")
            Log.e(LOG_TAG, "GetRequestPackage: " + strMethodName);
        else
            objRequest = new SoapObject(m_strNameSpace, strMethodName);
        return objRequest;
    }

    protected boolean Execute(SoapObject objRequest)
    {
    	Log.i(LOG_TAG, "Execute: " + objRequest.getName() + " AND NameSpace: " + m_strNameSpace + " AND URL: " + m_strURL);
    	Log.d("AndroidFinder", "m_strURL: " + m_strURL);
        if ("".equals(m_strURL))
        {
            Log.e(LOG_TAG, "Execute - URL " + m_strURL);
            return false;
        }
        else
        {
            boolean blExecute = false;
            m_objEnvelope.setOutputSoapObject(objRequest);
            // A new transport is built for each call and carries only the stored cookie, extra
            // headers and timeout.
            SessionHttpTransport objHttp = new SessionHttpTransport(m_strURL);
            objHttp.SetSessionID(m_strCookieContainer);
            for(int iLoop = 0; iLoop < m_lsHeader.size(); iLoop++)
            {
                objHttp.AddHeader(m_lsHeader.get(iLoop).getName(), m_lsHeader.get(iLoop).getValue());
            }
            objHttp.SetTimeout(m_iTimeout);
            try
            {
            	// Clearing first means a failed call leaves no stale response, so
            	// GetResponseStatus reports UnknownFail afterwards.
            	m_objResponse = null;
                // The SOAP action is the namespace followed directly by the method name, relying
                // on the namespace's trailing slash.
                objHttp.call(m_strNameSpace + objRequest.getName(), m_objEnvelope);
                // A response that is not a SoapObject throws ClassCastException, and the call
                // counts as failed.
                m_objResponse = (SoapObject)m_objEnvelope.getResponse();
                // The cookie is replaced only when the server sent Set-Cookie; otherwise the
                // stored session carries over to the next call.
                if(objHttp.GetSessionID() != "")
                {
                    m_strCookieContainer = objHttp.GetSessionID();
                }
                blExecute = true;
            }
            catch (Exception e)
            {
                Log.e(LOG_TAG, "Execute - Exception " + e.getMessage());
                Log.e("AndroidFinder", "Execute - ExceptionGetMessage_getMessage: " + e.getMessage());
                Log.e("AndroidFinder", "And e.toString(): " + e.toString());
                e.printStackTrace();
                blExecute = false;
            }
            return blExecute;
        }
    }
    protected String getResponsString(){
    	return responseString;
    }

    /**
     * Streams the raw response into objResponseFile instead of parsing it. m_objResponse stays
     * null, so the status and value getters report failure after this overload. It returns true
     * even when a non-200 answer left the stream null.
     */
    protected boolean Execute(SoapObject objRequest, ResponseFile objResponseFile)
    {
        if ("".equals(m_strURL))
            return false;
        else
        {
            boolean blExecute = false;
            m_objEnvelope.setOutputSoapObject(objRequest);
            SessionHttpTransport objHttp = new SessionHttpTransport(m_strURL);
            objHttp.SetSessionID(m_strCookieContainer);
            objHttp.SetTimeout(m_iTimeout);
            try
            {
            	m_objResponse = null;
                InputStream streamInput = objHttp.CallForResponse(m_strNameSpace + objRequest.getName(), m_objEnvelope);
                objResponseFile.SetFile(streamInput, objHttp.GetResponseLength(),objHttp.GetTotalLength());
                if(objHttp.GetSessionID() != "")
                {
                    m_strCookieContainer = objHttp.GetSessionID();
                }
                blExecute = true;
            }
            catch (Exception e)
            {
                Log.e(LOG_TAG, "Execute - Exception " + e.getMessage());
                e.printStackTrace();
                blExecute = false;
            }
            return blExecute;
        }
    }
    protected SoapObject GetResponse()
    {
        return m_objResponse;
    }
    protected Status GetResponseStatus()
    {
        Status status = Status.Success;
        SoapObject objResponse = GetResponse();
        if (objResponse == null)
        {
            Log.e(LOG_TAG, "GetResponseStatus - objResponse = null");
            status = Status.UnknownFail;
        }
        else
        {
            SoapPrimitive objStatus = (SoapPrimitive) objResponse.getProperty("Status");
            if (objStatus == null)
            {
                Log.e(LOG_TAG, "GetResponseStatus - objStatus = null");
                status = Status.UnknownFail;
            }
            else
            {
	            try
	            {
	                // For example, the text "NoDataMatch" gives Status.NoDataMatch, while
	                // "success" in lower case throws and maps to UnknownFail.
	                status = Status.valueOf(objStatus.toString());
	                if (status != Status.Success)
	                {
	                    Log.e(LOG_TAG, "GetResponseStatus - Status " + status.toString());
	                }
	            }
	            catch (Exception e)
	            {
	                Log.e(LOG_TAG, "GetResponseStatus - Exception " + e.getMessage());
	                e.printStackTrace();
	                status = Status.UnknownFail;
	            }
            }
        }
        return status;
    }
    protected Object GetResponseValue()
    {
        Object objValue = null;
        SoapObject objResponse = GetResponse();
        if (objResponse == null)
        {
            Log.e(LOG_TAG, "GetResponseValue - objResponse = null");
        }
        else
        {
            // The Value property is returned as is, and the subclass must cast it.
            objValue = objResponse.getProperty("Value");
            if (objValue == null)
            {
                Log.e(LOG_TAG, "GetResponseValue - objValue = null");
            }
        }
        return objValue;
    }
}
