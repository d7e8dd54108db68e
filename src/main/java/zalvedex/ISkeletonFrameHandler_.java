package zalvedex;

import net.sf.jni4net.attributes.ClrTypeInfo;

import system.Type;

@ClrTypeInfo
public final class ISkeletonFrameHandler_
{
	/**
	 * Holds the CLR type for the interface, set only by InitJNI.
	 */
	private static Type staticType;

	public static Type typeof()
	{
		return staticType;
	}

	/**
	 * Invoked by the bridge at registration; until then typeof() returns null.
	 */
	private static void InitJNI(net.sf.jni4net.inj.INJEnv __env, system.Type __class)
	{
		staticType = __class;
	}
}
