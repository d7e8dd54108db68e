/*
 * Tests the bridged types against fed input: the assembly is registered once for the class, and
 * sensor frames and heard words come from temp files named by the system properties kinect.frames
 * and speech.heard. Those properties are JVM-wide, so each test sets or clears the one it reads.
 */
package zalvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.jni4net.Bridge;

import org.junit.BeforeClass;
import org.junit.Test;

public class BridgeTest
{
	@BeforeClass
	public static void register() throws Exception
	{
		Bridge.init(new File("target/libclr.so").getAbsoluteFile());
		Bridge.LoadAndRegisterAssemblyFrom(new File("ZalveDex.j4n.dll"));
	}

	/**
	 * Writes the lines to a new temp file and points the property at it, returning the path for
	 * comparison.
	 */
	private static String feed(String property, List<String> lines) throws Exception
	{
		File file = File.createTempFile("feed", ".txt");
		Files.write(file.toPath(), lines);
		System.setProperty(property, file.getPath());
		return file.getPath();
	}

	@Test
	public void registrationGivesTheTypes()
	{
		assertNotNull(KinectHandler.typeof());
		assertNotNull(SpeechRecognition.typeof());
		assertNotNull(ISkeletonFrameHandler_.typeof());
	}

	@Test
	public void controlsTheSensor() throws Exception
	{
		KinectHandler kinect = new KinectHandler();
		// Without the property there is no sensor, so getSensors is empty and start refuses.
		System.clearProperty("kinect.frames");
		assertEquals("", kinect.getSensors());
		assertEquals("No sensor connected", kinect.start());
		String frames = feed("kinect.frames", List.of("frame"));
		assertEquals(frames, kinect.getSensors());
		assertEquals("Stopped", kinect.status());
		assertEquals("Running", kinect.start());
		assertEquals("Stopped", kinect.stop());
		kinect.ensureRunning();
		assertEquals("Running", kinect.status());
		kinect.stop();
	}

	@Test
	public void handlersGetEachFrameInOrder() throws Exception
	{
		feed("kinect.frames", List.of("f1", "f2", "f3"));
		KinectHandler kinect = new KinectHandler();
		List<String> events = Collections.synchronizedList(new ArrayList<>());
		kinect.addSkeletonHandler(events::add);
		kinect.enableSkeleton();
		kinect.start();
		// Polls at most 200 times 25 ms, five seconds in all, until three frames arrive.
		for (int i = 0; i < 200 && events.size() < 3; i++)
		{
			Thread.sleep(25);
		}
		assertEquals(List.of("f1", "f2", "f3"), events);
		assertEquals("f3", kinect.getSkeleton());
		kinect.stop();
	}

	@Test
	public void recognisesOnlyTheGrammar() throws Exception
	{
		feed("speech.heard", List.of("hello", "forward", "blah", "stop"));
		SpeechRecognition speech = new SpeechRecognition();
		speech.setup(new String[] { "forward", "stop" });
		// Before startRecog nothing is returned.
		assertEquals("", speech.getSpeech());
		speech.startRecog();
		// hello is outside the grammar and is skipped.
		assertEquals("forward", speech.getSpeech());
		assertEquals("stop", speech.getSpeech());
		// Once blah is skipped and the feed is used up, the result is empty.
		assertEquals("", speech.getSpeech());
		speech.startRecog();
		speech.stop();
		assertEquals("", speech.getSpeech());
	}
}
