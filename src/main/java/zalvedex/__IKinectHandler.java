/*
 * Proxy that lets Java call a CLR object implementing IKinectHandler when that object has no
 * concrete Java class. Its only constructor wraps an existing env and handle, so it never creates
 * a CLR object. Each method is native and forwards to that wrapped object.
 */
package zalvedex;

import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrProxy;
import net.sf.jni4net.inj.INJEnv;

@ClrProxy
class __IKinectHandler extends system.Object
	implements IKinectHandler
{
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

	/**
	 * Hands the given handler to the wrapped CLR object as a ZalveDex.ISkeletonFrameHandler.
	 */
	@ClrMethod(value="(LZalveDex/ISkeletonFrameHandler;)V")
	@Override
	public native void addSkeletonHandler(ISkeletonFrameHandler param0);

	protected __IKinectHandler(INJEnv __env, long __handle)
	{
		super(__env, __handle);
	}
}
