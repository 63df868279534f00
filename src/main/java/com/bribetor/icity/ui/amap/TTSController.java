/*
 * Text is split into sentences, and each sentence is queued as its own utterance with the id
 * "run_index". Every new speak, pause or stop raises run, so callbacks from older utterances are
 * ignored. current follows the sentence being spoken so a resume can start from it. The engine
 * starts asynchronously after init: text that arrives earlier waits in sentences and is spoken in
 * onEngineInit, and when the engine fails text is only logged. Public mutators and engine
 * callbacks synchronize on the instance. destroy shuts the engine down and clears the singleton,
 * so the next getInstance builds a fresh controller.
 */
package com.bribetor.icity.ui.amap;

import android.content.Context;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.bribetor.icity.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语音播报（单例），经系统 TextToSpeech 朗读；作为导航监听时朗读导航提示。
 * 通过 setHandler 设置的 Handler 回报状态：0 播报结束，1 暂停，2 开始播报，3 继续播报。
 * 系统没有可用的语音引擎时只记录文字，并照常回报开始与结束。
 */
public class TTSController implements AMapNaviListener {
	private static final String TAG = "TTSController";
	private static TTSController instance;

	private Context context;
	private TextToSpeech tts;
	/**
	 * ready means the engine started successfully and failed means it reported an error; while
	 * both are false, text waits.
	 */
	private boolean ready = false;
	private boolean failed = false;
	private Handler handler;

	/** 正在播报的文字，按句拆开，以便暂停后从当前句继续 */
	private List<String> sentences = new ArrayList<String>();
	/**
	 * Index of the sentence most recently started; a resume starts that sentence again from its
	 * beginning.
	 */
	private int current = 0;
	private boolean paused = false;
	/** 每次开始朗读加一，旧的回调据此忽略 */
	private int run = 0;
	/**
	 * Makes sure message 2 is sent at most once per playText.
	 */
	private boolean startReported = false;

	private TTSController(Context context) {
		// The application context is kept so the singleton holds no Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized TTSController getInstance(Context context) {
		if (instance == null) {
			instance = new TTSController(context);
		}
		return instance;
	}

	public void init() {
		// A second call does nothing while the engine exists; after destroy, tts is null and a new
		// engine is created.
		if (tts != null) {
			return;
		}
		failed = false;
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				onEngineInit(status);
			}
		});
	}

	private synchronized void onEngineInit(int status) {
		// destroy ran before the engine answered, so the late callback is ignored.
		if (tts == null) {
			return;
		}
		if (status != TextToSpeech.SUCCESS) {
			Log.e(TAG, "TextToSpeech init failed: " + status);
			failed = true;
			// With ready still false, speakFrom only logs the waiting text and reports 2 then 0.
			if (!sentences.isEmpty() && !paused) {
				speakFrom(current);
			}
			return;
		}
		tts.setLanguage(Locale.CHINA);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				onUtteranceStart(utteranceId);
			}

			@Override
			public void onDone(String utteranceId) {
				onUtteranceDone(utteranceId);
			}

			@Override
			public void onError(String utteranceId) {
				// An error is treated like completion, so a failed last sentence still ends the
				// run with 0.
				onUtteranceDone(utteranceId);
			}
		});
		ready = true;
		// init 之前收到的文字
		if (!sentences.isEmpty() && !paused) {
			speakFrom(current);
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** 允许播报（取消暂停状态），随后由 playText 给出文字 */
	public synchronized void startSpeaking() {
		paused = false;
	}

	/** 朗读一段文字，替换正在朗读的内容 */
	public synchronized void playText(String text) {
		if (text == null || text.trim().length() == 0) {
			return;
		}
		sentences = split(text);
		current = 0;
		paused = false;
		startReported = false;
		// With neither flag set, the text waits for onEngineInit.
		if (ready || failed) {
			speakFrom(0);
		}
	}

	public synchronized void pauseSpeaking() {
		if (sentences.isEmpty() || paused) {
			return;
		}
		paused = true;
		// Raising run makes the callbacks produced by tts.stop() look stale, so they change
		// nothing.
		run++;
		// tts may be null or not yet usable before the engine reports success.
		if (ready) {
			tts.stop();
		}
		send(1);
	}

	public synchronized void resumeSpeaking() {
		if (!paused) {
			return;
		}
		paused = false;
		send(3);
		if (!sentences.isEmpty() && (ready || failed)) {
			speakFrom(current);
		}
	}

	public synchronized void stopSpeaking() {
		// Clears everything without sending a message to the handler.
		paused = false;
		sentences = new ArrayList<String>();
		current = 0;
		run++;
		if (ready) {
			tts.stop();
		}
	}

	public synchronized void destroy() {
		stopSpeaking();
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
		ready = false;
		handler = null;
		// The handler has to be set again on the new instance that getInstance creates next.
		instance = null;
	}

	/** 从第 index 句起朗读到最后 */
	private void speakFrom(int index) {
		// A new run number gives new ids, so callbacks from utterances flushed below are ignored.
		run++;
		if (!ready) {
			// 没有语音引擎：只记录文字
			StringBuilder sb = new StringBuilder();
			for (int i = index; i < sentences.size(); i++) {
				sb.append(sentences.get(i));
			}
			Log.d(TAG, "playText: " + sb);
			if (!startReported) {
				startReported = true;
				send(2);
			}
			// The text is discarded after logging, so a later resume has nothing to speak.
			sentences = new ArrayList<String>();
			current = 0;
			send(0);
			return;
		}
		for (int i = index; i < sentences.size(); i++) {
			// The first sentence flushes anything still queued and the rest are appended. Example:
			// run 7 with three sentences gives the ids "7_0", "7_1", "7_2".
			tts.speak(sentences.get(i), i == index ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, run + "_" + i);
		}
	}

	private synchronized void onUtteranceStart(String utteranceId) {
		int[] id = parse(utteranceId);
		if (id == null || id[0] != run) {
			return;
		}
		current = id[1];
		if (!startReported) {
			startReported = true;
			send(2);
		}
	}

	private synchronized void onUtteranceDone(String utteranceId) {
		int[] id = parse(utteranceId);
		if (id == null || id[0] != run || paused) {
			return;
		}
		// Only the callback for the last sentence ends the text: with three sentences, "7_2" sends
		// 0, while "7_0" and "7_1" do nothing.
		if (id[1] >= sentences.size() - 1) {
			sentences = new ArrayList<String>();
			current = 0;
			send(0);
		}
	}

	private static int[] parse(String utteranceId) {
		try {
			String[] parts = utteranceId.split("_");
			return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) };
		} catch (Exception e) {
			// A malformed id yields null, and the caller ignores the callback.
			return null;
		}
	}

	/** 按句末标点拆句，标点留在句中 */
	private static List<String> split(String text) {
		List<String> list = new ArrayList<String>();
		// The lookbehind splits after each mark and keeps it: "左转。然后直行，到达" gives "左转。", "然后直行，",
		// "到达". Commas count as well, and whitespace-only pieces are dropped.
		for (String s : text.split("(?<=[。！？；，,.!?;\\n])")) {
			if (s.trim().length() > 0) {
				list.add(s);
			}
		}
		return list;
	}

	private void send(int what) {
		// Messages are dropped while no handler is set, including after destroy.
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	// 导航监听：只朗读导航提示

	@Override
	public void onGetNavigationText(int type, String text) {
		// Only this typed variant triggers speech; the untyped overload and the other listener
		// methods do nothing.
		playText(text);
	}

	@Override
	public void onGetNavigationText(String text) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onStartNavi(int naviType) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onCalculateRouteSuccess(int[] routeIds) {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onArrivedWayPoint(int wayPointIndex) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
	}

	@Override
	public void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {
	}

	@Override
	public void onServiceAreaUpdate(AMapServiceAreaInfo[] serviceAreas) {
	}

	@Override
	public void showCross(AMapNaviCross cross) {
	}

	@Override
	public void hideCross() {
	}

	@Override
	public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
	}

	@Override
	public void hideLaneInfo() {
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
	}

	@Override
	public void OnUpdateTrafficFacility(TrafficFacilityInfo info) {
	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat stat) {
	}

	@Override
	public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {
	}

	@Override
	public void notifyParallelRoad(int parallelRoadType) {
	}

	@Override
	public void onPlayRing(int ringType) {
	}
}
