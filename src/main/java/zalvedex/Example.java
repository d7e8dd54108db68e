/*
 * Demonstrates the bridge end to end: it initialises jni4net from the library in args[0] and
 * registers the assembly in the same directory. It then runs the sensor with a printing skeleton
 * handler for two seconds, and listens with the remaining arguments as grammar until speech comes
 * back empty.
 */
package zalvedex;

import java.io.File;

import net.sf.jni4net.Bridge;

/**
 * Arguments: the bridge library, then grammar words; the ZalveDex assembly lies beside the library.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		File library = new File(args[0]).getAbsoluteFile();
		Bridge.init(library);
		Bridge.LoadAndRegisterAssemblyFrom(new File(library.getParentFile(), "ZalveDex.j4n.dll"));

		KinectHandler kinect = new KinectHandler();
		System.out.println("Sensors: " + kinect.getSensors());
		System.out.println(kinect.start());
		kinect.addSkeletonHandler(frame -> System.out.println("Skeleton event: " + frame));
		kinect.enableSkeleton();
		Thread.sleep(2000);
		System.out.println("Last skeleton: " + kinect.getSkeleton());
		kinect.disableSkeleton();
		System.out.println(kinect.stop());

		SpeechRecognition speech = new SpeechRecognition();
		// With only one argument the grammar array is empty.
		speech.setup(java.util.Arrays.copyOfRange(args, 1, args.length));
		speech.startRecog();
		for (String heard = speech.getSpeech(); !heard.isEmpty(); heard = speech.getSpeech())
		{
			System.out.println("Heard: " + heard);
		}
		speech.stop();
	}
}
