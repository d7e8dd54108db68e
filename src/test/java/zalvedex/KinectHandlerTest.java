package zalvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.jni4net.Bridge;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KinectHandlerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void register() throws Exception
	{
		Bridge.init(new File(System.getProperty("clr.library")));
		Bridge.LoadAndRegisterAssemblyFrom(new File("ZalveDex.j4n.dll"));
	}

	@After
	public void unplug()
	{
		System.clearProperty("kinect.frames");
	}

	private String recording(List<String> frames) throws Exception
	{
		File file = folder.newFile();
		Files.write(file.toPath(), frames);
		return file.getPath();
	}

	private static void await(List<String> events, int count) throws Exception
	{
		for (int i = 0; i < 200 && events.size() < count; i++)
		{
			Thread.sleep(25);
		}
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
		assertEquals("", kinect.getSensors());
		assertEquals("No sensor connected", kinect.start());
		String frames = recording(List.of("frame"));
		System.setProperty("kinect.frames", frames);
		assertEquals(frames, kinect.getSensors());
		assertEquals("Stopped", kinect.status());
		assertEquals("Running", kinect.start());
		assertEquals("Running", kinect.status());
		assertEquals("Stopped", kinect.stop());
		kinect.ensureRunning();
		assertEquals("Running", kinect.status());
		kinect.stop();
	}

	@Test
	public void handlersGetEachFrameInOrder() throws Exception
	{
		System.setProperty("kinect.frames", recording(List.of("f1", "f2", "f3")));
		KinectHandler kinect = new KinectHandler();
		List<String> events = Collections.synchronizedList(new ArrayList<>());
		kinect.addSkeletonHandler(events::add);
		kinect.enableSkeleton();
		kinect.start();
		await(events, 3);
		assertEquals(List.of("f1", "f2", "f3"), events);
		assertEquals("f3", kinect.getSkeleton());
		kinect.stop();
	}

	@Test
	public void disablingEndsTheReplay() throws Exception
	{
		System.setProperty("kinect.frames", recording(Collections.nCopies(300, "frame")));
		KinectHandler kinect = new KinectHandler();
		List<String> events = Collections.synchronizedList(new ArrayList<>());
		kinect.addSkeletonHandler(events::add);
		kinect.start();
		kinect.enableSkeleton();
		await(events, 1);
		kinect.disableSkeleton();
		int seen = events.size();
		Thread.sleep(200);
		assertEquals(seen, events.size());
		kinect.stop();
	}
}
