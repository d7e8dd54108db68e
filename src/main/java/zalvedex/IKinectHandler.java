/*
 * Java view of a CLR interface, bound through jni4net. Each @ClrMethod value gives the CLR
 * signature, so the String methods return a CLR System.String and addSkeletonHandler takes a CLR
 * ISkeletonFrameHandler for string events.
 */
package zalvedex;

import net.sf.jni4net.attributes.ClrInterface;
import net.sf.jni4net.attributes.ClrMethod;

@ClrInterface
public interface IKinectHandler
{
	@ClrMethod(value="()LSystem/String;")
	String start();

	@ClrMethod(value="()LSystem/String;")
	String stop();

	@ClrMethod(value="()LSystem/String;")
	String status();

	@ClrMethod(value="()LSystem/String;")
	String getSensors();

	@ClrMethod(value="()V")
	void ensureRunning();

	@ClrMethod(value="()V")
	void enableSkeleton();

	@ClrMethod(value="()V")
	void disableSkeleton();

	@ClrMethod(value="()LSystem/String;")
	String getSkeleton();

	@ClrMethod(value="(LZalveDex/ISkeletonFrameHandler;)V")
	void addSkeletonHandler(ISkeletonFrameHandler param0);
}
