/*
 * Downloads the route geometry for a fixed list of bus line names from the AMap bus line search
 * service. Each matching result is appended as one JSON record to bus.txt under the external
 * storage download path. onCreate builds the path, makes sure the file exists and starts with
 * index 0. Each asynchronous search callback, success or failure, advances searchPositon and
 * starts the next name, so the requests run one after another until the list ends. The fields
 * busLineQuery and searchPositon carry state from each request to its callback.
 */
package com.bribetor.icity.ui.smartBusGD;

import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.core.LatLonPoint;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GDLineDataActivity extends BaseActivity {
	private BaseActivity context;
	private BusLineQuery busLineQuery;
	private BusLineResult busLineResult;
	private BusLineSearch busLineSearch;
	private String localfile = "";
	/**
	 * Index into lineNameList of the name being searched; only the search callback advances it.
	 */
	private int searchPositon = 0;// 查询的位置
	private int currentpage = 0;
	private List<BusLineItem> lineItems = null;
	/**
	 * Searched in this order; a record is written only when an entry equals the part of a returned
	 * name before "(".
	 */
	String[] lineNameList = new String[] { "43路", "51路", "76路", "83路", "54路",
			"308路", "134路", "136路", "181路", "50路", "125路北线", "126路", "703路",
			"74路", "75路", "112路", "115路", "124路", "58路", "601路", "80路",
			"105路", "17路", "20路", "29路", "45路", "68路", "8路", "F45路",
			"K50路", "K77路", "TB1路", "108路", "121路", "128路", "27路", "57路",
			"10路", "180路", "25路", "33路", "5路", "53路", "702路", "73路",
			"82路", "9路", "86路", "72路", "77路", "1路", "107路", "111路",
			"131路", "137路", "140路", "15路", "19路", "4路", "44路", "46路",
			"602路", "62路", "7路", "704路", "1234路", "301路", "201路", "X4路",
			"X5路", "125路南线", "202路", "110路", "23路", "150路", "151路",
			"144路", "X10路", "906路", "158路", "X7路", "X8路", "14路", "149路",
			"155路", "22路", "45F路", "69路", "801路", "DY路", "X1路", "2路",
			"52路", "X2路", "113路", "603路", "156路", "117路", "31路", "81路",
			"701路", "116路", "85路", "143路", "139路", "71路", "129路", "35路",
			"K102路", "118路", "32路", "56路", "18路", "X3路", "109路", "142路",
			"106路", "55路", "26路", "604路", "11路", "905路", "157路", "16路",
			"138路", "61路", "605路", "203路", "146路", "42路", "130路", "6路",
			"X9路", "66路", "103路", "114路", "F127路", "K1路", "127路", "135路",
			"12路", "123路", "132路" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gdline_data);
		context = this;
		String sdcardDirectory = Environment.getExternalStorageDirectory().toString();
		// Records build up across runs, because save always appends and the file is never cleared.
		localfile = sdcardDirectory + Configuration.getDownloadPath() + "/bus.txt";
		File file = new File(localfile);
		// Creates an empty file when none exists; an IOException here is printed and onCreate goes
		// on.
		judeFileExists(file);
		getLineInfo(0);
	}

	/**
	 * 根据集合查询某一路的信息
	 * 
	 * @param searchPositon
	 *            线路在集合中的位置
	 */
	private void getLineInfo(int searchPositon) {
		// An index equal to the list length starts no search, which ends the chain after the last
		// name.
		if (searchPositon < lineNameList.length) {
			String Line = lineNameList[searchPositon];
			searchLine(Line);
			Toast.makeText(context, "正在下载" + Line + "路数据", Toast.LENGTH_SHORT).show();
			Log.e("GDLineDataActivity", "正在下载 " + Line + " 数据");
		}
	}

	/**
	 * 判断文件是否存在，若不存在则创建
	 * 
	 * @param file
	 */
	public static void judeFileExists(File file) {
		if (file.exists()) {
			System.out.println("file exists");
		} else {
			System.out.println("file not exists, create it ...");
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断文件夹是否存在，若不存在则创建
	 * 
	 * @param file
	 */
	public static void judeDirExists(File file) {

		// A plain file at the path blocks creation and is only reported; mkdir creates only the
		// last directory level.
		if (file.exists()) {
			if (file.isDirectory()) {
				System.out.println("dir exists");
			} else {
				System.out.println("the same name file exists, can not create dir");
			}
		} else {
			System.out.println("dir not exists, create it ...");
			file.mkdir();
		}

	}

	public void searchLine(final String search) {
		// Only page 0 is requested, so at most 10 results per name are examined and later pages
		// are never fetched.
		currentpage = 0;
		busLineQuery = new BusLineQuery(search, BusLineQuery.SearchType.BY_LINE_NAME,
				context.getAreaName());// 第一个参数表示公交车名称，第二个参数表示按线路名称查询，第三个参数表示所在城市名或者城市区号
		busLineQuery.setPageSize(10);// 设置每页返回多少条数据
		busLineQuery.setPageNumber(currentpage);// 设置查询第几页，第一页从0开始

		busLineSearch = new BusLineSearch(GDLineDataActivity.this, busLineQuery);
		busLineSearch.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {
			@Override
			public void onBusLineSearched(BusLineResult result, int rCode) {
				// Only rCode 1000 is treated as success; any other code logs 获取异常4 and moves on to
				// the next name.
				if (rCode == 1000) {
					if (result != null && result.getQuery() != null) {
						// A result whose query differs from the current busLineQuery is skipped.
						if (result.getQuery().equals(busLineQuery)) {
							if (result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_NAME) {
								// A result with no pages or an empty line list logs 获取异常1 and
								// writes nothing.
								if (result.getPageCount() > 0 && result.getBusLines() != null && result.getBusLines().size() > 0) {
									busLineResult = result;
									lineItems = busLineResult.getBusLines();// 取得搜到的线路详情列表
									// 循环遍历
									for (int i = 0; i < lineItems.size(); i++) {
										BusLineItem temp = lineItems.get(i);
										String lineNameTemp = temp.getBusLineName();
										// The code expects each returned name to contain "(": for
										// example "43路(A--B)" yields "43路". A name without "("
										// is compared whole.
										int parenIndex = lineNameTemp.indexOf("(");
										String s1 = parenIndex >= 0 ? lineNameTemp.substring(0, parenIndex) : lineNameTemp;
										// Searching "43路" may return both directions, "43路(A--B)"
										// and "43路(B--A)", and each is written as its own record;
										// "43路区间(...)" gives "43路区间" and is skipped.
										if (search.equals(s1)) {
											Map<String, Object> lineMap = new HashMap<String, Object>();
											List<LatLonPoint> latLonPoints = temp.getDirectionsCoordinates();
											List<Map<String, Object>> pointList = new ArrayList<Map<String, Object>>();
											for (int j = 0; j < latLonPoints.size(); j++) {
												Map<String, Object> pointMap = new HashMap<String, Object>();
												LatLonPoint latLonPoint = latLonPoints.get(j);
												pointMap.put("lat", latLonPoint.getLatitude());
												pointMap.put("lng", latLonPoint.getLongitude());
												pointList.add(pointMap);
											}
											// The record holds the coordinates as lat/lng maps in
											// the order returned, the line id and the full
											// returned name.
											lineMap.put("point", pointList);
											lineMap.put("lineNo", temp.getBusLineId());
											lineMap.put("lineName", temp.getBusLineName());
											String saveContent = JSONUtil.writeMapJSON(lineMap);
											// Each matching item becomes one line of the file.
											save(localfile, saveContent);
										}
									}
								} else {
									Log.e("GDLineDataActivity", "线路" + search + "路 获取异常1");
								}
							} else {
								Log.e("GDLineDataActivity", "线路" + search + "路 获取异常2");
							}
						} else {
							Log.e("GDLineDataActivity", "线路" + search + "路 获取异常3");
						}
					} else {
						Log.e("GDLineDataActivity", "线路" + search + "路 获取异常3");
					}
				} else {
					Log.e("GDLineDataActivity", "线路" + search + "路 获取异常4");
				}
				// Runs on every branch, so a failed line does not stop the chain; it updates the
				// field, not getLineInfo's parameter of the same name.
				searchPositon = searchPositon + 1;
				getLineInfo(searchPositon);
			}
		});
		// Returns at once; the result arrives later through the listener set above.
		busLineSearch.searchBusLineAsyn();
	}

	public static void save(String path, String inf) {
		try {
			// Append mode is on, and the writer is opened and closed on each call. If an
			// IOException is thrown, 数据保存失败 is logged, that record is lost and the search chain
			// still goes on.
			FileWriter fout = new FileWriter(path, true);
			fout.write(inf + "\r\n");
			fout.close();
		} catch (IOException e) {
			Log.e("GDLineDataActivity", "数据保存失败");
			e.printStackTrace();
		}
	}
}
