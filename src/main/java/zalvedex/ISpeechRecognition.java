/*
 * Java view of a CLR speech interface; each ClrMethod descriptor gives the matching .NET
 * signature.
 */
package zalvedex;

import net.sf.jni4net.attributes.ClrInterface;
import net.sf.jni4net.attributes.ClrMethod;

@ClrInterface
public interface ISpeechRecognition
{
	@ClrMethod(value="([LSystem/String;)V")
	void setup(String[] param0);

	@ClrMethod(value="()V")
	void startRecog();

	@ClrMethod(value="()LSystem/String;")
	String getSpeech();
}
