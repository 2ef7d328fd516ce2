/*
 * Resolves Device Finder settings from three sources in a fixed order: a read-only system
 * property, then an XML string held in a CDA resource, then a per-device profile XML chosen from a
 * bundled list. Each getter reads its property through GetSystemProperty and, when that gives
 * nothing, looks up the first element with its tag through GetNodeList. If the element is missing
 * or empty, the getter loads the profile map once via getCDAOneImageConfigration. That load pulls
 * brand, carrier and locale from another resource, scores the entries of R.xml.profile against
 * them to pick a file name, and flattens that file into sProfileMap. The profile state is static
 * and shared by every getter for the life of the process.
 */
package com.melrolia.DeviceFinder;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CDAHandler {
	/**
	 * True only after a load found the one-image validity resource coercing to "true"; getters
	 * consult sProfileMap only when this is set.
	 */
	private static boolean mIsOneImage = false;
	/**
	 * Set once the one-image routine finishes, so getters trigger that routine at most once after
	 * a normal return.
	 */
	private static boolean mIsOneImageRead = false;
	/**
	 * Tag name to text of the chosen profile file; null until parserProfile runs, and replaced as
	 * a whole on each parse.
	 */
	private static HashMap<String, String> sProfileMap = null;
	/* Used to prevent instantiation of the CDAHandler class */
	private CDAHandler() {}
	
	/**
	 * Parses the CDA XML on every call and returns every element named strTagName anywhere under
	 * the root, in document order. The result is null when the validity value is not exactly
	 * "true", when the XML string is blank, or when any step throws. Callers use only item(0).
	 */
	protected static NodeList GetNodeList(Context ctx, String strTagName) {
		NodeList objResult = null;
		try {
					
			Resources objResources = ctx.getResources();
			TypedValue outValue = new TypedValue();		  
			objResources.getValue("@FIHCDA@isCDAValid", outValue, false);

	        // A validity value that coerces to null throws here and is caught below, so the result
	        // stays null.
	        if(outValue.coerceToString().equals("true"))
	        {
	        	objResources.getValue("@FIHCDA@getDeviceFinderSettings", outValue, false);
	            String stringXml = outValue.coerceToString().toString();
	            
	            if (stringXml != null && !stringXml.trim().equals(""))
	            {
	            	Log.d("AndroidFinder", "CDAHandler: stringXml: " + stringXml);
	            	    
	    	        // Create a new DocumentBuilderFactory instance
	    	        DocumentBuilderFactory objFactory = DocumentBuilderFactory.newInstance();
	    	        // Do not expand entity references from the input
	    	        objFactory.setExpandEntityReferences(false);
	    	        // Create a new DocumentBuilder instance
	    	        DocumentBuilder objBuilder = objFactory.newDocumentBuilder();
	    	        // Make a document object from the input XML string
	    	        Document objDoc = objBuilder.parse(new InputSource(new StringReader(stringXml)));
	    	
	    	        // Get the root node
	    	        Element objRoot = objDoc.getDocumentElement();
	    	
	    	        // Get the requested node
	    	        objResult = objRoot.getElementsByTagName(strTagName);
	    	        Log.d("AndroidFinder", "CDAHandler: strTagName: " + strTagName);
	            }
	        }
		} catch (Exception e) { 
			e.printStackTrace();
		}
		
		return objResult;
	}

	/**
	 * GetFIHConfig
	 * 
	 * Reads a boolean customization item through com.fih.FihConfig.
	 * 
	 * @param strItemName   The CDA packing name.
	 * @param blDefault     The default value for this item.
	 * @return  CDA setting value, or blDefault when the setting cannot be read.
	 */
	protected static boolean GetFIHConfig(String strItemName, boolean blDefault) {
		boolean blResult = blDefault; 
		
		try {
			// The config class is found by reflection; a missing class or method, a failed call or
			// a null result all end in the catch, which keeps blDefault.
			Method md = Class.forName("com.fih.FihConfig").getMethod("getBooleanCust", String.class);
			blResult = (Boolean) md.invoke(null, strItemName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return blResult;
	}
	
	/**
	 * The property wins over CDA, and CDA wins over the profile. Every found value is given the
	 * same scheme and trailing-slash normalization; when nothing is found, strDefault is returned
	 * untouched.
	 */
	public static String GetServerURL(Context ctx, String strDefault) {
		String strResult  = strDefault;
		
		// Try to get the server URL from system property
		String strServerURL = CDAHandler.GetSystemProperty("ro.devicefinder.server.url");
		if(strServerURL != "")
		{
			strResult = strServerURL.trim();

			// The scheme check lowercases a copy, so an upper-case scheme is kept as written. A
			// value without the scheme gets it prefixed, and a value lacking a final slash gets
			// one appended, so callers can append paths directly.
			if (!strResult.toLowerCase().startsWith("http://"))
			{
				strResult = "http://" + strResult;
			}

			if (!strResult.endsWith("/"))
			{
				strResult += "/";
			}
			
			Log.i("AndroidFinder", "[CDAHandler] Get devicefinder-server from System Property: " + strResult);
		}
		else
		{
			// Get the devicefinder-server node from CDA
			NodeList objNode = CDAHandler.GetNodeList(ctx, "Device-finder-server"); 
	     
	    if(null==objNode)
	    {
	      Log.d("AndroidFinder", "CDAHandler: NodeList is null");
	    }
	    if (objNode != null)
	    {
	    	Log.d("AndroidFinder", "CDAHandler: NodeList.getLength: " + objNode.getLength()); 
	    }
	    
			// The first child of the element is taken as its text; an element with no children
			// counts as absent and falls through to the profile.
			if(null!=objNode && objNode.getLength() > 0 && objNode.item(0).getFirstChild() != null)
			{
				strResult = objNode.item(0).getFirstChild().getNodeValue().trim();

				if (!strResult.toLowerCase().startsWith("http://"))
				{
					strResult = "http://" + strResult;
				}

				if (!strResult.endsWith("/"))
				{
					strResult += "/";
				}
				
				Log.i("AndroidFinder", "[CDAHandler] Get devicefinder-server from CDA: " + strResult);
			}
			else
			{
				// The profile is loaded lazily here on the first miss, and later getters reuse the
				// stored map and flag.
				if (!mIsOneImageRead)
				{
					getCDAOneImageConfigration(ctx);
				}

				// A profile without the entry keeps strDefault.
				if (mIsOneImage && sProfileMap != null && sProfileMap.get("Device-finder-server") != null)
				{
					strResult = sProfileMap.get("Device-finder-server");
					if (!strResult.toLowerCase().startsWith("http://"))
					{
						strResult = "http://" + strResult;
					}

					if (!strResult.endsWith("/"))
					{
						strResult += "/";
					}
				}
			}
		}
		return strResult;
	}
	
	public static String GetServerType(Context ctx, String strDefault) {
		String strResult = strDefault;

		// Try to get server type from system property
		String strServerType = CDAHandler.GetSystemProperty("ro.devicefinder.server.type");
		if(strServerType != "")
		{
			// Property and CDA values are lowercased so callers can compare the type without
			// regard to case; the profile value is used as stored.
			strResult = strServerType.trim().toLowerCase();
			Log.i("AndroidFinder", "[CDAHandler] Get devicefinder-server-type from System Property: " + strResult);
		}
		else
		{
			// Get devicefinder-server-type node from CDA
			NodeList objNode = CDAHandler.GetNodeList(ctx, "devicefinder-server-type");

			if (objNode != null && 0 < objNode.getLength() && objNode.item(0).getFirstChild() != null) {
				strResult = objNode.item(0).getFirstChild().getNodeValue().trim().toLowerCase();
				Log.i("AndroidFinder", "[CDAHandler] Get devicefinder-server-type from CDA: " + strResult);
			}
			else
			{
				if (!mIsOneImageRead)
				{
					getCDAOneImageConfigration(ctx);
				}

				if (mIsOneImage && sProfileMap != null)
				{
					strResult = sProfileMap.get("devicefinder-server-type");
				}
			}
		}
		return strResult;
	}
	/*
	 * Returns false when the check interval is "0", i.e. no update job
	 * should be scheduled.
	 */
    public static boolean GetAutoUpdate(Context ctx, boolean blDefault) {
		boolean bResult = blDefault;
		bResult = !GetCheckInterval(ctx, "0").equals("0");
		return bResult;	    
    }
    
	public static String GetCheckInterval(Context ctx, String strDefault) {
		String strResult = strDefault;

		// Try to get check-interval from system property
		String strCheckInterval = CDAHandler.GetSystemProperty("ro.devicefinder.check.interval");
		if(strCheckInterval != "")
		{
			strResult = strCheckInterval.trim().toLowerCase();
			Log.i("AndroidFinder", "[CDAHandler] Get check-interval from System Property: " + strResult);
		}
		else
		{
			// Get check-interval node from CDA
			NodeList objNode = CDAHandler.GetNodeList(ctx, "check-interval");

			if (objNode != null && 0 < objNode.getLength() && objNode.item(0).getFirstChild() != null) {
				// Unlike the property path, the CDA text is trimmed but not lowercased.
				strResult = objNode.item(0).getFirstChild().getNodeValue().trim();
				Log.i("AndroidFinder", "[CDAHandler] Get check-interval from CDA: " + strResult);
			}
			else
			{
				if (!mIsOneImageRead)
				{
					getCDAOneImageConfigration(ctx);
				}

				// A profile without the entry keeps strDefault.
				if (mIsOneImage && sProfileMap != null && sProfileMap.get("check-interval") != null)
				{
					strResult = sProfileMap.get("check-interval");
				}
			}
		}
		return strResult;
    }

	public static boolean GetWiFiOnly(Context ctx, boolean blDefault) {
		boolean bResult = blDefault;

		// Mapping example: "0" or "2" gives true and "1" gives false. Any other value also gives
		// false, and with nothing configured the default "1" gives false.
		String strDownloadSetting = GetDownloadSetting(ctx, "1");
		
		if (strDownloadSetting.equals("0") ||
			strDownloadSetting.equals("2"))
		{			
			bResult = true;
		}
		else
		{
			bResult = false;
		}
		
		return bResult;
	}
	
	public static String GetDownloadSetting(Context ctx, String strDefault) {
		String strResult = strDefault;

		// Try to get download-setting from system property
		String strDownloadSetting = CDAHandler.GetSystemProperty("ro.devicefinder.download.setting");
		if(strDownloadSetting != "")
		{
			strResult = strDownloadSetting.trim().toLowerCase();
			Log.i("AndroidFinder", "[CDAHandler] Get download-setting from System Property: " + strResult);
		}
		else
		{
			// Get download-setting node from CDA
			NodeList objNode = CDAHandler.GetNodeList(ctx, "download-setting");

			if (objNode != null && 0 < objNode.getLength() && objNode.item(0).getFirstChild() != null) {
				strResult = objNode.item(0).getFirstChild().getNodeValue().trim();
				Log.i("AndroidFinder", "[CDAHandler] Get download-setting from CDA: " + strResult);
			}
			else
			{
				if (!mIsOneImageRead)
				{
					getCDAOneImageConfigration(ctx);
				}

				// A profile without the entry keeps strDefault.
				if (mIsOneImage && sProfileMap != null && sProfileMap.get("download-setting") != null)
				{
					strResult = sProfileMap.get("download-setting");
				}
			}
		}
		return strResult;
	}
	
	public static boolean GetShowURLMenu(Context ctx, boolean blDefault) {
		boolean blResult = blDefault;

		// Try to get show-URL-menu from system property
		String strShowURLMenu = CDAHandler.GetSystemProperty("ro.devicefinder.show.url.menu");
		if(strShowURLMenu != "")
		{
			// Boolean.parseBoolean returns true only for "true" in any case; every other text,
			// including "yes" or "1", gives false.
			blResult = Boolean.parseBoolean(strShowURLMenu.trim());
			Log.i("AndroidFinder", "[CDAHandler] Get show-URL-menu from System Property: " + blResult);
		}
		else
		{
			// Get show-URL-menu node from CDA
			NodeList objNode = CDAHandler.GetNodeList(ctx, "show-URL-menu");

			if (objNode != null && 0 < objNode.getLength() && objNode.item(0).getFirstChild() != null) {
				String strResult = objNode.item(0).getFirstChild().getNodeValue().trim();
				blResult = Boolean.parseBoolean(strResult);
				Log.i("AndroidFinder", "[CDAHandler] Get show-URL-menu from CDA: " + blResult);
			}
			else
			{
				if (!mIsOneImageRead)
				{
					getCDAOneImageConfigration(ctx);
				}

				if (mIsOneImage && sProfileMap != null)
				{
					// A profile without this entry passes null to parseBoolean and yields false,
					// not blDefault.
					blResult = Boolean.parseBoolean(sProfileMap.get("show-URL-menu"));
				}
			}
		}

		return blResult;
	}
	
	public static boolean GetSupportCache(Context ctx, boolean blDefault) {
		boolean blResult = blDefault;

		// Try to get support-cache-storage from system property
		String strSupportCache = CDAHandler.GetSystemProperty("ro.devicefinder.support.cache");
		if(strSupportCache != "")
		{
			blResult = Boolean.parseBoolean(strSupportCache.trim());
			Log.i("AndroidFinder", "[CDAHandler] Get support-cache-storage from System Property: " + blResult);
		}
		else
		{
			// Get support-cache-storage node from CDA
			NodeList objNode = CDAHandler.GetNodeList(ctx, "support-cache-storage");

			if (objNode != null && 0 < objNode.getLength() && objNode.item(0).getFirstChild() != null) {
				String strResult = objNode.item(0).getFirstChild().getNodeValue().trim();
				blResult = Boolean.parseBoolean(strResult);
				Log.i("AndroidFinder", "[CDAHandler] Get support-cache-storage from CDA: " + blResult);
			}
			else
			{
				if (!mIsOneImageRead)
				{
					getCDAOneImageConfigration(ctx);
				}

				if (mIsOneImage && sProfileMap != null)
				{
					blResult = Boolean.parseBoolean(sProfileMap.get("support-cache-storage"));
				}
			}
		}

		return blResult;
	}
	
	public static String GetWiFiCharacter(Context ctx, String strDefault) {
		String strResult = strDefault;

		// Try to get devicefinder-wifi-character from system property
		String strWiFiCharacter = CDAHandler.GetSystemProperty("ro.devicefinder.wifi.wapi").trim().toLowerCase();
		if(strWiFiCharacter != "")
		{
			if (strWiFiCharacter.equals("false"))
			{
				strResult = "Wi-Fi";
			}
			else if (strWiFiCharacter.equals("true"))
			{
				strResult = "WLAN";
			}
	
			Log.i("AndroidFinder", "[CDAHandler] Get devicefinder-wifi-character from System Property: " + strResult);
		}
		else
		{	// check for wapi config item
			// A second, more general property is tried with the same true/false mapping before
			// falling back to CDA.
			strWiFiCharacter = CDAHandler.GetSystemProperty("wifi.wapi.supported").trim().toLowerCase();
			if(strWiFiCharacter != "")
			{
				if (strWiFiCharacter.equals("false"))
				{
					strResult = "Wi-Fi";
				}
				else if (strWiFiCharacter.equals("true"))
				{
					strResult = "WLAN";
				}
		
				Log.i("AndroidFinder", "[CDAHandler] Get devicefinder-wifi-character from System Property: " + strResult);
			}
			else
			{
				// Get devicefinder-wifi-character node from CDA
				NodeList objNode = CDAHandler.GetNodeList(ctx, "devicefinder-wifi-character");
	
				if (objNode != null && 0 < objNode.getLength() && objNode.item(0).getFirstChild() != null) {
					strResult = objNode.item(0).getFirstChild().getNodeValue().trim();
					Log.i("AndroidFinder", "[CDAHandler] Get devicefinder-wifi-character from CDA: " + strResult);
				}
				else
				{
					if (!mIsOneImageRead)
					{
						getCDAOneImageConfigration(ctx);
					}

					if (mIsOneImage && sProfileMap != null)
					{
						strResult = sProfileMap.get("devicefinder-wifi-character");
					}
				}
			}
		}

		return strResult;
	}

	/**
	 * Returns whether the 3G module is enabled, read from a setting that states whether it is
	 * disabled.
	 */
	public static boolean Get3GModule(boolean blDefault) {
		// The configuration item says "disable", so the default is inverted
		// and the result is inverted again.
		boolean blResult = !blDefault;

		// Try to get the 3G module setting from system property
		String str3GModule = CDAHandler.GetSystemProperty("ro.devicefinder.disable.3g").trim().toLowerCase();
		if(str3GModule != "")
		{
			blResult = Boolean.parseBoolean(str3GModule);
			blResult = !blResult;

			Log.i("AndroidFinder", "[CDAHandler] Get NETWORK_DISABLE_3G_MODULE from System Property: " + !blResult);
		}
		else
		{
			// Trace with blDefault true: blResult is false and is passed as the disable default.
			// If the config read fails it returns false, and negating gives true, which equals
			// blDefault. A stored disable value of true gives false.
			blResult = !CDAHandler.GetFIHConfig("NETWORK_DISABLE_3G_MODULE", blResult);

			Log.i("AndroidFinder", "[CDAHandler] Get NETWORK_DISABLE_3G_MODULE from CDA: " + !blResult);
		}

		return blResult;
	}

	public static boolean GetCommandUsePath(Context ctx, boolean blDefault) {
		boolean blResult = blDefault;

		// Try to get command-use-path from system property
		String strUsePath = CDAHandler.GetSystemProperty("ro.devicefinder.command.use.path");
		if(strUsePath != "")
		{
			blResult = Boolean.parseBoolean(strUsePath.trim());
			Log.i("AndroidFinder", "[CDAHandler] Get command-use-path from System Property: " + blResult);
		}
		else
		{
			// Get command-use-path node from CDA
			NodeList objNode = CDAHandler.GetNodeList(ctx, "command-use-path");

			if (objNode != null && 0 < objNode.getLength() && objNode.item(0).getFirstChild() != null) {
				String strResult = objNode.item(0).getFirstChild().getNodeValue().trim();
				blResult = Boolean.parseBoolean(strResult);
				Log.i("AndroidFinder", "[CDAHandler] Get command-use-path from CDA: " + blResult);
			}
			else
			{
				if (!mIsOneImageRead)
				{
					getCDAOneImageConfigration(ctx);
				}

				if (mIsOneImage && sProfileMap != null)
				{
					blResult = Boolean.parseBoolean(sProfileMap.get("command-use-path"));
				}
			}
		}

		return blResult;
	}

	public static boolean GetAutoDownload(Context ctx, boolean blDefault) {
		boolean blResult = blDefault;

		// Try to get auto-download from system property
		String strAutoDownload = CDAHandler.GetSystemProperty("ro.devicefinder.auto.download");
		if(strAutoDownload != "")
		{
			blResult = Boolean.parseBoolean(strAutoDownload.trim());
			Log.i("AndroidFinder", "[CDAHandler] Get auto-download from System Property: " + blResult);
		}
		else
		{
			// Get auto-download node from CDA
			NodeList objNode = CDAHandler.GetNodeList(ctx, "auto-download");

			if (objNode != null && 0 < objNode.getLength() && objNode.item(0).getFirstChild() != null) {
				String strResult = objNode.item(0).getFirstChild().getNodeValue().trim();
				blResult = Boolean.parseBoolean(strResult);
				Log.i("AndroidFinder", "[CDAHandler] Get auto-download from CDA: " + blResult);
			}
			else
			{
				if (!mIsOneImageRead)
				{
					getCDAOneImageConfigration(ctx);
				}

				if (mIsOneImage && sProfileMap != null)
				{
					blResult = Boolean.parseBoolean(sProfileMap.get("auto-download"));
				}
			}
		}

		return blResult;
	}
	
	/**
	 * Reads a property by reflection on the platform's system property class, passing "" as the
	 * default. Any reflection failure also yields "", which every getter treats as "not set".
	 */
	public static String GetSystemProperty(String key) {
		String result = "";

		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method mt = c.getMethod("get", String.class, String.class); 
			result = (String) mt.invoke(null, key, "");  
		} catch (Exception e) { 
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Writes "1" to the named system property by reflection; failures are printed and otherwise
	 * ignored.
	 */
	public static void CheckRootComputation() {

		try {
			Class<?> c = Class.forName("android.os.SystemProperties");						
			Method mt = c.getMethod("set", String.class, String.class);
			
			mt.invoke(null, "sys.fih.check", "1");  
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	public static boolean GetRoamingRestriction(Context ctx, boolean blDefault) {
		boolean blResult = blDefault;

		// Try to get disable-roaming from system property
		String strRoamingRestriction = CDAHandler.GetSystemProperty("ro.devicefinder.disable.roaming");
		if(strRoamingRestriction != "")
		{
			blResult = Boolean.parseBoolean(strRoamingRestriction);
			Log.i("AndroidFinder", "[CDAHandler] Get roaming restriction from System Property: " + blResult);
		}
		else
		{
			// Get disable-roaming node from CDA
			NodeList objNode = CDAHandler.GetNodeList(ctx, "disable-roaming");

			if (objNode != null && 0 < objNode.getLength() && objNode.item(0).getFirstChild() != null) {
				String strResult = objNode.item(0).getFirstChild().getNodeValue().trim();
				blResult = Boolean.parseBoolean(strResult);
				Log.i("AndroidFinder", "[CDAHandler] Get roaming restriction from CDA: " + blResult);
			}
			else
			{
				if (!mIsOneImageRead)
				{
					getCDAOneImageConfigration(ctx);
				}

				if (mIsOneImage && sProfileMap != null)
				{
					blResult = Boolean.parseBoolean(sProfileMap.get("disable-roaming"));
				}
			}
		}

		return blResult;
	}

	/**
	 * Returns "" when no source supplies a host. The property value is used without trimming.
	 */
	public static String GetProxyHost(Context ctx) {
		String strResult = "";

		// Try to get proxy host from system property
		String strHostInProperty = CDAHandler.GetSystemProperty("ro.devicefinder.proxy.host");
		if(strHostInProperty != "")
		{
			// Get proxy host from system property
			strResult = strHostInProperty;
			Log.i("AndroidFinder", "[CDAHandler] Get proxy host from System Property: " + strResult);
		}
		else
		{
			// Get proxy host from CDA
			NodeList objNode = CDAHandler.GetNodeList(ctx, "devicefinder-proxy-host");

			if (objNode != null && 0 < objNode.getLength() && objNode.item(0).getFirstChild() != null) {
				strResult = objNode.item(0).getFirstChild().getNodeValue().trim();
				Log.i("AndroidFinder", "[CDAHandler] Get proxy host from CDA: " + strResult);
			}
			else
			{
				if (!mIsOneImageRead)
				{
					getCDAOneImageConfigration(ctx);
				}

				if (mIsOneImage && sProfileMap != null)
				{
					strResult = sProfileMap.get("devicefinder-proxy-host");
				}
			}
		}

		return strResult;
	}

	/**
	 * Returns the port as an int. The CDA and profile paths fall back to -1 when nothing is found
	 * or the text does not parse; the property path parses directly at the end.
	 */
	public static int GetProxyPort(Context ctx) {
		String strResult = "";

		// Try to get proxy port from system property
		String strPortInProperty = CDAHandler.GetSystemProperty("ro.devicefinder.proxy.port");
		if(strPortInProperty != "")
		{
			strResult = strPortInProperty;
			Log.i("AndroidFinder", "[CDAHandler] Get proxy port from System Property: " + strResult);
		}
		else
		{
			// Get proxy port from CDA
			NodeList objNode = CDAHandler.GetNodeList(ctx, "devicefinder-proxy-port");

			if (objNode != null && 0 < objNode.getLength() && objNode.item(0).getFirstChild() != null) {
				strResult = objNode.item(0).getFirstChild().getNodeValue().trim();
				Log.i("AndroidFinder", "[CDAHandler] Get proxy port from CDA: " + strResult);
			}

			// strResult still holds its initial empty literal only when the CDA lookup supplied no
			// text, so only then is the profile consulted.
			if (strResult == "")
			{
				if (!mIsOneImageRead)
				{
					getCDAOneImageConfigration(ctx);
				}

				if (mIsOneImage && sProfileMap != null)
				{
					strResult = sProfileMap.get("devicefinder-proxy-port");
				}

				if (strResult == "")
				{
					return -1;
				}
			}
			
			// Examples: "8080" gives 8080, while "abc" fails the parse and leaves -1.
			int resultInt = -1;
			try{
				resultInt = Integer.parseInt(strResult);
			} catch (Exception e) {
				//default value is -1.
			}
			return resultInt;
		}

		return Integer.valueOf(strResult);
	}

	/**
	 * Decides whether the one-image profile applies, and if so picks and parses the profile file.
	 * The three steps are fixed in order: read brand, carrier and locale; score the R.xml.profile
	 * entries to get a file name; resolve that name as an xml resource of this package.
	 */
	public static void getCDAOneImageConfigration(Context ctx) {
		TypedValue outValue = new TypedValue();
		Resources resources = ctx.getResources();
		String resString = "";
		int resXml = 0;

		CdaProfileInfo cdaProfInfo;

		try {
			resources.getValue("@FIHCDAOneImage@isCDAValid", outValue, false);
		}
		catch (Exception e)
		{
			mIsOneImage = false;
		}

		if (outValue.equals(null))
		{
			mIsOneImage = false;
		}
		else
		{
			if (outValue.coerceToString() == null)
			{
				mIsOneImage = false;
			}
			else
			{
				// Any value other than one coercing to "true" leaves mIsOneImage false, so getters
				// keep their defaults.
				if(outValue.coerceToString().equals("true"))
				{
					mIsOneImage = true;
				}
				else
				{
					mIsOneImage = false;
				}
			}
		}

		if (mIsOneImage)
		{
			resources.getValue("@FIHCDAOneImage@getProfileInfo", outValue, false);
			// Brand, carrier and locale come from an XML string in a resource; parse failures
			// yield null here.
			cdaProfInfo = parserCDAProfileInfoWithPullParser(outValue.coerceToString().toString());
			String fileName = getCDAProfileName(ctx, cdaProfInfo);
			// The name is built as package plus ":xml/" plus the file name, the fully qualified
			// form getIdentifier accepts with null type and package.
			resString = ctx.getPackageName() + ":xml/" + fileName;
			resXml = resources.getIdentifier(resString, null, null);
			Log.i("AndroidFinder", "parserCDAProfileInfoWithPullParser() resString = " + resString + " resXml = " + resXml);
			// Without a profile resource sProfileMap stays null, and the getters keep their defaults.
			if (resXml != 0)
				parserProfile(ctx, resXml);
		}
		// The flag is set only after a normal return, so an exception thrown above leaves it false
		// and the next getter miss tries again.
		mIsOneImageRead = true;
	}

	/**
	 * Flattens the profile XML into tag-to-text pairs, ignoring nesting. For example, a
	 * check-interval element holding 60 stores "check-interval" to "60". A repeated tag keeps the
	 * last value seen.
	 */
	private static void parserProfile(Context ctx, int resXml)
	{
		String xmlTag = "";
		String xmlText = "";
		Log.i("AndroidFinder", "parserProfile() Begin");
        // A fresh map replaces any earlier one; if parsing throws, the entries read before the
        // failure stay in the map.
        sProfileMap = null;
        sProfileMap = new HashMap<String, String>();

		XmlResourceParser xrp = ctx.getResources().getXml(resXml);

		try
		{
			int eventType;
			boolean blHaveValue = false;
			eventType = xrp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {			      
	            if(eventType == XmlPullParser.START_TAG) {
	            	xmlTag = xrp.getName();
	            	blHaveValue = false;
	            } else if(eventType == XmlPullParser.END_TAG)
	            {
					// A tag without text is stored with an empty value
					if (!blHaveValue)
					{
						// No text arrived since the last start tag, so the end tag's own name is
						// stored with an empty value; next is called here because continue skips
						// the advance at the loop bottom.
						xmlTag = xrp.getName();
						xmlText = "";
						sProfileMap.put(xmlTag, xmlText);

						eventType = xrp.next();
						continue;
					}
						
					// With text seen, the pair is keyed by the most recent start tag. Because the
					// flag is not cleared at end tags, a parent's end tag stores its last child's
					// text again under that child's name.
					if (!TextUtils.isEmpty(xmlTag))
					{
						sProfileMap.put(xmlTag, xmlText);
					}
	            } else if(eventType == XmlPullParser.TEXT) {
        	    	// Only the latest text is kept; a start tag clears the flag but not the text.
        	    	xmlText = xrp.getText();        
        	    	blHaveValue = true;
	            }
	            eventType = xrp.next();
      	    }			
		}
		catch (IOException eIO) {
			Log.i("AndroidFinder", "parser exception:",eIO);
			return;
		}
		catch (Exception e)
		{
			Log.i("AndroidFinder", "parser exception:",e);
			return;
		}
		finally
		{
			if (xrp != null)
			{
				xrp.close();
			}
		}

		Log.i("AndroidFinder", "parserProfile() End");
	}

	/**
	 * Reads the Brand, Carrier and Locale elements, matched in any case, from an XML string into a
	 * new CdaProfileInfo. A field stays null when its element is absent. Null input returns an
	 * object with all fields null, and any parse or read error returns null.
	 */
	private static CdaProfileInfo parserCDAProfileInfoWithPullParser(String xmlstr)
	{
		String xmlTag = "";
		String xmlText = "";
		CdaProfileInfo profileInfo = new CdaProfileInfo();

		Log.i("AndroidFinder", "parserCDAProfileInfoWithPullParser() Begin xmlstr = " + xmlstr);

		if (xmlstr != null && "" != xmlstr)
		{

			try
			{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new StringReader(xmlstr));
				int eventType;

				eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					if(eventType == XmlPullParser.START_TAG)
					{
					}
					else if (eventType == XmlPullParser.END_TAG)
					{
						// The value assigned is the last text seen, so an element with no text of
						// its own takes the text that came before it.
						xmlTag = xpp.getName();
						if (xmlTag.compareToIgnoreCase("Brand") == 0)
						{
							profileInfo.strBrand = xmlText; 
						}
						else if (xmlTag.compareToIgnoreCase("Carrier") == 0)
						{
							profileInfo.strCarrier = xmlText; 
						}
						else if (xmlTag.compareToIgnoreCase("Locale") == 0)
						{
							profileInfo.strLocale = xmlText; 
						}
					}
					else if (eventType == XmlPullParser.TEXT)
					{
						xmlText = xpp.getText();
					}
					eventType = xpp.next();
				}

			}
			catch (XmlPullParserException eParse)
			{
				Log.i("AndroidFinder", "parser exception:", eParse);
				return null;
			}
			catch (IOException eIO)
			{
				Log.i("AndroidFinder", "parser exception:", eIO);
				return null;
			}
			catch (Exception e)
			{
				Log.i("AndroidFinder", "parser exception:", e);
				return null;
			}
		}

		Log.i("AndroidFinder", "strBrand = " + profileInfo.strBrand + " strCarrier = " + profileInfo.strCarrier + " strLocale = " + profileInfo.strLocale);
		Log.i("AndroidFinder", "parserCDAProfileInfoWithPullParser() End");

		return profileInfo;
	}

	/**
	 * Walks R.xml.profile and returns the text of the Profile-Info entry best matching profInfo.
	 * An exact match on all three attributes stops the walk at once. Otherwise each entry is
	 * scored, and the first entry reaching the highest score above zero wins. Returns "" if no
	 * entry scores, and null on a parser error.
	 */
	private static String getCDAProfileName(Context ctx, CdaProfileInfo profInfo)
	{
		String xmlTag = "";
		String xmlText = "";
		String strFileName = "";
		String attrBrandVal = "";
		String attrCarrierVal = "";
		String attrLocalVal = "";
		float fWeight = 0;

		Log.i("AndroidFinder", "getCDAProfileName() Begin");

		XmlResourceParser xrp = ctx.getResources().getXml(R.xml.profile);

		try
		{
			int eventType;

			eventType = xrp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{			      
				if (eventType == XmlPullParser.START_TAG)
				{
					xmlTag = xrp.getName();
					if (xmlTag.compareToIgnoreCase("Profile-Info") == 0)
					{
						Log.i("AndroidFinder", "Atri Count " + xrp.getAttributeCount());
						// Attributes are read only when at least three are present; otherwise the
						// values from the previous entry stay in use for this one.
						if (xrp.getAttributeCount() >= 3)
						{
							attrBrandVal = xrp.getAttributeValue(null, "Brand");
							attrCarrierVal = xrp.getAttributeValue(null, "Carrier");
							attrLocalVal = xrp.getAttributeValue(null, "Locale");
							Log.i("AndroidFinder", "attrBrandVal = " + attrBrandVal + " attrCarrierVal = " + attrCarrierVal + " attrLocalVal = " + attrLocalVal);
						}
					}
				}
				else if (eventType == XmlPullParser.END_TAG)
				{
					// The check uses the last start tag name, so it runs when the element closed
					// after a Profile-Info start had no nested start tags.
					if (xmlTag.compareToIgnoreCase("Profile-Info") == 0)
					{
						Log.i("AndroidFinder", "strBrand = " + profInfo.strBrand + " strCarrier = " + profInfo.strCarrier + " strLocale = " + profInfo.strLocale);
						if (profInfo.strBrand.compareToIgnoreCase(attrBrandVal) == 0 &&
							profInfo.strCarrier.compareToIgnoreCase(attrCarrierVal) == 0 &&
							profInfo.strLocale.compareToIgnoreCase(attrLocalVal) == 0)
						{
							strFileName = xmlText;   
							break;
						}
						else
						{
							// Score partial matches; generic entries count half
							int iBrandWeight = 100;
							// Scoring example: brand 100, carrier 1 and locale 10 for exact
							// matches, and half of each for a generic entry. The brand half is 50
							// through integer division and the carrier half is 0.5, so a matching
							// brand, generic carrier and wrong locale scores 100.5. Brand always
							// outweighs the others, since 10 + 1 cannot reach 50.
							int iCarrierWeight = 1;
							int iLocaleWeight = 10;
							float fTotalWeight = 0;

							if (profInfo.strBrand.compareToIgnoreCase(attrBrandVal) == 0)
							{
								fTotalWeight += iBrandWeight;
							}
							else if (attrBrandVal.equals("FIH Generic"))
							{
								fTotalWeight += iBrandWeight / 2;
							}

							if (profInfo.strCarrier.compareToIgnoreCase(attrCarrierVal) == 0)
							{
								fTotalWeight += iCarrierWeight;
							}
							else if (attrCarrierVal.equals("FIH Generic"))
							{
								fTotalWeight += iCarrierWeight / 2.0F;
							}

							if (profInfo.strLocale.compareToIgnoreCase(attrLocalVal) == 0)
							{
								fTotalWeight += iLocaleWeight;
							}
							else if (attrLocalVal.equals("FIH Generic"))
							{
								fTotalWeight += iLocaleWeight / 2;
							}

							// The strict comparison keeps the earlier entry on a tie, and a zero
							// score never replaces the initial empty name.
							if (fTotalWeight > fWeight)
							{
								fWeight = fTotalWeight;   
								strFileName = xmlText;   
							}
						}
					}
				}
				else if (eventType == XmlPullParser.TEXT)
				{
					xmlText = xrp.getText();
				}
				eventType = xrp.next();
			}

		}
		catch (IOException eIO)
		{
			Log.i("AndroidFinder", "parser exception:", eIO);
            return null;
		}
		catch (Exception e)
		{
			Log.i("AndroidFinder", "parser exception:",e);
            return null;
		}
		finally
		{
			if (xrp != null)
			{
				xrp.close();
			}
		}

		Log.i("AndroidFinder", "getCDAProfileName() End");

		return strFileName;
	}

	/**
	 * Holds the three values read by parserCDAProfileInfoWithPullParser and compared
	 * case-insensitively against each profile entry's attributes.
	 */
	static class CdaProfileInfo
	{
		String strBrand;
		String strCarrier;
		String strLocale;
	}	
}
