package com.bribetor.icity.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.main.MainClient;
import com.bribetor.basic.icityrequest.smartbus.SmartBusIcityClient;
import com.bribetor.basic.icityrequest.utils.Constants;
import com.bribetor.basic.icityrequest.wallet.WalletClient;
import com.bribetor.icity.AppRun;
import com.bribetor.icity.http.HttpClient;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The request library's clients as the screens call them: each request is signed the way
 * http/HttpClient signs its posts, and the reply reaches the screen's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestClientsTest {

	/** IcityClient: the form post carries the signing headers and the signed parameters. */
	@Test
	public void icityClientSignsTheFormAndHandsOnTheReply() throws Exception {
		AppRun.server();
		Calls calls = new Calls();
		IcityClient.getInstance().searchCommunity(AppRun.USER_ID, "美食", calls);
		calls.await();

		Map<?, ?> params = signed("/icce5/icity_search_community");
		assertEquals("美食", params.get("keyWords"));
		assertEquals(AppRun.USER_ID, params.get("userId"));
		assertEquals(Arrays.asList("start", "response", "success"), calls.events);
		List<?> found = (List<?>) calls.reply.get("data");
		assertEquals(1, found.size());
		assertEquals("兰州美食圈", ((Map<?, ?>) found.get(0)).get("COMMUNITY_NAME"));
	}

	/** WalletClient: an encrypted reply is decrypted with the request's salt and read as the map. */
	@Test
	public void walletClientReadsAnEncryptedReply() throws Exception {
		AppRun.server();
		Calls calls = new Calls();
		WalletClient.getInstance().getProvinceList(AppRun.USER_ID, calls);
		calls.await();

		assertEquals(AppRun.USER_ID, signed("/icce5/icity_wallet_provincesAndBanks").get("userId"));
		assertEquals(Arrays.asList("start", "response", "success"), calls.events);
		Map<?, ?> data = (Map<?, ?>) calls.reply.get("data");
		assertEquals("甘肃省", ((Map<?, ?>) ((List<?>) data.get("provinceList")).get(0)).get("ProvinceName"));
	}

	/** MainClient: a failing res_code reaches onFail with res_msg, not onSuccess. */
	@Test
	public void mainClientFailingCodeReachesOnFail() throws Exception {
		AppRun.server();
		Calls calls = new Calls();
		MainClient.getInstances().confrimName("张三", "620102199001019999", calls);
		calls.await();

		assertEquals("620102199001019999", signed("/icce5/icity_identify_search").get("id_number"));
		assertEquals(Arrays.asList("start", "response", "fail:姓名与身份证号不一致"), calls.events);
	}

	/** SmartBusIcityClient: the path resolves under the bus base URL, signed like the rest. */
	@Test
	public void smartBusClientPostsUnderItsBaseUrl() throws Exception {
		AppRun.server();
		Calls calls = new Calls();
		SmartBusIcityClient.getInstance().getSmartBusMainList("36.065049", "103.833484", calls);
		calls.await();

		assertEquals("103.833484", signed("/bus/smartbus/getNearestStationsAndLines").get("lng"));
		assertEquals(Arrays.asList("start", "response", "success"), calls.events);
		List<?> stations = (List<?>) ((Map<?, ?>) calls.reply.get("body")).get("bus_near_stations");
		assertEquals("西关什字", ((Map<?, ?>) stations.get(0)).get("STATION_NAME"));
	}

	/** A server that can't be reached ends in onError. */
	@Test
	public void transportFailureReachesOnError() throws Exception {
		AppRun.server();
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		String url = Constants.TEMP_URL;
		Constants.TEMP_URL = "http://127.0.0.1:" + port + "/";
		Calls calls = new Calls();
		try {
			IcityClient.getInstanceTemp().getToken("client_credentials", calls);
		} finally {
			Constants.TEMP_URL = url;
		}
		calls.await();
		assertEquals(Arrays.asList("start", "error"), calls.events);
	}

	/**
	 * The last request to path: it has the signing headers and client_typeS/client_versionS, and its
	 * sign is the one http/HttpClient makes for the same parameters, timestamp and salt.
	 */
	private static Map<?, ?> signed(String path) throws Exception {
		Map<String, Object> sent = AppRun.server().lastRequest(path);
		assertNotNull(path + " not requested", sent);
		Map<?, ?> headers = (Map<?, ?>) sent.get("headers");
		Map<?, ?> params = (Map<?, ?>) sent.get("params");
		assertEquals("5.1.0", headers.get("clientVersion"));
		assertEquals("2", headers.get("clientType"));
		assertTrue(String.valueOf(headers.get("timestamp")).matches("\\d{14}"));
		assertTrue(String.valueOf(headers.get("salt")).matches("\\d{7}"));
		assertEquals("2", params.get("client_typeS"));
		assertEquals("5.1.0", params.get("client_versionS"));

		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<?, ?> e : params.entrySet()) {
			pairs.add(new BasicNameValuePair((String) e.getKey(), (String) e.getValue()));
		}
		Method sign = HttpClient.class.getDeclaredMethod("dealEncryption", List.class, String.class, String.class,
				String.class, String.class);
		sign.setAccessible(true);
		assertEquals(sign.invoke(null, pairs, "5.1.0", "2", headers.get("timestamp"), headers.get("salt")),
				headers.get("sign"));
		return params;
	}

	/** Notes the callbacks in the order they arrive. */
	private static class Calls extends MapResponseCallBack {
		final List<String> events = new ArrayList<String>();
		Map<?, ?> reply;
		boolean done;

		@Override
		public void onStart() {
			events.add("start");
		}

		@Override
		public void onResponse(Map map) {
			events.add("response");
		}

		@Override
		public void onSuccess(Map map) {
			events.add("success");
			reply = map;
			done = true;
		}

		@Override
		public void onFail(String msg) {
			events.add("fail:" + msg);
			done = true;
		}

		@Override
		public void onError(Throwable t) {
			events.add("error");
			done = true;
		}

		void await() {
			for (int i = 0; i < 100 && !done; i++) {
				AppRun.run(50);
			}
			assertTrue("no reply", done);
		}
	}
}
