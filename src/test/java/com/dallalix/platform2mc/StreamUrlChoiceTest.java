/*
 * Feeds hand-built stream URL lists to IPhoenixSDKEx.StreamUrlCallBackFunc and checks which index
 * it returns. The result depends on the current resolution setting and on whether record review is
 * on. Streams from another maker or above 1920x1080 are never chosen, and ties in pixel area go to
 * an original stream.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;

import com.dallalix.platform2mc.ntv.IPhoenixSDKEx;
import com.dallalix.platform2mc.struct.StreamUrlInfo;
import com.dallalix.platform2mc.struct.StreamUrlList;
import com.dallalix.platform2mc.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which of a channel's stream URLs a live or record play takes (IPhoenixSDKEx.StreamUrlCallBackFunc). */
@RunWith(RobolectricTestRunner.class)
public class StreamUrlChoiceTest {
	/**
	 * The index the callback returns when no stream fits: 65535.
	 */
	private static final int NONE = 0xFFFF;

	@Test
	public void fluentTakesTheSmallestHighDefinitionTheLargest() {
		StreamUrlList list = list(2, s(1920, 1080, "dallalix", "OriginalStream"), s(704, 576, "dallalix", "SubStream"));
		// The normal setting takes the 704x576 stream at index 1; the better setting takes the
		// 1920x1080 stream at index 0.
		assertEquals(1, pick(Constant.RESOLUTION_NORMAL, false, list));
		assertEquals(0, pick(Constant.RESOLUTION_BETTER, false, list));
	}

	@Test
	public void anOriginalStreamWinsTies() {
		StreamUrlList list = list(4, s(704, 576, "dallalix", "SubStream"), s(576, 704, "dallalix", "OriginalStream"),
				s(1280, 720, "dallalix", "MainStream"), s(720, 1280, "DALLALIX", "originalstream"));
		// 704x576 and 576x704 have the same area, 405504 pixels, so the original stream at index 1
		// wins.
		assertEquals(1, pick(Constant.RESOLUTION_NORMAL, false, list));
		// 1280x720 ties with 720x1280; the upper-case maker and lower-case description at index 3
		// still count as an original stream.
		assertEquals(3, pick(Constant.RESOLUTION_BETTER, false, list));
	}

	@Test
	public void streamsAboveFullHdOtherMakersAndUncountedEntriesAreSkipped() {
		StreamUrlList list = list(5, s(2560, 1440, "dallalix", "OriginalStream"), s(1280, 720, "acme", "OriginalStream"),
				s(640, 360, "GB_28181", "SubStream"), s(1920, 1080, "", "MainStream"), s(320, 240, "gb_28181", "SubStream"),
				s(160, 120, "dallalix", "SubStream"));
		// Index 3 at 1920x1080 beats index 0 at 2560x1440, so full HD is the largest size taken.
		assertEquals(3, pick(Constant.RESOLUTION_BETTER, false, list));
		// A count of 5 leaves the sixth entry outside the list as counted.
		assertEquals(2, pick(Constant.RESOLUTION_NORMAL, false, list));
	}

	@Test
	public void noUsableStreamOrUnknownResolutionPicksNone() {
		StreamUrlList other = list(1, s(1280, 720, "acme", "OriginalStream"));
		assertEquals(NONE, pick(Constant.RESOLUTION_NORMAL, false, other));
		assertEquals(NONE, pick(Constant.RESOLUTION_BETTER, false, other));
		// Resolution value 2, outside the two constants, picks nothing when review is off.
		assertEquals(NONE, pick(2, false, list(1, s(1280, 720, "dallalix", "OriginalStream"))));
	}

	@Test
	public void recordReviewAlwaysTakesHighDefinition() {
		StreamUrlList list = list(3, s(640, 360, "dallalix", "SubStream"), s(1280, 720, "dallalix", "OriginalStream"),
				s(1920, 1080, "dallalix", "MainStream"));
		// With review on, the largest stream is taken whatever the resolution setting.
		assertEquals(2, pick(Constant.RESOLUTION_NORMAL, true, list));
		assertEquals(2, pick(2, true, list));
		assertEquals(0, pick(Constant.RESOLUTION_NORMAL, false, list));
	}

	/**
	 * Both statics persist across tests, so every call sets both before invoking the callback.
	 */
	private static int pick(int resolution, boolean review, StreamUrlList list) {
		Constant.sCurrentresolution = resolution;
		Constant.sRecordReviewOn = review;
		return IPhoenixSDKEx.StreamUrlCallBackFunc(list);
	}

	private static StreamUrlList list(int count, StreamUrlInfo... streams) {
		StreamUrlList list = new StreamUrlList();
		list.m_StreamUrl = streams;
		// Kept separate from the array length so that a test can make the two disagree.
		list.m_byUrlNum = (byte) count;
		return list;
	}

	private static StreamUrlInfo s(int width, int height, String maker, String desc) {
		StreamUrlInfo s = new StreamUrlInfo();
		s.m_dwWidth = width;
		s.m_dwHeight = height;
		s.m_manuFactory = maker;
		s.m_szDesc = desc;
		return s;
	}
}
