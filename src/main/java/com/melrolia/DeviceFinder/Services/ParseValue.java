/*
 * Converts ksoap2 response trees into Java arrays. Dictionary parsing walks each child SoapObject
 * and copies the properties named "Key" and "Value" into a DictionaryEntry. String parsing takes
 * each child as a SoapPrimitive's text. Every method casts its argument to SoapObject, so any
 * other type throws ClassCastException.
 */
package com.melrolia.DeviceFinder.Services;

import android.util.Log;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ParseValue
{
	/**
	 * 
	 * @param objValue should be in type SoapObject holding entries with "Key" and "Value" properties
	 * @return Array of DictionaryEntry built from the entries in object
	 */
	public static <T1,T2> DictionaryEntry<T1,T2>[] ParseDictionaryEntryArray(Object objValue)
	{				
		SoapObject objSoap = (SoapObject)objValue;
		int iCount = objSoap.getPropertyCount();

		// The array length equals the child count, so a response with no children yields an empty
		// array.
		DictionaryEntry<T1,T2>[] objResult = new DictionaryEntry[iCount];
		for(int i=0; i< iCount; i++)
		{
			SoapObject objCurrent = (SoapObject)objSoap.getProperty(i);
			objResult[i] = new DictionaryEntry<T1,T2>(); 

			// Only properties named "Key" or "Value" are copied; others are ignored. If a name
			// repeats, the later one wins. A missing name leaves that field null.
			for(int j=0;j<objCurrent.getPropertyCount(); j++)
			{
				PropertyInfo objInfo = new PropertyInfo();
				objCurrent.getPropertyInfo(j, objInfo);

				if(objInfo.name.compareTo("Key") == 0)
				{				    
					// The (T1) and (T2) casts are erased at run time. Each stored object is the
					// raw ksoap2 property.
					objResult[i].SetKey((T1)objCurrent.getProperty(j));
				}			

				else 
					if(objInfo.name.compareTo("Value") == 0)				
						objResult[i].SetValue((T2)objCurrent.getProperty(j));
			}

		}

		return objResult;
	}
	
	/**
	 * 
	 * @param objValue should be in type SoapObject
	 * @return Array of String value in object
	 */
	public static String[] ParseStringArray(Object objValue)
	{				
		SoapObject objSoap = (SoapObject)objValue;
		int iCount = objSoap.getPropertyCount();

		String[] objResult = new String[iCount];
		for(int i=0; i< iCount; i++)
		{
			// Each child must be a SoapPrimitive, or the cast throws.
			objResult[i] = ((SoapPrimitive)objSoap.getProperty(i)).toString();
		}

		return objResult;
	}
	
	public static <T1,T2> DictionaryEntry<T1,T2>[][] ParseDictionaryEntryArrayArray(Object objValue)
	{		
		Log.d("AndroidFinder", objValue.toString());

		SoapObject objSoap = (SoapObject)objValue;				
		int iCount = objSoap.getPropertyCount();

		// Produces a jagged array. For example, a response with two rows holding three and one
		// entries gives inner lengths 3 and 1.
		DictionaryEntry<T1,T2>[][] objResult = new DictionaryEntry[iCount][];
		Log.d("AndroidFinder", "3");

		for(int i=0; i< iCount; i++)
		{
			SoapObject objCurrent = (SoapObject)objSoap.getProperty(i);
			int iEntryCount = objCurrent.getPropertyCount();
			objResult[i] = new DictionaryEntry[iEntryCount];
			for(int j=0;j<iEntryCount; j++)
			{	
				// Each field at this depth must itself be a SoapObject carrying Key and Value
				// properties.
				SoapObject objCurrentField = (SoapObject)objCurrent.getProperty(j);
				objResult[i][j] = new DictionaryEntry<T1, T2>();
				for(int k=0;k<objCurrentField.getPropertyCount(); k++)
				{
					PropertyInfo objInfo = new PropertyInfo();
					objCurrentField.getPropertyInfo(k, objInfo);
									
									
					if(objInfo.name.compareTo("Key") == 0)
					{
						objResult[i][j].SetKey((T1)objCurrentField.getProperty(k));								
					}
					else 
						if(objInfo.name.compareTo("Value") == 0)
						{
							objResult[i][j].SetValue((T2)objCurrentField.getProperty(k));			
						}			
				}
			}		
		}

		return objResult;
	}
}
