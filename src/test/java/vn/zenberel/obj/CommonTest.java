package vn.zenberel.obj;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.zenberel.extra.mqtt.PushService;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.timer.Time;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	@Test
	public void configSelectsThisPackagesLessonsPushIdAndApp() {
		Common.config(RuntimeEnvironment.getApplication());
		assertEquals("english_chinese_basic.db", Time.DATABASE_NAME);
		assertEquals("english_chinese_basic", Time.TABLE_LESSION);
		assertEquals(Common.URL + "/english_chinese_basic", Common.APP_URL);
		assertEquals("English Chinese Basic/audio", Common.AUDIO_FOLDER);
		assertEquals("en_cn_s.db", Common.DIC_VALUE);
		assertEquals("perso24", PushService.MQTT_CLIENT_ID);
		assertEquals(22, Public.appContent.getApp_id());
	}
}
