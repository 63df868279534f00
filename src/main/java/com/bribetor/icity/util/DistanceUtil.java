package com.bribetor.icity.util;

import android.content.Context;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DistanceUtil {
	// 地球半径
	private static final double EARTH_RADIUS = 6378.137;

	/**
	 * 获取纬度或经度的弧度
	 * 
	 * @param d
	 * @return
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * 根据两坐标点的经纬度得到他们之间的距离
	 * 
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return
	 */
	public static double getDistance(double lat1, double lng1, double lat2,
			double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	/**
	 * 百度坐标系转换成高德坐标系
	 * 
	 * @param context
	 *            上下文
	 * @param lat
	 *            百度GPS纬度
	 * @param lng
	 *            百度GPS经度
	 * @return convert 函数的返回类型，其中，latitude 为得到的转换后纬度，longitude 为转换后经度
	 */
	public static com.amap.api.maps.model.LatLng baidu2Gaode(Context context,
			double lat, double lng) {
		// convert：用来接收经过转换之后的坐标。
		final com.amap.api.maps.model.LatLng latLng2D = new com.amap.api.maps.model.LatLng(
				lat, lng);
		// 创建 CoordinateConverter 的实例。
		final CoordinateConverter ccer = new CoordinateConverter(context);
		// CoordType表示源坐标系
		ccer.from(com.amap.api.maps.CoordinateConverter.CoordType.BAIDU);
		// 执行转换操作
		ccer.coord(latLng2D);
		final com.amap.api.maps.model.LatLng resLL = ccer.convert();

		return new com.amap.api.maps.model.LatLng(resLL.latitude,
				resLL.longitude);
	}

	/**
	 * GPS坐标系转换成高德坐标系
	 * 
	 * @param context
	 *            上下文
	 * @param lat
	 *            GPS纬度
	 * @param lng
	 *            GPS经度
	 * @return convert 函数的返回类型，其中，latitude 为得到的转换后纬度，longitude 为转换后经度
	 */
	public static com.amap.api.maps.model.LatLng gps2Gaode(Context context,
			double lat, double lng) {
		// convert：用来接收经过转换之后的坐标。
		final com.amap.api.maps.model.LatLng latLng2D = new com.amap.api.maps.model.LatLng(
				lat, lng);
		// 创建 CoordinateConverter 的实例。
		final CoordinateConverter ccer = new CoordinateConverter(context);
		// CoordType表示源坐标系
		ccer.from(com.amap.api.maps.CoordinateConverter.CoordType.GPS);
		// 执行转换操作
		ccer.coord(latLng2D);
		final com.amap.api.maps.model.LatLng resLL = ccer.convert();

		return new com.amap.api.maps.model.LatLng(resLL.latitude,
				resLL.longitude);
	}

	/**
	 * 高德坐标系转换成百度坐标系
	 * 
	 * @param lat
	 *            高德纬度
	 * @param lng
	 *            高德经度
	 * @return convert 函数的返回类型，其中，latitude 为得到的转换后纬度，longitude 为转换后经度
	 */
	public static com.baidu.mapapi.model.LatLng gaode2Baidu(double lat,
			double lng) {
		// convert：用来接收经过转换之后的坐标。
		final com.baidu.mapapi.model.LatLng latLng2D = new com.baidu.mapapi.model.LatLng(
				lat, lng);
		// 创建 CoordinateConverter 的实例。
		final com.baidu.mapapi.utils.CoordinateConverter ccer = new com.baidu.mapapi.utils.CoordinateConverter();
		// CoordType表示源坐标系
		ccer.from(com.baidu.mapapi.utils.CoordinateConverter.CoordType.COMMON);
		// 执行转换操作
		ccer.coord(latLng2D);
		final com.baidu.mapapi.model.LatLng resLL = ccer.convert();
		return resLL;
	}

	// BUS
	/**
	 * 公交车正常行驶速度
	 */
	private static final float DEFAULT_BUS_SPEED = 8.4f;

	/**
	 * 公交车正常行驶速度的系数：0.5
	 */
	private static final float DEFAULT_BUS_SPEED_FACTOR = 0.5f;

	/**
	 * 公里每小时转化为米每秒
	 * 
	 * @param km_h
	 * @return
	 */
	public static float KMH2MS(float km_h) {
		float m = km_h * 1000;
		float s = 3600;
		float ms = m / s;
		BigDecimal b = new BigDecimal(ms); // 四舍五入保留n位小数
		float f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		return f1;
	}

	/**
	 * 获取公交车驶近本站所需的时间
	 * 
	 * @param distance
	 *            公交车与本站的距离
	 * @param bus_speed
	 *            公交车当前的速度
	 * @return text 所需时间
	 */
	public static String getBusArrivalTimeString(int distance, float bus_speed) {
		// 假设bus_speek不为0
		String text = null;
		int time = (int) (distance / bus_speed);
		int min = time / 60;
		if (min <= 0) {
			text = time + "秒";
		} else {
			float f = (float) time / 60;
			text = Math.round(f) + "分";
		}
		return text;
	} 

	/**
	 * 获取公交车驶近本站所需的时间
	 * 
	 * @param distance
	 *            公交车与本站的距离
	 * @param bus_speed
	 *            公交车当前的速度
	 * @return text 所需时间
	 */
	public static String getBusArrivalTime(int distance, float bus_speed) {
		int time = (int) (distance / bus_speed);
		return time + "";
	}

	/**
	 * 获取公交车驶近本站所需的时间
	 *
	 * @param distance
	 *            公交车与本站的距离
	 * @param bus_speed
	 *            公交车当前的速度
	 * @return text 所需时间
	 */
	public static String getBusArrivalTimeStringForCollect(int distance, float bus_speed) {
		// 假设bus_speek不为0
		String text = null;
		int time = (int) (distance / bus_speed);
		int min = time / 60;
		if (min <= 0) {
			text = "约"+time + "秒到达本站";
		} else {
			float f = (float) time / 60;
			text = "约"+Math.round(f) + "分到达本站";
		}
		return text;
	}
	/**
	 * 获取公交车驶近本站所需的时间
	 *
	 * @param distance
	 *            公交车与本站的距离
	 * @param bus_speed
	 *            公交车当前的速度
	 * @return text 所需时间
	 */
	public static String newGetBusArrivalTimeStringForCollect(int distance, float bus_speed) {
		// 假设bus_speek不为0
		String text = null;
		int time = (int) (distance / bus_speed);
		int min = time / 60;
		if (min <= 0) {
			text = time + "秒后到达";
		} else {
			float f = (float) time / 60;
			text =  Math.round(f) + "分钟后到达";
		}
		return text;
	} 

	/**
	 * 获取公交车到本站点所距离的字串
	 * 
	 * @param distance
	 *            所距离米
	 * @return
	 */
	public static String GetBusArrivalDistanceString(int distance) {
		String text = "";
		if (distance < 0) {
			text = "";
		} else if (distance < 1000 && distance >= 0) {
			text = distance + "米";
		} else if (distance >= 1000) {
			DecimalFormat df = new DecimalFormat("#.#");
			text = df.format(distance/1000f) + "千米";
		}
		return text;
	}

	/**
	 * 获取公交车到本站点所距离的字串
	 *
	 * @param distance
	 *            所距离米
	 * @return
	 */
	public static String GetNewBusArrivalDistanceString(int distance) {
		String text = "";
		if (distance < 0) {
			text = "";
		} else if (distance < 1000 && distance >= 0) {
			text = distance + "m";
		} else if (distance >= 1000) {
			DecimalFormat df = new DecimalFormat("#.##");
			text = df.format(distance/1000f) + "km";
		}
		return text;
	}

	/**
	 * 获得公交车正常行驶速度
	 * 
	 * @param bus_speed
	 *            公交车当前的速度
	 * @return 公交车正常行驶速度
	 */
	public static float getBusRightSpeed(float bus_speed) {
		float speed_diff = DEFAULT_BUS_SPEED - bus_speed;
		bus_speed = DEFAULT_BUS_SPEED - DEFAULT_BUS_SPEED_FACTOR * speed_diff;
		return bus_speed;
	}

}
