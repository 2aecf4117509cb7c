/*
 * Makes one post attempt for the event held by an EventRetryTask. It turns thrown failures into
 * result codes, reschedules the event through the tracker on any non-200 code, and logs the
 * outcome with its timing.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.track.error.TrackCauseException;
import com.wa.sdk.wa.track.error.TrackCheckedException;

import java.net.HttpURLConnection;

class EventPostTask implements Runnable {

	private final EventRetryTask retryTask;
	
	EventPostTask(EventRetryTask retryTask) {
		this.retryTask = retryTask;
	}
	
	@Override
	public void run() {
		WAResult result;
		long beginTime = System.currentTimeMillis();
		try {
			result = retryTask.event.post();
		} catch(TrackCauseException e) {
			// Thrown failures become results so that all of them reach the retry check below:
			// TrackCauseException gives 404, TrackCheckedException gives 408 and any other
			// exception gives 417.
			result = new WAResult<>(HttpURLConnection.HTTP_NOT_FOUND, "Network error!");
		} catch(TrackCheckedException e) {
			result = new WAResult<>(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "Http request timeout!");
		} catch(Exception e) {
			result = new WAResult<>(417, "Http request exeption!");
		}

		// 失败的请求（含异常）只重试一次
		if (HttpURLConnection.HTTP_OK != result.getCode()) { // Not 200
			// Reschedules with attach + 1, and EventRetryTask ignores attach values of 4 or more,
			// so an event that starts at attach 0 gets at most four post attempts (attach 0 to 3).
			retryTask.tracker.scheduleRetry(retryTask.event, retryTask.attach + 1);
		}

		LogUtil.i(SdkConstants.TAG, "WASdkTrack--Response Code: " + result.getCode()+" -- EventName:"+retryTask.event.getEvent());
		WALogcat.logEvent(retryTask.event, beginTime, System.currentTimeMillis(), result);
	}
}
