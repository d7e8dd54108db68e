/*
 * Callback interface mirrored from the CLR; onEvent receives one string argument per call.
 */
package zalvedex;

import net.sf.jni4net.attributes.ClrInterface;
import net.sf.jni4net.attributes.ClrMethod;

@ClrInterface
public interface ISkeletonFrameHandler
{
	@ClrMethod(value="(LSystem/String;)V")
	void onEvent(String param0);
}
