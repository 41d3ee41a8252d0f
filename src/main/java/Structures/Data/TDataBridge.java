/*
 * Holds one object in a static field shared by all callers, and each set replaces it.
 */
package Structures.Data;

public class TDataBridge {
	public static Object object;
	
	public static void setObject(Object obj)
	{
		object=obj;
	}
	public static Object getObject()
	{
		return object;
	}
}
