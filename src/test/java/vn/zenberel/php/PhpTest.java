package vn.zenberel.php;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;
import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjLession;

@RunWith(RobolectricTestRunner.class)
public class PhpTest {

	@Before
	public void setUp() {
		ReplacementServer.start();
		Common.config(RuntimeEnvironment.getApplication());
	}

	@Test
	public void lessonsComeInPagesOfTwentyNewestFirst() {
		ArrayList<ObjLession> first = new ArrayList<ObjLession>();
		ArrayList<ObjLession> second = new ArrayList<ObjLession>();
		Php.selectLessions(first, 0);
		Php.selectLessions(second, 20);
		assertEquals(20, first.size());
		assertFalse(second.isEmpty());
		for (int i = 1; i < first.size(); i++)
			assertTrue(first.get(i - 1).getId() > first.get(i).getId());
		assertTrue(first.get(19).getId() > second.get(0).getId());
	}

	@Test
	public void openedLessonIsReadFromTheEncodedReply() {
		ObjLession lesson = Php.selectLession(9);
		assertEquals(9, lesson.getId());
		assertTrue(lesson.getTranslate().contains(";;"));
		assertTrue(lesson.getAudio_Download().endsWith(".mp3"));
	}
}
