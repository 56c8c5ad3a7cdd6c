/*
 * Static helpers that read the device clock in the default time zone and convert between
 * millisecond timestamps, second-level timestamp strings, and dash-style or 年月日-style date
 * strings. Each method builds its own SimpleDateFormat or Time on every call, so no formatter is
 * shared between threads. getNowTimeHM supplies the padded hour and minute that TimearService
 * compares against its stored slots.
 */
package com.teldario.until;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */   
public class TimeUntil {
	/**
	 * 返回年龄
	 * @return 整型
	 */
	public static int getNowage(String birth){
		int age = 0;
		// Birth must have three numeric parts separated by dashes. Fewer parts throw
		// ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException.
		String []strbir =  birth.split("-");		//将出生年月日以-为标记分割开来
		String []nowtime =  getNowTime().split("-");	//将当前日期以-为标记分割开来
		int y;
		int m;
		int d ;
		y = Integer.parseInt(nowtime[0])-Integer.parseInt(strbir[0]);	//取出年份并相减
		m = Integer.parseInt(nowtime[1])-Integer.parseInt(strbir[1]);	//取出月份并相减
		d = Integer.parseInt(nowtime[2])-Integer.parseInt(strbir[2]);   //取出天数并相减

		// Age is the year difference, less one if this year's birthday is still ahead. A year
		// difference of 20 with equal months and a day difference of -3 gives 19, while a month
		// difference of +1 gives 20.
		if(m<0){					//月份相减如果为负数
			age  = y - 1;			//年龄剪1
		}else if(m == 0){			//月份相减如果为0
			if(d >= 0){				//天数相减如果为0或正数
				age = y;			//年龄当前相减的值
			}else if(d<0){			//天数相减如果为负数
				age = y -1;			//年龄剪1
			}
		}else if(m > 0){			//月份相减为正数
			age = y;				//年龄当前相减的值
		}
		return age;
	}
	/**
	 * 返回当前时间，格式是yyyy-MM-dd
	 * @return 字符串
	 */
	public static String getNowTime(){
		SimpleDateFormat sp=new SimpleDateFormat("yyyy-MM-dd");
		Date d=new Date(System.currentTimeMillis());
		String str=sp.format(d);
		return str;
	}
	
	/**
	 * 返回当前时间，包含年月日和时分秒
	 * @return 样式yyyy-M-d&nbsp;&nbsp;H:m:s
	 */
	public static String getNowTimeHMS(){
		Time t=new Time();
		t.setToNow(); // 取得系统时间。  
		int year = t.year;  
		// Time.month runs from 0 to 11, hence the +1. No field is padded, and two spaces separate
		// the date from the time.
		int month = t.month + 1;  
		int date = t.monthDay;  
		int hour = t.hour;
		int minute = t.minute;  
		int second = t.second;  
		return ""+year+"-"+month+"-"+date+"  "+hour+":"+minute+":"+second;
	}
	/**
	 * 返回当前日期
	 * @return 样式yyyy年M月d日
	 */
	public static String getNowTimeYMD(){
		Time t=new Time();
		t.setToNow(); // 取得系统时间。  
		int year = t.year;  
		int month = t.month + 1;  
		int date = t.monthDay;  
		int hour = t.hour+1;
		int minute = t.minute;  
		int second = t.second;  
		return ""+year+"年"+month+"月"+date+"日";
	}
	/**
	 * 返回系统当前时分秒，时和分补零到两位
	 * @return 样式HH:mm:s
	 */
	public static String getNowTimeHM(){
		Time t=new Time();
		t.setToNow(); // 取得系统时间。  
		int year = t.year;  
		int month = t.month;  
		int date = t.monthDay;  
		int hour = t.hour ; // 0-23  
		int minute = t.minute; 
		int second = t.second;  
		String hour1="";
		String minute1="";
		// Only hour and minute are padded to two digits and seconds are not, so 9:05:07 gives
		// "09:05:7".
		if(hour<10){
			hour1="0"+hour;
		}else{
			hour1=""+hour;
		}
		if(minute<10){
			minute1="0"+minute;
		}else{
			minute1=""+minute;
		}
		
		return hour1+":"+minute1+":" + second;
	}
	/**
	 * 将Long类型时间戳转化普通时间
	 * @param cc_time 时间戳
	 * @return 样式yyyy年MM月dd日
	 */
	public static String getStrTime(String cc_time){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
		// The input is milliseconds since the epoch; a non-numeric string throws
		// NumberFormatException.
		long lcc_time=Long.valueOf(cc_time);
		return sdf.format(new Date(lcc_time));
	}
	
	/**
	 * 将Long类型时间戳转化普通时间
	 * @param cc_time 时间戳
	 * @return 例如2014-03-04
	 */
	public static String getStrTime2(String cc_time){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		long lcc_time=Long.valueOf(cc_time);
		return sdf.format(new Date(lcc_time));
	}
	
	/**
	 * 取得string时间戳
	 * @param user_time 年月日
	 * @return 秒级时间戳，解析失败时为null
	 */
	public static String getlongTime(String user_time)
	{
		String re_time = null;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
	    Date d;
		try {
			d = sdf.parse(user_time);
			long l=d.getTime();		
			re_time = sdf.format(d);
		    String  str=String.valueOf(l);
		    // Cutting the last three digits of the millisecond value divides it by 1000, so
		    // 86400000 ms becomes "86400" seconds. If parsing fails, the null set at the start is
		    // returned.
		    re_time = str.substring(0, str.length()-3);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	       
		return re_time;
	}
	/**
	 * 取得年月日时分秒时间戳
	 * @param user_time 样式yyyy年MM月dd日HH时mm分ss秒
	 * @return 秒级时间戳，解析失败时为null
	 */
	public static String str2LongTime(String user_time)
	{
		String re_time = null;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
	    Date d;
		try {
			d = sdf.parse(user_time);
			long l=d.getTime();		
			re_time = sdf.format(d);
		    String  str=String.valueOf(l);
		    re_time = str.substring(0, str.length()-3);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	       
		return re_time;
	}
	/**
	 * 取得年月日时分秒时间戳
	 * @param user_time 样式yyyy年MM月dd日HH时mm分ss秒
	 * @return 毫秒级时间戳，解析失败时为0
	 */
	public static long str2LongTime2(String user_time)
	{
		long re_time = 0;
		SimpleDateFormat format=new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
	    Date d;
		try {
			d = format.parse(user_time);
			// Unlike str2LongTime, this keeps milliseconds, and a failed parse returns 0 instead
			// of null.
			re_time=d.getTime();		
		} catch (ParseException e) {
			e.printStackTrace();
		}
	       
		return re_time;
	}
	/**
	 * 将Long类型时间戳转化普通时间
	 * @param cc_time 时间戳
	 * @return 例如2014年03月04日22时13分50秒
	 */
	public static String long2StrTime(String cc_time){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		long lcc_time=Long.valueOf(cc_time);
		return sdf.format(new Date(lcc_time));
	}
	/**
	 * 将yyyy-M-d 自动换成yyyy-MM-dd
	 * @param time 样式yyyy-M-d
	 * @return 样式yyyy-MM-dd
	 */
	public static String changeTime(String time){
		StringBuffer buffer = new StringBuffer();
		// The input needs a four-digit year at positions 0 to 3 and a dash at position 4. The
		// month is read up to the last dash and the day after it.
		String yearstring= time.substring(0, 4);
		int m=time.lastIndexOf("-");
		int d=time.indexOf("-");
		System.out.println(m+" "+d);
		int month= Integer.valueOf(time.substring(5, m));
		int day=Integer.valueOf(time.substring(m+1));
		System.out.println(month);
		System.out.println(day);
		String monthstring;
		String daystring;
		// A month or day of 9 or less gains a leading zero, so month 3 and day 4 become "03" and
		// "04".
		if (month>9) {
			monthstring= month+"";
		}else {
			monthstring="0"+month;
		}
		if (day>9) {
			daystring= day+"";
		}else {
			daystring="0"+day;
		}
		buffer.append(yearstring+"-"+monthstring+"-"+daystring);
		return buffer.toString();
	}
	
	/**
	 * 将yyyy-M-d 自动换成yyyy年MM月dd日
	 * @param time 样式yyyy-M-d
	 * @return 样式yyyy年MM月dd日
	 */
	public static String changeTime2(String time){
		StringBuffer buffer = new StringBuffer();
		// Parsing works the same as in changeTime; only the separators in the result differ.
		String yearstring= time.substring(0, 4);
		int m=time.lastIndexOf("-");
		int d=time.indexOf("-");
		System.out.println(m+" "+d);
		int month= Integer.valueOf(time.substring(5, m));
		int day=Integer.valueOf(time.substring(m+1));
		System.out.println(month);
		System.out.println(day);
		String monthstring;
		String daystring;
		if (month>9) {
			monthstring= month+"";
		}else {
			monthstring="0"+month;
		}
		if (day>9) {
			daystring= day+"";
		}else {
			daystring="0"+day;
		}
		buffer.append(yearstring+"年"+monthstring+"月"+daystring+"日");
		return buffer.toString();
	}
	
	
	/**
	 * 将Long类型时间戳转化普通时间
	 * @param cc_time 时间戳
	 * @return 例如 16:25
	 */
	public static String long2StrTimehm(String cc_time){
		// HH is the 24-hour clock in the device's default time zone, so an afternoon hour shows as
		// 13 to 23.
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
		long lcc_time=Long.valueOf(cc_time);
		return sdf.format(new Date(lcc_time));
	}
}
