/*
 * Static helpers that turn values into display text or check input: joining arrays, filling {n}
 * templates, parsing numbers, sizes, durations and large counts, MD5 hex digests, phone and
 * image-name checks, and Chinese relative time labels. The smart time formatters find today's and
 * yesterday's midnight by formatting the current time with a "yyyy-MM-dd 00:00:00" pattern and
 * reading it back through parseDate, which uses the one shared dateFormat field. Most parse
 * helpers catch their exceptions, print the trace and return null, 0 or "" instead of throwing.
 */
package com.ixvivik.qihua.utils;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	public static final String CHARSET = "UTF-8";
	
	/**
	 * Shared by every one-argument parseDate call, and so by all the smart time formatters; its
	 * pattern must match the midnight strings they build.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * 将字符串拼成逗分隔的形式
	 * 
	 * @param spliter
	 *            分隔符号
	 * @param array
	 *            需要分隔的字符串
	 * @return 如果分隔的字符串为null返回null 如果指定长度为0，或分割的字符为0，返回空字符串
	 */
	public static String join(String spliter, String[] array) {
		if (array == null)
			return null;
		if (array.length == 0)
			return "";
		// The first element seeds the builder so the separator goes only between elements:
		// {"a","b","c"} with "," gives "a,b,c".
		StringBuilder sb = new StringBuilder(array[0]);
		for (int i = 1, len = array.length; i < len; i++) {
			sb.append(spliter);
			sb.append(array[i]);
		}
		return sb.toString();
	}

	/**
	 * 将数字拼成逗分隔的形式
	 * 
	 * @param spliter
	 *            分隔符号
	 * @param array
	 *            需要拼接的数字
	 * @return 如果分隔的数组为null返回null 如果指定长度为0，返回空字符串
	 */
	public static String join(String spliter, Integer[] array) {
		if (array == null)
			return null;
		if (array.length == 0)
			return "";
		StringBuilder sb = new StringBuilder(array[0].toString());
		for (int i = 1, len = array.length; i < len; i++) {
			sb.append(spliter);
			sb.append(array[i]);
		}
		return sb.toString();
	}

	// 我的聊天专用
	public static String formatSmartDateTimeChat(Date date, String nomarlFormat) {
		if (date == null) {
			return null;
		}

		// Elapsed whole minutes, truncated. A date in the future gives a negative count and so
		// falls into "刚刚".
		long ts = (System.currentTimeMillis() - date.getTime()) / (1000 * 60);
		if (ts <= 59) {
			// 59分钟以内，显示00分钟前
			if (ts <= 2)
				return "刚刚";
			return ts + "分钟前";
		}

		// Recomputed in whole hours, so 60 to 119 minutes ago shows as "1小时前".
		ts = (System.currentTimeMillis() - date.getTime()) / (1000 * 60 * 60);
		if (ts <= 8) {
			// 8小时以内，显示00小时前
			return ts + "小时前";
		}

		// 获取当前的日期、其零时的值，作为标准值
		Date now = new Date();
		// Today's midnight, found by printing only the date part and parsing it back.
		Date dateTmp = parseDate(formatDateTime(now, "yyyy-MM-dd 00:00:00"));

		if (date.getTime() > dateTmp.getTime()) {
			// 大于当天0点，表示当天消息，显示“今天 11:22”格式
			return formatDateTime(date, "今天 HH:mm");
		}

		// 获取前一天0点的值
		dateTmp = parseDate(formatDateTime(
				new Date(now.getTime() - 1000 * 60 * 60 * 24),
				"yyyy-MM-dd 00:00:00"));
		if (date.getTime() > dateTmp.getTime()) {
			// 大于前一天0点，表示前一天消息，显示“昨天 11:22”格式
			return formatDateTime(date, "昨天 HH:mm");
		}

		// 早于昨天，按传入的格式显示
		return formatDateTime(date, nomarlFormat);

	}

	// 通知聊天专用
	public static String formatSmartDateTimeChatNotice(Date date,
			String nomarlFormat) {
		if (date == null) {
			return null;
		}

		// 获取当前的日期、其零时的值，作为标准值
		Date now = new Date();
		Date dateTmp = parseDate(formatDateTime(now, "yyyy-MM-dd 00:00:00"));

		if (date.getTime() > dateTmp.getTime()) {
			// 大于当天0点，表示当天消息，显示“今天 11:22”格式
			return formatDateTime(date, "今天 HH:mm");
		}

		// 获取前一天0点的值
		dateTmp = parseDate(formatDateTime(
				new Date(now.getTime() - 1000 * 60 * 60 * 24),
				"yyyy-MM-dd 00:00:00"));
		if (date.getTime() > dateTmp.getTime()) {
			// 大于前一天0点，表示前一天消息，显示“昨天 11:22”格式
			return formatDateTime(date, "昨天 HH:mm");
		}

		// 早于昨天，按传入的格式显示
		return formatDateTime(date, nomarlFormat);

	}

	/**
	 * Integer division by 1024 comes first, so the KB value is a whole number: 500 gives
	 * "500Byte(s)", and 3,000,000 gives 2929 KB, then 2.86 MB, shown as "2.9MB".
	 */
	public static String formatFileSize(long fileS) {
		double filesize = fileS / 1024;
		if (filesize < 1) {
			return fileS + "Byte(s)";
		}
		double mbSize = filesize / 1024;
		if (mbSize < 1) {
			// KB has no decimals. MB, GB and TB are rounded half-up to one decimal.
			return new BigDecimal(Double.toString(filesize)).setScale(0,
					BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "KB";
		}
		double gbSize = mbSize / 1024;
		if (gbSize < 1) {
			return new BigDecimal(Double.toString(mbSize)).setScale(1,
					BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "MB";
		}
		double tbSize = gbSize / 1024;
		if (tbSize < 1) {
			return new BigDecimal(Double.toString(gbSize)).setScale(1,
					BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "GB";
		}
		return new BigDecimal(tbSize).setScale(1,
				BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
	}

	public static String formatDateTime(Date date, String format) {
		if (date == null) {
			return null;
		}
		// A new formatter is built on each call, so any pattern works here and no state is shared.
		SimpleDateFormat sdFormat = new SimpleDateFormat(format);
		return sdFormat.format(date);
	}

	/**
	 * The duration is in seconds, and seconds are never shown. With 90061, the 1 day leaves 3661,
	 * giving 1 hour, and minutes are skipped because day > 0, so the result is "1天1小时". With 3700
	 * the result is "1小时1分". Under 60 seconds the result is "".
	 */
	public static String formatDuration(int duration) {
		StringBuilder sb = new StringBuilder();
		int day = duration / (60 * 60 * 24);
		if (day > 0) {
			sb.append(day);
			sb.append("天");
			duration %= (60 * 60 * 24);
		}

		int hour = duration / (60 * 60);
		if (hour > 0) {
			sb.append(hour);
			sb.append("小时");
			duration %= (60 * 60);
		}
		if (day <= 0) {
			int minute = duration / (60);
			if (minute > 0) {
				sb.append(minute);
				sb.append("分");
			}
		}
		return sb.toString();
	}

	public static String format(String source, Object... args) {
		if (source == null || "".equals(source))
			return "";
		if (args.length == 0)
			return source;
		// Each {n} token is replaced by args[n]. Tokens whose index is past the end of args are
		// left as they are: format("{0}-{1}-{2}", "a", 5) gives "a-5-{2}".
		Pattern p = Pattern.compile("\\{(\\d+)\\}");
		Matcher m = p.matcher(source);
		while (m.find()) {
			int i = Integer.parseInt(m.group(1));
			if (i < args.length) {
				String replaceStr = args[i] == null ? "null" : args[i]
						.toString();
				// String.replace swaps every copy of the token, so a repeated {0} is filled on its
				// first match. The matcher keeps scanning the unchanged original text.
				source = source.replace(m.group(), replaceStr);
			}
		}
		return source;
	}

	public static String innerText(String html) {
		// The reluctant <.*?> removes each tag separately instead of everything from the first '<'
		// to the last '>'.
		html = html.replaceAll("<.*?>", "").replace("&nbsp;", " ");
		return html.trim();
	}

	// 返回加密之后的字符串
	public static String MD5Encode(String origin) {

		try {
			// 生成一个MD5加密计算摘要
			MessageDigest md = MessageDigest.getInstance("MD5");
			// 计算md5函数
			md.update(origin.getBytes("UTF-8"));
			// Always 16 bytes, so the result is 32 lowercase hex characters.
			byte b[] = md.digest();

			int i;

			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Bytes are signed. Adding 256 maps -1 to 255 ("ff"), and a leading zero pads
				// values under 16: 10 becomes "0a".
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}

			return buf.toString();

		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 字符串转换为long类型
	 */
	public static Long parseLong(final String strNum) {
		if (strNum == null) {
			return null;
		}
		try {
			return Long.parseLong(strNum);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		// Text that is not a number gives 0 rather than null, so only a null argument gives null.
		return 0L;
	}

	/**
	 * 字符串转换为int类型
	 */
	public static Integer parseInt(final String strNum) {
		if (strNum == null) {
			return null;
		}
		try {
			return Integer.parseInt(strNum);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		return 0;
	}

	/**
	 * 字符串转换为double类型
	 */
	public static Double parseDouble(final String strNum) {
		if (strNum == null) {
			return null;
		}
		try {
			return Double.parseDouble(strNum);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		return 0.0d;
	}

	/**
	 * 按 yyyy-MM-dd HH:mm:ss 格式解析时间
	 */
	public static Date parseDate(final String strDate) {
		Date myDate = null;
		if (strDate != null && strDate.trim().length() > 0) {
			try {

				// Lenient parsing through the shared formatter. A string that does not match
				// returns null after printing the trace.
				myDate = dateFormat.parse(strDate.toString());
			} catch (ParseException e) {

				e.printStackTrace();
			}
		}
		return myDate;
	}

	public static Date parseDate(final String strDate, SimpleDateFormat dat) {
		Date date = null;
		if (strDate != null && strDate.trim().length() > 0) {
			try {
				date = dat.parse(strDate.toString());

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * 判断字符长度（GBK编码） 中文 2个长度 英文 1个长度
	 */
	public static int getBytes(String value) {
		if (value == null)
			return 0;

		try {
			// Example: "ab中" gives 4.
			return value.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 格式化时间
	 */

	public static String formatSmartTime(Date date, String nomarlFormat) {
		if (date == null) {
			return null;
		}

		// This variant has no today/yesterday step. Anything 24 or more hours old goes straight to
		// nomarlFormat.
		long ts = (System.currentTimeMillis() - date.getTime()) / (1000 * 60);
		if (ts <= 59) {
			// 59分钟以内，显示00分钟前
			if (ts <= 9)
				return "刚刚";
			return ts + "分钟前";
		}

		ts = (System.currentTimeMillis() - date.getTime()) / (1000 * 60 * 60);
		if (ts <= 23) {

			// 23小时以内，显示00小时前
			return ts + "小时前";

		}
		return formatDateTime(date, nomarlFormat);

	}

	public static String formatSmartDateTime(Date date, String nomarlFormat) {
		if (date == null) {
			return null;
		}

		long ts = (System.currentTimeMillis() - date.getTime()) / (1000 * 60);
		if (ts <= 59) {
			// 59分钟以内，显示00分钟前
			if (ts <= 9)
				return "刚刚";
			return ts + "分钟前";
		}

		ts = (System.currentTimeMillis() - date.getTime()) / (1000 * 60 * 60);
		if (ts <= 8) {
			// 8小时以内，显示00小时前
			return ts + "小时前";
		}

		// 获取当前的日期、其零时的值，作为标准值
		Date now = new Date();
		Date dateTmp = parseDate(formatDateTime(now, "yyyy-MM-dd 00:00:00"));

		if (date.getTime() > dateTmp.getTime()) {
			// 大于当天0点，表示当天消息，显示“今天 11:22”格式
			return formatDateTime(date, "今天 HH:mm");
		}

		// 获取前一天0点的值
		dateTmp = parseDate(formatDateTime(
				new Date(now.getTime() - 1000 * 60 * 60 * 24),
				"yyyy-MM-dd 00:00:00"));
		if (date.getTime() > dateTmp.getTime()) {
			// 大于前一天0点，表示前一天消息，显示“昨天 11:22”格式
			return formatDateTime(date, "昨天 HH:mm");
		}

		// 早于昨天，按传入的格式显示
		return formatDateTime(date, nomarlFormat);

	}

	/**
	 * 格式化大数值，超过10000以“万+”方式表示
	 */
	public static String formatBigInt(long num) {
		String strNum = null;
		if (num >= 10000) {
			// Truncated to whole ten-thousands: 10000 gives "1万+" and 123456 gives "12万+".
			// Negative values are printed as they are.
			long w = num / 10000;

			strNum = w + "万+";
		} else {
			strNum = String.valueOf(num);
		}
		return strNum;
	}

	// 输入流转字符串
	public static String inpString(InputStream ins) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Reads 10 KB chunks until end of stream. The stream is not closed here, so the caller
		// must close it.
		byte[] buffer = new byte[1024 * 10];
		int len = 0;

		try {
			while ((len = ins.read(buffer, 0, buffer.length)) != -1) {
				outputStream.write(buffer, 0, len);

			}
			// The bytes are decoded as GBK, not the CHARSET constant.
			return new String(outputStream.toByteArray(), "gbk");

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Returns 0 when both times are equal, 1 when the first is earlier, 2 when it is later, and -1
	 * when either string fails to parse as "yyyy-MM-dd HH:mm:ss".
	 */
	private static int caomparDate(String dateStr1, String dateStr2) {
		String dateStr = dateStr1;
		String durdatestr = dateStr2;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();

		try {
			c1.setTime(df.parse(dateStr));

			c2.setTime(df.parse(durdatestr));
		} catch (ParseException e) {
			System.err.println("格式不正确");
			return -1;
		}
		int result = c1.compareTo(c2);
		MLog.i("daystime", "result" + result);
		if (result == 0) {
			return 0;
		} else if (result < 0) {
			return 1;
		} else {
			return 2;
		}

	}

	public static boolean isShowTopImg(String datestr, int istop) {
		MLog.i("daystime", "isTop=" + istop);
		// Only items with istop == 1 are checked. They show the image while datestr is at or after
		// the current second, meaning the top time has not yet passed.
		if (datestr != null && istop == 1) {
			Date date = new Date(System.currentTimeMillis());

			String durdatestr = formatDateTime(date, "yyyy-MM-dd HH:mm:ss");
			MLog.i("daystime", "durdatestr=" + durdatestr);
			MLog.i("daystime", "dateStr=" + datestr);
			if (StringUtils.caomparDate(datestr, durdatestr) == 0
					|| StringUtils.caomparDate(datestr, durdatestr) == 2) {
				return true;
			}
		}
		return false;

	}

	/**
	 * 获取显示用时间：往年显示年月日，今天/昨天显示时分，其余显示月日
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getNewsData(String dateStr) {
		String durDate = "";
		try {
			if (dateStr != null) {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = formatter.parse(dateStr);
				Date nowdate = new Date();
				SimpleDateFormat format = new SimpleDateFormat("yyyy");
				SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
				// Formatting now as "yyyy" and parsing it back gives 1 January of this year at
				// 00:00. The same trick with "yyyy-MM-dd" gives today's midnight.
				Date nowyear = new Date(format.parse(format.format(nowdate))
						.getTime());
				Date nowdurdate = new Date(format1.parse(
						format1.format(nowdate)).getTime());
				// Midnight at the start of yesterday.
				Date beforToNow = new Date(
						nowdurdate.getTime() - 24 * 60 * 60 * 1000);
				if (date != null) {
					SimpleDateFormat formatter1 = new SimpleDateFormat(
							"MM月dd日");
					SimpleDateFormat formatter2 = new SimpleDateFormat(
							"yyyy年MM月dd日");

					long timeData = nowdate.getTime() - date.getTime();
					// Checks run in order. Any earlier year gets the full date, a time after
					// today's midnight and less than 24 hours ago gets "今天HH:mm", and a time in
					// yesterday's window gets "昨天HH:mm". Everything else this year gets "MM月dd日".
					if (date.before(nowyear)) {
						durDate = formatter2.format(date);
						MLog.i("day", "display=" + durDate);
					} else if (timeData < 24 * 60 * 60 * 1000
							&& date.after(nowdurdate)) {

						SimpleDateFormat f = new SimpleDateFormat("HH:mm");
						durDate = "今天" + f.format(date);

					}

					else if (date.after(beforToNow) && date.before(nowdurdate)) {
						SimpleDateFormat f = new SimpleDateFormat("HH:mm");
						durDate = "昨天" + f.format(date);
					} else {
						durDate = formatter1.format(date);

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return durDate;
	}

	/**
	 * 获取流程专用时间
	 */
	public static String getFlowFormatTime(String dateStr) {
		String durDate = "";
		try {
			if (dateStr != null) {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = formatter.parse(dateStr);
				Date nowdate = new Date();
				SimpleDateFormat format = new SimpleDateFormat("yyyy");
				SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
				Date nowyear = new Date(format.parse(format.format(nowdate))
						.getTime());
				Date nowdurdate = new Date(format1.parse(
						format1.format(nowdate)).getTime());
				Date beforToNow = new Date(
						nowdurdate.getTime() - 24 * 60 * 60 * 1000);
				if (date != null) {
					SimpleDateFormat formatter1 = new SimpleDateFormat(
							"MM-dd HH:mm");
					SimpleDateFormat formatter2 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");

					long timeData = nowdate.getTime() - date.getTime();
					// 往年显示年份，今年只显示月日时分
					if (date.before(nowyear)) {
						durDate = formatter2.format(date);
					} else {
						durDate = formatter1.format(date);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return durDate;
	}

	/**
	 * 验证手机格式
	 */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles == null || mobiles.length() == 0)
			return false;
		String telRegex = "[1][346758]\\d{9}";// "[1]"代表第1位为数字1，"[346758]"代表第二位可以为3、4、5、6、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		// Requires exactly 11 digits with no '+' or spaces. For example, "13812345678" matches,
		// while "12812345678" fails on the second digit.
		return mobiles.matches(telRegex);
	}

	// 判断是否是照片
	public static boolean isphoto(String filename) {
		// The extension is taken after the last dot. With no dot, lastIndexOf gives -1, so the
		// whole name is compared: "png" alone counts as a photo.
		String prefix = filename.subSequence(filename.lastIndexOf(".") + 1,
				filename.length()).toString();
		return prefix.equalsIgnoreCase("jpg")
				|| prefix.equalsIgnoreCase("jpeg")
				|| prefix.equalsIgnoreCase("png")
				|| prefix.equalsIgnoreCase("bmp");

	}

}
