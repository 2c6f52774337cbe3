package com.garretra.cameratimestamp;

import com.garretra.cameratimestamp.data.PhotoItem;
import com.garretra.cameratimestamp.model.AppPreferences;
import com.garretra.cameratimestamp.utility.TimestampProcessor;
import com.garretra.middletier.utility.LogUtil;

import java.util.concurrent.BlockingQueue;

/**
 * Stamps the photos that CameraService queued, in place, one after another.
 */
public class TimestampWriter {

	private static TimestampWriter instance;

	public static synchronized TimestampWriter getInstance() {
		if (instance == null) {
			instance = new TimestampWriter();
		}
		return instance;
	}

	/** Takes every queued photo; 1 when at least one was stamped, else 0. */
	public int processQueue(BlockingQueue<PhotoItem> queue) {
		int result = 0;
		PhotoItem item;
		while ((item = queue.poll()) != null) {
			int code = TimestampProcessor.stamp(item.getPath(), false, false, CameraService.instance,
					AppPreferences.getTimestampSettings()).getIndex();
			LogUtil.log(CameraService.TAG, item.getPath() + " stamped: " + code);
			if (code == 4 || code == 8) {
				result = 1;
			}
		}
		return result;
	}
}
