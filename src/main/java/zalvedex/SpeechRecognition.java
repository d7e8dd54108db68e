/*
 * Java proxy for a CLR class implementing ISpeechRecognition, reached through jni4net native
 * methods. Construction, typeof and InitJNI work the same way as in KinectHandler.
 */
package zalvedex;

import net.sf.jni4net.attributes.ClrConstructor;
import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrType;
import net.sf.jni4net.inj.IClrProxy;
import net.sf.jni4net.inj.INJEnv;

import system.Type;

@ClrType
public class SpeechRecognition extends system.Object
	implements ISpeechRecognition
{
	private static Type staticType;

	@ClrConstructor(value="()V")
	public SpeechRecognition()
	{
		// Handle 0 until the native constructor below binds a new CLR object to this proxy.
		super(null, 0L);
	    __ctorSpeechRecognition0(this);
	}

	@ClrMethod(value="()V")
	private static native void __ctorSpeechRecognition0(IClrProxy param0);

	/**
	 * The CLR signature takes an array of System.String and returns nothing.
	 */
	@ClrMethod(value="([LSystem/String;)V")
	@Override
	public native void setup(String[] param0);

	@ClrMethod(value="()V")
	@Override
	public native void startRecog();

	@ClrMethod(value="()LSystem/String;")
	@Override
	public native String getSpeech();

	@ClrMethod(value="()V")
	public native void stop();

	public static Type typeof()
	{
		return staticType;
	}

	private static void InitJNI(INJEnv __env, Type __class)
	{
		staticType = __class;
	}

	protected SpeechRecognition(INJEnv __env, long __handle)
	{
		super(__env, __handle);
	}
}
