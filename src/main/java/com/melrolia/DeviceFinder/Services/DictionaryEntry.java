/*
 * Holds one mutable key/value pair. Both fields stay null until set, as ParseValue does for each
 * SOAP entry.
 */
package com.melrolia.DeviceFinder.Services;

public class DictionaryEntry<T1, T2>
{
	private T1 m_objKey;
	private T2 m_objValue;

	public void SetKey(T1 objKey)
	{
		m_objKey = objKey;
	}
	public T1 GetKey()
	{
		return m_objKey;
	}
	
	public void SetValue(T2 objValue)
	{
		m_objValue = objValue;
	}
	public T2 GetValue()
	{
		return m_objValue;
	}
}
