/*
 * A static toolbox of string helpers for format checks, text rewriting, number and date
 * conversion, and friendly display of times and durations. Shared state is limited to a compiled
 * email pattern and three per-thread date formatters. The int-list methods work as a round trip:
 * intsToString writes ",a,b,", stringToInts reads that back sorted, sortUserIds chains the two,
 * and getUsersNum counts the pieces. friendly_time parses through parseDate and then compares day
 * strings from dateFormater2, while isToday parses through toDate.
 */
package com.elmelor.didi.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * General string utilities.
 * 
 */
public class StringUtil {

    private final static String TAG = StringUtil.class.getSimpleName();
    
    /**
     * 输入身份证格式
     * 
     * @param cardNum  要验证的身份证号码
     * @return  验证结果的布尔值
     */
    public static boolean isCardNum(String cardNum) {
        // The pattern takes either 15 characters (14 digits and then one letter or digit) or 18
        // characters (17 digits and then one letter or digit), and matches() must cover the whole
        // string, so "12345678901234X" passes and a 16-character string fails.
        String cardRegex = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";
        // TextUtils.isEmpty is true for null or "", so those inputs return false instead of
        // reaching matches().
        return TextUtils.isEmpty(cardNum) ? false : cardNum.matches(cardRegex);
    }
    
    /** 输入手机号格式 */
    public static boolean isMobileNO(String mobiles) {  
        /** 
         * 判断手机号码是否合法－手机号开头为13或15或18，除此之外,其它暂不考虑 
         */  
        String telRegex = "[1][358]\\d{9}";  
        // The whole string must be exactly 11 characters: '1', then 3, 5 or 8, then nine digits.
        // "13812345678" passes and "14812345678" fails.
        return TextUtils.isEmpty(mobiles) ? false : mobiles.matches(telRegex);  
    }

    /**
     * 判断输入的字符是否符合Email格式
     * 
     * @param email
     * @return
     */
    public static boolean isEmailFormat(String email) {
        boolean tag = true;
        final String pattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        final Pattern pattern1 = Pattern.compile(pattern);
        final Matcher mat = pattern1.matcher(email);
        if (!mat.find()) {
            tag = false;
        }
        return tag;
    }
    
    /**
     * 判断输入的字符是否为数字
     * 
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        // With '*' and matches(), the empty string counts as numeric and any non-ASCII-digit
        // character fails it: "" gives true and "12a" gives false.
        final Pattern pattern = Pattern.compile("[0-9]*");
        final Matcher isNum = pattern.matcher(str);
        return isNum.matches();

    }

    /**
     * Each part is padded to at least two digits with no range check, so (9, 5) gives "09:05" and
     * (123, 5) gives "123:05".
     */
    public static String format24HourMinute(int hour, int minute) {
        String ret = "";
        ret += StringUtil.twoDigitAppendFirstFormat(hour);
        ret += ":";
        ret += StringUtil.twoDigitAppendFirstFormat(minute);

        return ret;
    }

    /**
     * The zero goes after the digit, so 5 gives "50". A negative one-digit value such as -5 is
     * already two characters long and is returned unchanged.
     */
    public static String twoDigitAppendEndFormat(int no) {
        String ret = no + "";
        if (ret.length() < 2) {
            ret += "0";
        }
        return ret;
    }

    /**
     * A leading zero is added, so 5 gives "05". -5 already has two characters and stays "-5".
     */
    public static String twoDigitAppendFirstFormat(int no) {
        String ret = no + "";
        if (ret.length() < 2) {
            ret = "0" + ret;
        }
        return ret;
    }

    /**
     * 载入空格置换
     * 
     * @param str
     * @return
     */
    public static String replaceSpace(String str) {
        // Null and empty input both give "" rather than null.
        if (str == null || str.length() == 0) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            // Char 32 is the ASCII space and char 95 is the underscore, so "a b" becomes "a_b".
            // Tabs and other whitespace are left as they are.
            if (c == (char) 32) {
                c = (char) 95;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * 大写字母前加道空格和逗号后加空格
     * 
     * @param text
     * @return
     */
    public static String divAddStr(String text) {

        // Trimming first means a null text throws here. The loop keeps only ASCII letters and
        // commas; digits, spaces and everything else are dropped.
        final String s = text.trim();
        final int size = s.length();
        final char[] tempChar = s.toCharArray();
        final StringBuffer sb = new StringBuffer();
        boolean bolUpper = false;
        for (int index = 0; index < size; index++) {
            if (tempChar[index] >= 97 && tempChar[index] <= 122) {
                sb.append(tempChar[index]);
                bolUpper = false;
            }
            // Only the first capital in a run is kept, with a space before it, and later capitals
            // are dropped until a lowercase letter clears the flag. "HelloWorld" gives " Hello
            // World", and "ABc" gives " Ac".
            if (tempChar[index] >= 65 && tempChar[index] <= 90) {
                if (!bolUpper) {
                    sb.append(" ");
                    sb.append(tempChar[index]);
                }
                bolUpper = true;
            }
            // The comma branch does not clear bolUpper, so "AB,CD" gives " A, ", because C is
            // treated as still inside the capital run.
            if (tempChar[index] == (char) 44) {
                sb.append(tempChar[index]);
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * 接收字符解析
     * 
     * @param sz
     * @param unit
     * @return
     */
    public static String propertyGet(String sz, String unit) {
        // A null or empty source or key gives null.
        if (sz == null || unit == null || sz.length() == 0 || unit.length() == 0) {
            return null;
        }

        // indexOf treats a negative start as 0, so the first search begins at the start of the
        // string.
        int signStart = -1;

        while (signStart < sz.length()) {

            // Both sides are lowercased, so "AGE" finds "age". This is a plain substring search,
            // so the key "me" also hits inside "name=abc#" and returns "abc".
            signStart = sz.toLowerCase().indexOf(unit.toLowerCase(), signStart);
            if (signStart < 0) {
                return null;
            }
            // A match with no '=' right after it jumps ahead to the next '#' and searches again
            // from there; with no '#' after it, or nothing after it at all, there is no value.
            if (sz.length() > unit.length() + signStart) {
                if (sz.charAt(unit.length() + signStart) == '=') {

                    // signStart now points at the first character of the value, just past the '='.
                    signStart = unit.length() + signStart + 1;

                    int signEnd = sz.indexOf("#", signStart);
                    // While the '#' found is followed by a second '#' with more text after the
                    // pair, the search for the end goes on past the pair; with no '#' left it stops.
                    while (true) {
                        if (signEnd < 0 || signEnd + 1 >= sz.length() || sz.charAt(signEnd + 1) != '#') {
                            break;
                        }
                        if (signEnd + 2 >= sz.length()) {
                            break;
                        }
                        signEnd = sz.indexOf("#", signEnd + 2);
                    }

                    // With no closing '#', signEnd is -1, so nothing is returned. The outer loop
                    // then searches for the key again from the value start, which means a value
                    // must end with '#' to be found.
                    if (signStart <= signEnd) {
                        // Doubled '#' stays inside the value: for "a=x##y#" with key "a", signEnd
                        // moves from 3 to 6 and the result is "x##y". For "name=abc#age=5#" with
                        // key "age", the result is "5".
                        String value = sz.substring(signStart, signEnd);
                        // A key written as "k=#" yields null, the same as a missing key.
                        if (value != null && value.length() == 0) {
                            value = null;
                        }
                        return value;
                    }

                } else {

                    signStart = sz.indexOf("#", signStart);
                    if (signStart < 0) {
                        return null;
                    }

                }
            } else {
                return null;
            }

        }

        return null;
    }

    /**
     * 冒泡法排序
     * 
     * @return
     */
    public static int[] BubbleSort(int[] sa) {

        // The sort works on a copy, so the caller's array keeps its order. Passing null throws at
        // the length read.
        final int length = sa.length;
        final int[] tempArray = new int[length];
        System.arraycopy(sa, 0, tempArray, 0, length);
        for (int i = 0; i < length; i++) {
            // Each pass runs from the back toward the front and moves the smallest value still
            // unsorted to the front. All n passes run even when the array is already sorted.
            for (int j = length - 1; j > 0; j--) {
                if (tempArray[j] < tempArray[j - 1]) {
                    StringUtil.swap(tempArray, j, (j - 1));
                }
            }
        }
        return tempArray;
    }

    /**
     * The array is swapped in place, and the same array is returned for chaining.
     */
    public static int[] swap(int[] sa, int i, int j) {
        final int tmp = sa[i];
        sa[i] = sa[j];
        sa[j] = tmp;
        return sa;
    }

    /**
     * String转int数组
     * 
     * @param data
     * @return
     */
    public static int[] stringToInts(String data) {
        // Piece 0 is skipped because strings from intsToString start with a comma, so ",3,1,2,"
        // gives {1, 2, 3}. A piece that fails to parse stays 0. A string made only of commas, such
        // as the "," of an empty list, splits to nothing and gives an empty array.
        final String[] strData = data.split(",");
        final int size = strData.length;
        if (size >= 1) {
            // There is one slot per piece after piece 0, so a string without a leading comma loses
            // its first number: "3,1,2" gives {1, 2}.
            final int[] tempArray = new int[size - 1];
            for (int i = 1; i < size; i++) {
                try {
                    tempArray[i - 1] = Integer.parseInt(strData[i]);
                } catch (final NumberFormatException ne) {
                    ne.getStackTrace();
                }
            }
            return BubbleSort(tempArray);
        }
        return new int[0];
    }

    /**
     * int数组转String
     * 
     * @param data
     * @return
     */
    public static String intsToString(int[] data) {
        // The output begins with a comma and follows every value with one: {1, 2} gives ",1,2,",
        // and an empty array gives ",".
        final StringBuffer sb = new StringBuffer(",");
        for (int i = 0; i < data.length; i++) {
            sb.append(data[i] + ",");
        }
        return sb.toString();
    }

    /**
     * 用户id字符串排序
     * 
     * @param uids
     * @return
     */
    public static String sortUserIds(String uids) {
        // This normalises an id list through the int round trip: ",3,1,2," gives ",1,2,3,". An id
        // that fails to parse comes back as 0.
        return intsToString(stringToInts(uids));
    }

    /**
     * 字符串分离变量个数
     * 
     * @param uids
     * @return
     */
    public static int getUsersNum(String uids) {
        // split() drops trailing empty pieces, so ",1,2," splits into "", "1", "2" and counts 2.
        // The string "," splits to nothing, and -1 is clamped to 0.
        final String[] strData = uids.split(",");
        int num = strData.length - 1;
        if (num < 0) {
            num = 0;
        }
        return num;
    }

    /**
     * 处理字符串中键值,字符转函数 输入:src 含有键值/字符串 返回:str 处理键值后
     */
    public static String handleString(String str) {
        final StringBuffer sb = new StringBuffer();
        final int size = str.length();
        int index = 0;
        // Six NULs after the text let each entity test read past its end, so an entity decodes
        // wherever it stands, as in "a&lt;".
        final char[] tempChar = (str + "\0\0\0\0\0\0").toCharArray();
        // The loop stops at the original length, so the NUL padding never reaches the output.
        while (index < size) {
            if (tempChar[index] == '&') {
                // Only numeric entities with exactly four digits are decoded: "&#0065;" gives 'A',
                // while "&#65;" is left as literal text.
                if ((tempChar[index] == '&') && (tempChar[index + 1] == '#')
                        && Character.isDigit(tempChar[index + 2]) && Character.isDigit(tempChar[index + 3])
                        && Character.isDigit(tempChar[index + 4]) && Character.isDigit(tempChar[index + 5])
                        && (tempChar[index + 6] == ';')) {
                    final StringBuffer sb2 = new StringBuffer();
                    sb2.append(tempChar[index + 2]);
                    sb2.append(tempChar[index + 3]);
                    sb2.append(tempChar[index + 4]);
                    sb2.append(tempChar[index + 5]);
                    sb.append((char) Integer.parseInt(sb2.toString()));
                    index += 7;
                } else if ((tempChar[index] == '&') && (tempChar[index + 1] == 'a') && (tempChar[index + 2] == 'm')
                        && (tempChar[index + 3] == 'p') && (tempChar[index + 4] == ';')) {
                    sb.append('&');
                    index += 5;
                } else if ((tempChar[index] == '&') && (tempChar[index + 1] == 'g') && (tempChar[index + 2] == 't')
                        && (tempChar[index + 3] == ';')) {
                    sb.append('>');
                    index += 4;
                } else if ((tempChar[index] == '&') && (tempChar[index + 1] == 'l') && (tempChar[index + 2] == 't')
                        && (tempChar[index + 3] == ';')) {
                    sb.append('<');
                    index += 4;
                } else if ((tempChar[index] == '&') && (tempChar[index + 1] == 'q') && (tempChar[index + 2] == 'u')
                        && (tempChar[index + 3] == 'o') && (tempChar[index + 4] == 't') && (tempChar[index + 5] == ';')) {
                    sb.append('\"');
                    index += 6;
                } else if ((tempChar[index] == '&') && (tempChar[index + 1] == 'a') && (tempChar[index + 2] == 'p')
                        && (tempChar[index + 3] == 'o') && (tempChar[index + 4] == 's') && (tempChar[index + 5] == ';')) {
                    sb.append('\'');
                    index += 6;
                } else if ((tempChar[index] == '&') && (tempChar[index + 1] == 'n') && (tempChar[index + 2] == 'b')
                        && (tempChar[index + 3] == 's') && (tempChar[index + 4] == 'p') && (tempChar[index + 5] == ';')) {
                    // A no-break entity becomes an ordinary space, not U+00A0.
                    sb.append(' ');
                    index += 6;
                } else {
                    // An unknown entity keeps its '&' and scanning goes on at the next character,
                    // so "&foo;" passes through unchanged. Output is never rescanned, so
                    // "&amp;lt;" gives "&lt;".
                    sb.append(tempChar[index]);
                    index++;
                }
            } else {
                sb.append(tempChar[index]);
                index++;
            }
        }
        return sb.toString();
    }




    /**
     * 验证手机
     * @param phoneNo
     * @return 以+60开头返回true
     */
    public static boolean isCorrectPhoneNo(String phoneNo){
    	// Only the prefix is checked, so "+60" alone passes. A null number throws.
    	return phoneNo.startsWith("+60");
    }

    
    /**
     * 将google map direction格式转换成分钟计数
     * @param time
     * @return
     */
    public static int getMinsFromGoogleDirection(String time) {
    	// Longer unit words are tested before the shorter ones they contain (days before day,
    	// hours before hour, mins before min). Example: "1 day 3 hours 5 mins" gives 1440 + 3*60 +
    	// 5 = 1625. Text with no known unit gives 0, and a non-numeric piece throws
    	// NumberFormatException.
    	int trackTime= 0;
    	if(time.indexOf("days") != -1) {
    		String day = time.substring(0, time.indexOf("days")).trim();
    		trackTime = Integer.parseInt(day) * 24 * 60;
    		
    		// getHour reads the number between the end of the day word and the hour word. It
    		// returns 0 when no hour word is present, so "2 days" gives 2880.
    		int hour = getHour(time, "days");
    		trackTime += hour * 60;
    		
    		if(time.indexOf("hours") != -1) {
    			trackTime += getMin(time, "hours");
    		} else {
    			trackTime += getMin(time, "hour");
    		}
    	} else if(time.indexOf("day") != -1) {
    		String day = time.substring(0, time.indexOf("day")).trim();
    		trackTime = Integer.parseInt(day) * 24 * 60;
    		
    		int hour = getHour(time, "day");
    		trackTime += hour * 60;
    		
    		if(time.indexOf("hours") != -1) {
    			trackTime += getMin(time, "hours");
    		} else {
    			trackTime += getMin(time, "hour");
    		}
    	} else if(time.indexOf("hours") != -1) {
    		String hour = time.substring(0, time.indexOf("hours")).trim();
    		trackTime = Integer.parseInt(hour) * 60;
    		
    		trackTime += getMin(time, "hours");
    	} else if(time.indexOf("hour") != -1) {
    		String hour = time.substring(0, time.indexOf("hour")).trim();
    		trackTime = Integer.parseInt(hour) * 60;
    		
    		trackTime += getMin(time, "hour");
    	} else if(time.indexOf("mins") != -1) {
    		String mins = time.substring(0, time.indexOf("mins")).trim();
    		trackTime = Integer.parseInt(mins);
    	} else if(time.indexOf("min") != -1) {
    		String mins = time.substring(0, time.indexOf("min")).trim();
    		trackTime = Integer.parseInt(mins);
    	}
    	
    	return trackTime;
    }
    
    /**
     * The hours are the trimmed text between the first occurrence of format and the hour word. If
     * that text is not a number, parseInt throws.
     */
    private static int getHour(String date, String format) {
    	int hour = 0;
		if(date.indexOf("hours") != -1) {
			String hourStr = date.substring(date.indexOf(format) + format.length(), date.indexOf("hours")).trim();
			hour = Integer.parseInt(hourStr);
		} else if(date.indexOf("hour") != -1) {
			String hourStr = date.substring(date.indexOf(format) + format.length(), date.indexOf("hour")).trim();
			hour = Integer.parseInt(hourStr);
		}
		
		return hour;
	}
	
	/**
	 * Minutes are read the same way, from the end of the first formart to the minute word, and are
	 * 0 when no minute word exists.
	 */
	private static int getMin(String date, String formart) {
		int mins = 0;
		if(date.indexOf("mins") != -1) {
			String minsStr = date.substring(date.indexOf(formart) + formart.length(), date.indexOf("mins")).trim();
			mins = Integer.parseInt(minsStr);
		} else if(date.indexOf("min") != -1) {
			String minsStr = date.substring(date.indexOf(formart) + formart.length(), date.indexOf("min")).trim();
			mins = Integer.parseInt(minsStr);
		}
		
		return mins;
	}
    
    /**
     * 以友好的方式显示时间
     * 
     * @param sdate
     * @return
     */
    public static String friendly_time(String sdate) {
        // The text must carry a numeric zone offset after the seconds, such as "+0800". If parsing
        // fails, the result is "Unknown".
        Date time = parseDate(sdate,"yyyy-MM-dd HH:mm:ssZ");

        if (time == null) {
            return "Unknown";
        }
        String ftime = "";
        Calendar cal = Calendar.getInstance();

        String curDate = dateFormater2.get().format(cal.getTime());
        String paramDate = dateFormater2.get().format(time);
        // For the same local calendar day, elapsed time is shown in hours, or in minutes under an
        // hour. Minutes are floored at 1, so a time from seconds ago, or a future time, shows
        // "1分钟前".
        if (curDate.equals(paramDate)) {
            // Integer division truncates, so 90 minutes ago gives hour 1 and "1小时前".
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + "分钟前";
            else
                ftime = hour + "小时前";
            return ftime;
        }

        // Here days are counted on UTC day boundaries (epoch millis / 86400000), not the local
        // ones used above. days can therefore still be 0 when the local dates differ.
        long lt = time.getTime() / 86400000;
        long ct = cal.getTimeInMillis() / 86400000;
        int days = (int) (ct - lt);
        if (days == 0) {
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + "分钟前";
            else
                ftime = hour + "小时前";
        } else if (days == 1) {
            ftime = "昨天";
        } else if (days == 2) {
            ftime = "前天";
        } else if (days > 2 && days <= 10) {
            ftime = days + "天前";
        } else if (days > 10) {
            // Times more than ten days back show as a plain yyyy-MM-dd date.
            ftime = dateFormater2.get().format(time);
        }
        // A time on a later day gives negative days, and ftime stays "".
        return ftime;
    }

    public static boolean isToday(String sdate) {
        boolean b = false;
        // toDate needs the zone-offset format. Text it cannot parse leaves time null and the
        // result false.
        Date time = toDate(sdate);
        Date today = new Date();
        if (time != null) {
            String nowDate = dateFormater2.get().format(today);
            String timeDate = dateFormater2.get().format(time);
            if (nowDate.equals(timeDate)) {
                b = true;
            }
        }
        return b;
    }

    /**
     * 判断给定字符串是否空白串。 空白串是指由空格、制表符、回车符、换行符组成的字符串 若输入字符串为null或空字符串，返回true
     * 
     * @param input
     * @return boolean
     */
    public static boolean isEmpty(String input) {
        // Only space, tab, CR and LF count as blank. Any other character, such as U+00A0, makes
        // the input non-empty.
        if (input == null || "".equals(input))
            return true;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmail(String email) {
        // Null or whitespace-only input gives false before matching.
        if (null == email || "".equals(email.trim()))
            return false;
        Pattern p = emailer;
        Matcher m = p.matcher(email);
        return m.matches();
    }

    private final static Pattern emailer = Pattern
            .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    /**
     * Each thread gets its own SimpleDateFormat through ThreadLocal, because a SimpleDateFormat
     * holds mutable state while it parses and formats.
     */
    private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    /**
     * The trailing Z expects an RFC 822 offset such as "+0800". toDate parses with this formatter.
     */
    private final static ThreadLocal<SimpleDateFormat> testDateFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        }
    };

    /**
     * The date-only format lets two instants be compared by local calendar day through string
     * equality.
     */
    private final static ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * 将字符串转位日期类型
     * 
     * @param sdate
     * @return
     */
    public static Date toDate(String sdate) {
        Date date = null;
        try {
            // A ParseException is swallowed, so bad text gives null.
            date = testDateFormater.get().parse(sdate);
        } catch (ParseException e) {
        }
        return date;
    }
    
    /**
     * 根据字符串和格式化字符串返回日期
     * @param dateStr
     * @param pattern
     * @return
     */
    public static Date parseDate(String dateStr, String pattern) {
    	// A new formatter is built on each call with English month and day names. The
    	// ParsePosition overload returns null on failure instead of throwing, and it ignores any
    	// text after the parsed part.
    	SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
    	ParsePosition pos = new ParsePosition(0);
    	return format.parse(dateStr, pos);
    }

    /**
     * 判断字符串转化为int
     * 
     * @param str
     * @param defValue
     * @return
     */
    public static int toInt(String str, int defValue) {
        try {
            // Any failure, including null or "12a", keeps defValue.
            defValue = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * 判断Object转化为int
     * 
     * @param obj
     * @return
     */
    public static int toInt(Object obj) {
        if (obj == null)
            return 0;
        // The value's toString() text is parsed, so Integer 5 gives 5 and "5.0" gives 0.
        return toInt(obj.toString(), 0);
    }

    /**
     * 判断字符串转化为long
     * 
     * @param obj
     * @return
     */
    public static long toLong(String obj) {
        long l = 0;
        try {
            // Unparsable text gives 0, so it cannot be told apart from a real 0.
            l = Long.parseLong(obj);
        } catch (Exception e) {
        }
        return l;
    }

    /**
     * 判断字符串转化为Boolean
     * 
     * @param b
     * @return
     */
    public static boolean toBool(String b) {
        boolean bool = false;
        try {
            // parseBoolean is true only for "true" in any case. Everything else, null included,
            // gives false.
            bool = Boolean.parseBoolean(b);
        } catch (Exception e) {
        }
        return bool;
    }


    /**
     * 格式化字符串内容，去掉zwnbsp; 标示
     * @param s
     * @return
     */
    public static String formatString(String s) {
        // Every U+FEFF (zero-width no-break space) is removed, not only a leading one. Null is
        // returned as null.
        return s != null ? s.replaceAll("\uFEFF", "") : s;
    }
    
    /**
     * 字符串转义
     * 
     * @param keyWord
     * @return
     */
    public static String sqliteEscape(String keyWord) {
        // '/' must be doubled first, or the '/' escapes added by the later lines would be doubled
        // too. "50%_a" becomes "50/%/_a", and the single quote is doubled for a SQL literal.
        keyWord = keyWord.replace("/", "//");
        keyWord = keyWord.replace("'", "''");
        keyWord = keyWord.replace("[", "/[");
        keyWord = keyWord.replace("]", "/]");
        keyWord = keyWord.replace("%", "/%");
        keyWord = keyWord.replace("&", "/&");
        keyWord = keyWord.replace("_", "/_");
        keyWord = keyWord.replace("(", "/(");
        keyWord = keyWord.replace(")", "/)");
        return keyWord;
    }

    /**
     * 过滤非法字符
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}\u2018\u2019\u201c\u201d]+$";
        Pattern.compile(regEx);
         StringBuilder sb = new StringBuilder(str);
         int len = str.length();
         // Walking backward keeps the indices still to be visited valid after deleteCharAt. Each
         // character is tested alone: ASCII letters and digits, the U+4E00–U+9FA5 ideograph range,
         // Unicode punctuation and curly quotes are kept, so "a b!" becomes "ab!".
         for(int i=len-1;i>=0;i--) {
             if (!Pattern.matches(regEx, String.valueOf(str.charAt(i)))) {
                 sb = sb.deleteCharAt(i);
             }
         }
         return sb.toString();   
    }
}
