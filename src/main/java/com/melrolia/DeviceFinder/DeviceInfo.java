/*
 * Collects a one-time snapshot of the device's firmware and hardware identity and exposes it as
 * strings. The first GetInstance call builds one shared instance. Its constructor reads model,
 * image ID, version and sub-version from /proc/fver or, failing that, from build files under
 * /system, then adds a CDA serial from resources, telephony IDs, screen density, an SKU ID and a
 * company group. After that the fields are only read: getters return them, two builders turn them
 * into query filters for the same or newer software, and KeepInfoToFile copies them into shared
 * preferences.
 */
package com.melrolia.DeviceFinder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.melrolia.DeviceFinder.WebService.ServerProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DeviceInfo {
	
	/**
	 * Shared instance, created once under the class lock in GetInstance and kept for the life of
	 * the process.
	 */
	private static DeviceInfo m_Instance = null;
	
	private Context m_context = null;
	/**
	 * Supplies GetOnlyEnabled, which decides whether the query filters and saved preferences
	 * include the Enabled flag.
	 */
	private DeviceFinderUtils2 m_utils = null;
	
	private String m_strInternalModel = "";
	private String m_strImageID = "";
	/**
	 * Holds only the base version; GetVersion appends the CDA serial and sub-version to it when
	 * building the display string.
	 */
	private String m_strVersion = ""; //without cda version
	private String m_strSubVersion = "";

	private String m_strCDAVersion = "";
	/**
	 * Field initializers like this one run before the constructor body, so these values are set
	 * even when every file read below fails.
	 */
	private String m_strBuildModel = android.os.Build.MODEL;
	private String m_strBuildNumber = android.os.Build.DISPLAY;
	private String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno");
	private String m_strDeviceID = "";
	private String m_strMCC = "";
	private String m_strMNC = "";
	private String m_strDensity = "";
	private String m_strSKUID = "";
	private String m_strCompanyGroup = "";
    
    private DeviceInfo(){}

    /**
     * Private so that instances come only from GetInstance; the context must be stored first
     * because GetCDASerialNumber and GetDensity read it.
     */
    private DeviceInfo(Context context){
    	m_context = context;
    	m_utils = DeviceFinderUtils2.GetInstance(m_context);    	
 
	// The fver line supplies all four firmware fields at once; the build files are read only when
	// that line is missing or malformed.
	if(!ReadInfoFromFver()) { //If fail, read from build_proj and build_id
	
    		String strBuildinfo = GetBuildInfo();
    		int iStart = 0;
    		int iIndex = strBuildinfo.indexOf("_", iStart);
    		// With no underscore, the whole first line of build_proj is the model, and image ID
    		// and version come from build_id instead. Example: build_id "1234_5678" loses its
    		// underscore to give "12345678", which has 8 characters, so the image ID is "1234" and
    		// the version is "5678"; any other length leaves both empty.
    		if(iIndex == -1) { 
    			m_strInternalModel = strBuildinfo;
    			Log.i("AndroidFinder", "[DeviceInfo] Read from build_id");
    			String strBuildVersion = GetBuildVersion().replace("_", "");
    			if(strBuildVersion.length() == 8) {
    				m_strImageID = strBuildVersion.substring(0, 4);
    				m_strVersion = strBuildVersion.substring(4, 8);
    			}
    		} else {
    			// Example: "ABC_1234_56_78" gives model "ABC", then image ID "1234" up to the
    			// second underscore, then version "5678" from the rest with its underscores
    			// removed.
    			m_strInternalModel = strBuildinfo.substring(iStart, iIndex);
    			Log.i("AndroidFinder", "[DeviceInfo] Read from build_proj");
    			iStart = iIndex+1;
    			iIndex = strBuildinfo.indexOf("_", iStart);
    			if(iIndex != -1) {
    				m_strImageID = strBuildinfo.substring(iStart, iIndex);
    				iStart = iIndex+1;
    				m_strVersion = strBuildinfo.substring(iStart).replace("_", "");
    			}
    		}
    		m_strSubVersion = GetBuildSubVersion();
       	}

    	m_strCDAVersion = GetCDASerialNumber();
    	
		TelephonyManager objManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		m_strDeviceID = objManager.getDeviceId();
		String strOperator = objManager.getSimOperator();
		// The SIM operator string joins MCC and MNC, e.g. "310260" splits into MCC "310" and MNC
		// "260". A string shorter than 3 characters leaves both empty.
		if(strOperator != null) {
       		if(strOperator.length() >= 3) {
    			m_strMCC = strOperator.substring(0, 3);
    		}
       		if(strOperator.length() > 3) {
       			m_strMNC = strOperator.substring(3);
       		}
		}

		m_strDensity = GetDensity(m_context.getResources().getDisplayMetrics().densityDpi);
		m_strSKUID = GetSKUIDfromCDALog();
		// ReadInfoFromSutinfo returns null on any failure, so the null check below is needed
		// before falling back to build_cust.
		m_strCompanyGroup = ReadInfoFromSutinfo();
		
		if(m_strCompanyGroup == null || m_strCompanyGroup.equals("")) {
			m_strCompanyGroup = GetBuildComapnyGroup();
		}

		Log.i("AndroidFinder", "[DeviceInfo] m_strInternalModel: " + m_strInternalModel);
		Log.i("AndroidFinder", "[DeviceInfo] m_strImageID: " + m_strImageID);
		Log.i("AndroidFinder", "[DeviceInfo] m_strVersion: " + m_strVersion);
		Log.i("AndroidFinder", "[DeviceInfo] m_strSubVersion: " + m_strSubVersion);
		Log.i("AndroidFinder", "[DeviceInfo] m_strCDAVersion: " + m_strCDAVersion);
		Log.i("AndroidFinder", "[DeviceInfo] m_strBuildModel: " + m_strBuildModel);
		Log.i("AndroidFinder", "[DeviceInfo] m_strBuildNumber: " + m_strBuildNumber);		
		Log.i("AndroidFinder", "[DeviceInfo] m_strSerialNumber: " + m_strSerialNumber);
		Log.i("AndroidFinder", "[DeviceInfo] m_strDeviceID: " + m_strDeviceID);
		Log.i("AndroidFinder", "[DeviceInfo] m_strMCC: " + m_strMCC);
		Log.i("AndroidFinder", "[DeviceInfo] m_strMNC: " + m_strMNC);
		Log.i("AndroidFinder", "[DeviceInfo] m_strDensity: " + m_strDensity);
		Log.i("AndroidFinder", "[DeviceInfo] m_strSKUID: " + m_strSKUID);
		Log.i("AndroidFinder", "[DeviceInfo] m_strCompanyGroup: " + m_strCompanyGroup);
    } 
    	
    /**
     * Later calls only swap in the new context; all identity fields keep the values read on the
     * first call.
     */
    public static synchronized DeviceInfo GetInstance(Context context) {
    	if(m_Instance == null) {
    		m_Instance = new DeviceInfo(context);
	   	}
		m_Instance.m_context = context;
    	return m_Instance;
    }
    
    public String GetInternalModel() {
        return m_strInternalModel;
    }

    public String GetImageID() {
        return m_strImageID;
    }
    
    public String GetVersion() {
        // Example: version "5678", CDA serial "AB" and sub-version "89" give "5678.AB89"; an empty
        // base version yields "(Unavailable)" whatever the other parts hold.
        return (m_strVersion.length() == 0) ? "(Unavailable)" : m_strVersion + "." + m_strCDAVersion + m_strSubVersion;    	
    }
    
    public String GetVersionWithoutCDA() {
        return m_strVersion;    	
    }

    public String GetSubVersion() {
        return m_strSubVersion;
    }
    
    public String GetCDAVersion() {
        return m_strCDAVersion;
    }
    
    public String GetBuildModel() {
    	return m_strBuildModel;
    }
    
    public String GetSerialNumber() {
    	return m_strSerialNumber;
    }
    
    public String GetDeviceID() {
    	return m_strDeviceID;
    }
    
    public String GetSimMCC() {
    	return m_strMCC;
    }
    
    public String GetSimMNC() {
    	return m_strMNC;
    }
    
    public String GetDensity() {
    	return m_strDensity;
    }
    
    public String GetSKUID() {
    	return m_strSKUID;
    }

    public String GetCompanyGroup() {
    	return m_strCompanyGroup;
    }

    /**
     * Maps the standard density constants to resource qualifier names; any other value, such as
     * 420, logs an error and returns an empty string.
     */
    public String GetDensity(int iDensityDpi) {
    	String strResult = "";
    	switch(iDensityDpi) {
    	case DisplayMetrics.DENSITY_LOW:
    		strResult = "ldpi"; //0.75 DPI
    		break;
    		
    	case DisplayMetrics.DENSITY_MEDIUM:
    		strResult = "mdpi"; //1.0 DPI
    		break;
    		
    	case DisplayMetrics.DENSITY_TV:
    		strResult = "tvdpi"; //1.33 DPI
    		break;
    		
    	case DisplayMetrics.DENSITY_HIGH:
    		strResult = "hdpi"; //1.5 DPI
    		break;
    		
    	case DisplayMetrics.DENSITY_XHIGH:
    		strResult = "xhdpi"; //2.0 DPI
    		break;

    	case DisplayMetrics.DENSITY_XXHIGH:
    		strResult = "xxhdpi"; //3.0 DPI
    		break;

    	default:
    		Log.e("AndroidFinder", "[DeviceInfo] Unknown iDensityDpi: " + iDensityDpi);
    		break;
    	}
    	return strResult;
    }

    /**
     * Builds a filter that matches records for exactly this build. Sub-version, when present,
     * takes priority and also accepts records with an empty or equal CDAVersion. Without it, the
     * CDAVersion clause is added only when a CDA serial was found. The Enabled clause is appended
     * only when GetOnlyEnabled is true.
     */
    public String GetCurrentSWConditions() {
    	String strEnabled = "";
    	if(m_utils.GetOnlyEnabled()) {
    		strEnabled = " AND Enabled = 1";
    	}
		return (!m_strSubVersion.equals("")) ? String.format("InternalModel = '%s' AND ImageID = '%s' AND Version = '%s' AND SubVersion = '%s' AND (CDAVersion = '' OR CDAVersion = '%s') %s", m_strInternalModel, m_strImageID, m_strVersion, m_strSubVersion, m_strCDAVersion, strEnabled) : 
				((m_strCDAVersion.equals("")) ? String.format("InternalModel = '%s' AND ImageID = '%s' AND Version = '%s' %s", m_strInternalModel, m_strImageID, m_strVersion, strEnabled) : 
				String.format("InternalModel = '%s' AND ImageID = '%s' AND Version = '%s' AND (CDAVersion = '' OR CDAVersion = '%s') %s", m_strInternalModel, m_strImageID, m_strVersion, m_strCDAVersion, strEnabled));    	
    }
    
    /**
     * Builds a filter for newer software of the same model and image ID: a higher Version, or the
     * same Version with a higher SubVersion (or a higher CDAVersion when there is no sub-version).
     * All values are inserted as quoted text, so comparisons depend on how the query engine orders
     * strings.
     */
    public String GetNewSWConditions() {
    	String strEnabled = "";
    	if(m_utils.GetOnlyEnabled()) {
    		strEnabled = " AND Enabled = 1";
    	}
		return (!m_strSubVersion.equals("")) ? String.format("InternalModel = '%s' AND ImageID = '%s' AND ((Version > '%s') OR (Version = '%s' AND SubVersion > '%s')) %s", m_strInternalModel, m_strImageID, m_strVersion, m_strVersion, m_strSubVersion, strEnabled) : 
				((m_strCDAVersion.equals("")) ? String.format("InternalModel = '%s' AND ImageID = '%s' AND Version > '%s' %s", m_strInternalModel, m_strImageID, m_strVersion, strEnabled) : 
				String.format("InternalModel = '%s' AND ImageID = '%s' AND ((Version > '%s') OR (Version = '%s' AND CDAVersion > '%s')) %s", m_strInternalModel, m_strImageID, m_strVersion, m_strVersion, m_strCDAVersion, strEnabled));    	
    }
    
	/**
	 * Returns the trimmed first line of build_proj, or an empty string if the file is missing,
	 * empty or unreadable.
	 */
	protected String GetBuildInfo() {
		String strResult = "";
        try {
            final BufferedReader reader = new BufferedReader(new FileReader("/system/build_proj"), 256);
            try {
                strResult = reader.readLine();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
        }
        if(strResult == null) strResult = "";
		return strResult.trim();
	}

	protected String GetBuildVersion() {
		String strResult = "";
        try {
            final BufferedReader reader = new BufferedReader(new FileReader("/system/build_id"), 256);
            try {
                strResult = reader.readLine();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
        }
        if(strResult == null) strResult = "";
		return strResult.trim();
	}

	/**
	 * The second line of build_proj holds the sub-version. When it is absent or empty, the first
	 * line of /system/etc/fver is used instead, taking the text between its last "-" and last ".";
	 * e.g. "...-89.bin" gives "89".
	 */
	protected String GetBuildSubVersion() {
		String strResult = "";
        try {
            final BufferedReader reader = new BufferedReader(new FileReader("/system/build_proj"), 256);
            try {
            	reader.readLine();
                strResult = reader.readLine(); //get subversion from build_proj
            } finally {
                reader.close();
            }
        } catch (IOException e) {
        }
        if(strResult == null || strResult.equals("")) {
        	try {
        		final BufferedReader reader = new BufferedReader(new FileReader("/system/etc/fver"), 256);
        		try {
        			String strMlf = reader.readLine();
        			if(strMlf == null) strMlf = "";
        			int iStart = strMlf.lastIndexOf("-");
        			int iEnd = strMlf.lastIndexOf(".");
        			if(iStart != -1 && iEnd != -1) {
            			Log.i("AndroidFinder", "[DeviceInfo] Read sub-version from fver");
        				strResult = strMlf.substring(iStart+1, iEnd); //get subversion from fver
        			}
        		} finally {
        			reader.close();
        		}
        	} catch (IOException e) {
        	}
        	if(strResult == null) strResult = "";
			return strResult.trim();
        }
		return strResult.trim();
	}

	/**
	 * Joins every line of build_cust with "|"; e.g. lines "A" and "B" give "A|B". A missing or
	 * empty file yields an empty string.
	 */
	protected String GetBuildComapnyGroup() {
		String strResult = "";
        try {
            final BufferedReader reader = new BufferedReader(new FileReader("/system/build_cust"), 256);
            try {
                strResult = reader.readLine();
                String strNextResult = reader.readLine();
                while(strNextResult != null) {
                	strResult = strResult + "|" + strNextResult;
                	strNextResult = reader.readLine();
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
        }
        if(strResult == null) strResult = "";
		return strResult.trim();
	}

	protected String GetCDASerialNumber() {
		String strResult = "";
		try {
			Resources objResources = m_context.getResources();
			TypedValue outValue = new TypedValue();
			// The CDA information is read as named resource values; the serial is taken only when
			// the validity value reads "true".
			objResources.getValue("@FIHCDA@isCDAValid", outValue, false);
			if(outValue.coerceToString().equals("true")) {
				objResources.getValue("@FIHCDA@getCdaInformation", outValue, false);
				String stringXml = outValue.coerceToString().toString();
				if(stringXml != null && !stringXml.trim().equals("")) {
					DocumentBuilderFactory objFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder objBuilder = objFactory.newDocumentBuilder();
				    Document objDoc = objBuilder.parse(new InputSource(new StringReader(stringXml)));
				    // Uses the text of the first "serial-number" element; any exception during
				    // lookup or parsing is printed and the result stays empty.
				    NodeList objNode = objDoc.getDocumentElement().getElementsByTagName("serial-number");
				    if(objNode != null) {
				        strResult = objNode.item(0).getFirstChild().getNodeValue().trim();
					}

				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} 
		if(strResult == null) strResult = "";
		return strResult.trim();
	}
	
	/**
	 * Returns the first line of the SKU file as read, without trimming; an unreadable file gives
	 * an empty string.
	 */
	protected String GetSKUIDfromCDALog() {
		String strSKUID = "";
		try {
            final BufferedReader reader = new BufferedReader(new FileReader("/hidden/data/CDALog/ID"), 256);
            try {
            	strSKUID = reader.readLine();
            } finally {
                reader.close();
            }
		}
		catch(IOException e) {
			return strSKUID;			
		}
		
		return strSKUID;
	}

	/**
	 * Expects a line such as "MLF,XYZ-0123-A-4567-89.bin". After the first comma it takes model
	 * "XYZ", version "0123", skips "A", then image ID "4567" and sub-version "89" up to the ".".
	 * With no comma, indexOf gives -1, so parsing starts at index 0.
	 */
	protected boolean ReadInfoFromFver() {
		boolean blResult = false;
		try {
            final BufferedReader reader = new BufferedReader(new FileReader("/proc/fver"), 256);
            try {
            	String strMlf = reader.readLine();
            	// Any format problem returns false before a field is assigned, so a partial parse
            	// never overwrites the build-file fallback.
            	if(strMlf == null || !strMlf.toUpperCase().startsWith("MLF")) {
            		Log.i("AndroidFinder", "[DeviceInfo] Wrong strMlf format: " + strMlf);
    				return blResult;
            	}

            	int iStart = strMlf.indexOf(",", 0) + 1;
    			int iIndex = strMlf.indexOf("-", iStart);
    			if(iIndex == -1) return blResult;
            	String strInternalModel = strMlf.substring(iStart, iIndex).trim();
            	iStart = iIndex + 1;
            	iIndex = strMlf.indexOf("-", iStart);
    			if(iIndex == -1) return blResult;
            	String strVersion = strMlf.substring(iStart, iIndex);
            	iStart = iIndex + 1;
            	iIndex = strMlf.indexOf("-", iStart);
    			if(iIndex == -1) return blResult;
    			iStart = iIndex + 1;
    			iIndex = strMlf.indexOf("-", iStart);
    			if(iIndex == -1) return blResult;
            	String strImageID = strMlf.substring(iStart, iIndex);
            	iStart = iIndex + 1;
            	iIndex = strMlf.indexOf(".", iStart);
            	if(iIndex == -1) return blResult;
            	String strSubVersion = strMlf.substring(iStart, iIndex);
    			Log.i("AndroidFinder", "[DeviceInfo] Read from /proc/fver");

    			// All four fields are assigned together only after every delimiter has been found.
    			m_strInternalModel = strInternalModel;
    			m_strVersion = strVersion;
    			m_strImageID = strImageID;
    			m_strSubVersion = strSubVersion;
    			blResult = true;
            } finally {
                reader.close();
            }
        } catch (IOException e) {
        }
		return blResult;
	}

	/**
	 * Requires a line starting with "PIDINFO1", case-insensitively. The channel ID is read from
	 * columns 22–25 and the operator from columns 34–37, and they are combined as
	 * "channel,C|operator,O", e.g. "1234,C|5678,O". Any failure returns null.
	 */
	protected String ReadInfoFromSutinfo() {
		try {
			final BufferedReader reader = new BufferedReader(new FileReader("/proc/sutinfo"), 256);
			try {
				String strSutinfo = reader.readLine();
            	if(!strSutinfo.toUpperCase().startsWith("PIDINFO1")) {
            		Log.i("AndroidFinder", "[DeviceInfo] Wrong Sutinfo format: " + strSutinfo);
            	} else {
					String strChannelID = strSutinfo.substring(22, 26);
					String strOperator = strSutinfo.substring(34, 38); 
					return new StringBuilder(strChannelID) .append(",C").append("|").append(strOperator).append(",O").toString();
            	}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Replaces all stored preferences with the current snapshot plus the Enabled setting and entry
	 * server URL; commit writes synchronously before the padding step reads the file size.
	 */
	public void KeepInfoToFile() {
		SharedPreferences objSharedPref = m_context.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
		objSharedPref.edit().clear()
							.putString("Enabled", Boolean.toString(m_utils.GetOnlyEnabled()))
							.putString("EnrtyServerURL", ServerProperty.GetEnrtyServerURL(m_context, true))
							.putString("InternalModel", m_strInternalModel)
							.putString("ImageID", m_strImageID)
							.putString("Version", m_strVersion)
							.putString("SubVersion", m_strSubVersion)
							.putString("CDAVersion", m_strCDAVersion)
							.putString("BuildModel", m_strBuildModel)
							.putString("BuildNumber", m_strBuildNumber)
							.putString("SerialNumber", m_strSerialNumber)
							.putString("DeviceID", m_strDeviceID)
							.putString("MCC", m_strMCC)
							.putString("MNC", m_strMNC)
							.putString("Density", m_strDensity)
							.putString("SKUID", m_strSKUID)
							.putString("CompanyGroup", m_strCompanyGroup)
		        .commit();

		// A fixed preferences path is sized here and passed to the reflective call below.
		String strInfoFile = "/data/data/com.melrolia.OTAUpdate/shared_prefs/DeviceInfo.xml";
    	int iPaddingLength = 1024;
        try {
            File fDeviceInfo = new File(strInfoFile);
            // Pads with spaces up to 2017 minus the current length, e.g. a 1500-byte file gets 517
            // spaces. File.length returns 0 for a missing file, giving 2017. Files already at 2017
            // bytes or more get 1024 spaces.
            if(fDeviceInfo.length() < 2017l) {
              	iPaddingLength = (int) (2017l - fDeviceInfo.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		// A left-justified format of an empty string produces exactly iPaddingLength spaces.
		objSharedPref.edit().putString("Dummy", String.format("%1$-" + iPaddingLength + "s", "")).commit();

		// Call the vendor-specific Log.fih method through reflection, if it exists
		try {
			// Reflection lets this compile and run where the method is absent; a lookup or invoke
			// failure is silently ignored.
			Method method = Class.forName("android.util.Log").getMethod("fih", new Class[]{String.class, String.class});
			method.invoke(null, new Object[]{"OTAUpdate::CPY", new StringBuilder(strInfoFile).append("::1").toString()});
		} catch (Exception e) {
		}
	}
}
