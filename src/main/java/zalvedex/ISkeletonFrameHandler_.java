/*
 * Holds the CLR Type for ISkeletonFrameHandler in a separate class, since a Java interface cannot
 * carry an assignable static field.
 */
package zalvedex;

import net.sf.jni4net.attributes.ClrTypeInfo;
import net.sf.jni4net.inj.INJEnv;

import system.Type;

@ClrTypeInfo
public final class ISkeletonFrameHandler_
{
	private static Type staticType;

	public static Type typeof()
	{
		return staticType;
	}

	private static void InitJNI(INJEnv __env, Type __class)
	{
		staticType = __class;
	}
}
