/*
 * Wraps an existing CLR object implementing ISkeletonFrameHandler, so Java code can call its
 * onEvent natively; it cannot create such objects.
 */
package zalvedex;

import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrProxy;
import net.sf.jni4net.inj.INJEnv;

@ClrProxy
class __ISkeletonFrameHandler extends system.Object
	implements ISkeletonFrameHandler
{
	@ClrMethod(value="(LSystem/String;)V")
	@Override
	public native void onEvent(String param0);

	protected __ISkeletonFrameHandler(INJEnv __env, long __handle)
	{
		super(__env, __handle);
	}
}
