/*
 * Wraps an existing CLR object implementing ISpeechRecognition. Each method is a native call
 * forwarded to it through jni4net, and instances are built only from an env and a handle.
 */
package zalvedex;

import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrProxy;
import net.sf.jni4net.inj.INJEnv;

@ClrProxy
class __ISpeechRecognition extends system.Object
	implements ISpeechRecognition
{
	@ClrMethod(value="([LSystem/String;)V")
	@Override
	public native void setup(String[] param0);

	@ClrMethod(value="()V")
	@Override
	public native void startRecog();

	@ClrMethod(value="()LSystem/String;")
	@Override
	public native String getSpeech();

	protected __ISpeechRecognition(INJEnv __env, long __handle)
	{
		super(__env, __handle);
	}
}
