/*
 * Java proxy for a CLR class implementing IKinectHandler; each interface method is native and runs
 * on the bound CLR object through jni4net. Creating an instance also creates its CLR object, and
 * typeof returns the CLR Type recorded when InitJNI runs, or null before then.
 */
package zalvedex;

import net.sf.jni4net.attributes.ClrConstructor;
import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrType;
import net.sf.jni4net.inj.IClrProxy;
import net.sf.jni4net.inj.INJEnv;

import system.Type;

@ClrType
public class KinectHandler extends system.Object
	implements IKinectHandler
{
	private static Type staticType;

	@ClrConstructor(value="()V")
	public KinectHandler()
	{
		// Starts unbound, with no env and handle 0; the native call below then creates the CLR
		// object and attaches it to this proxy.
		super(null, 0L);
	    __ctorKinectHandler0(this);
	}

	@ClrMethod(value="()V")
	private static native void __ctorKinectHandler0(IClrProxy param0);

	@ClrMethod(value="()LSystem/String;")
	@Override
	public native String start();

	@ClrMethod(value="()LSystem/String;")
	@Override
	public native String stop();

	@ClrMethod(value="()LSystem/String;")
	@Override
	public native String status();

	@ClrMethod(value="()LSystem/String;")
	@Override
	public native String getSensors();

	@ClrMethod(value="()V")
	@Override
	public native void ensureRunning();

	@ClrMethod(value="()V")
	@Override
	public native void enableSkeleton();

	@ClrMethod(value="()V")
	@Override
	public native void disableSkeleton();

	@ClrMethod(value="()LSystem/String;")
	@Override
	public native String getSkeleton();

	@ClrMethod(value="(LZalveDex/ISkeletonFrameHandler;)V")
	@Override
	public native void addSkeletonHandler(ISkeletonFrameHandler param0);

	public static Type typeof()
	{
		return staticType;
	}

	private static void InitJNI(INJEnv __env, Type __class)
	{
		staticType = __class;
	}

	/**
	 * Wraps a CLR object that already exists instead of creating one.
	 */
	protected KinectHandler(INJEnv __env, long __handle)
	{
		super(__env, __handle);
	}
}
