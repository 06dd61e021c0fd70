/*
 * Extracts phone numbers from recognized text, and formats or labels them, using fixed regular
 * expressions for mobile, landline, 400/800 and carrier numbers. getNum picks getCellNum,
 * getTelephoneNum or getCellOrTelnum by scan mode, rejects two known bad results and strips
 * separators from the outcome. Each extractor runs its searches in a fixed order, on the raw text
 * and then on copies with separators removed, and returns the first hit. Some paths return the
 * markers "tellnum" or "cellnum", or two numbers joined by a comma.
 */
package com.cylalia.scanner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumParser {

    /**
     * getNum has no case for SCAN_MODE_QR, so that mode falls to default and yields an empty
     * string.
     */
    public static final int SCAN_MODE_AUTO = 0;
    public static final int SCAN_MODE_TELLPHONE = 1;
    public static final int SCAN_MODE_CELLPHONE = 2;
    public static final int SCAN_MODE_NUM_ANY = 3;
    public static final int SCAN_MODE_QR = 4;

    /**
     * An 11-digit mobile number anywhere in the text: a listed three-digit prefix, then two
     * four-digit groups, each optionally preceded by one '/' or '-' and one whitespace character;
     * "138-1234-5678" matches, "138--1234--5678" does not.
     */
    public static final Pattern cellphone_ptr =Pattern.compile("((1[38][0-9])|(14[56789])|(15[123567890])|(16[567])|(17[012356789])|(19[012356789]))[/-]?\\s?\\d{4}[/-]?\\s?\\d{4}");
    /**
     * As cellphone_ptr, but with no whitespace allowed between groups.
     */
    public static final Pattern cellphone_ptr_without_space =Pattern.compile("((1[38][0-9])|(14[56789])|(15[123567890])|(16[567])|(17[012356789])|(19[012356789]))[/-]?\\d{4}[/-]?\\d{4}");
    public static final Pattern cellphone_accurate_ptr = Pattern.compile("^((1[38][0-9])|(14[56789])|(15[123567890])|(16[567])|(17[012356789])|(19[012356789]))[/-]?\\s?\\d{4}[/-]?\\s?\\d{4}$");
    /**
     * Area code of 0, a nonzero digit and one or two more digits, then a local number of 8 digits
     * (4+4) or 7 digits (4+3 or 3+4) starting with 2-9; the 8-digit alternative is tried first at
     * each position.
     */
    public static final Pattern telephone_with_city_code_ptr = Pattern.compile("0[1-9]\\d{1,2}[/-]?\\s?[2-9]\\d{3}[/-]?\\s?\\d{4}|0[1-9]\\d{1,2}[/-]?\\s?[2-9]\\d{3}[/-]?\\s?\\d{3}|0[1-9]\\d{1,2}[/-]?\\s?[2-9]\\d{2}[/-]?\\s?\\d{4}");
    /**
     * Unbounded version of the local-number shapes, so it can match inside a longer digit run.
     */
    public static final Pattern telephone_without_city_code_ptr = Pattern.compile("[2-9]\\d{3}[/-]?\\s?\\d{4}|[2-9]\\d{3}[/-]?\\s?\\d{3}|[2-9]\\d{2}[/-]?\\s?\\d{4}");
    /**
     * Local number with no area code that must have a non-digit or the string edge on both sides:
     * "tel 87654321" matches, but the same digits inside "0108765432199" do not.
     */
    public static final Pattern telephone_without_city_code_accurate_ptr = Pattern.compile("(?<=[^0-9])[2-9]\\d{7}(?=[^0-9])|(?<=[^0-9])[2-9]\\d{7}$|^[2-9]\\d{7}$|(?<=[^0-9])[2-9]\\d{3}[/-]?\\s?\\d{4}(?=[^0-9])|(?<=[^0-9])[2-9]\\d{3}[/-]?\\s?\\d{4}$|^[2-9]\\d{3}[/-]?\\s?\\d{4}$|(?<=[^0-9])[2-9]\\d{3}[/-]?\\s?\\d{3}(?=[^0-9])|(?<=[^0-9])[2-9]\\d{3}[/-]?\\s?\\d{3}$|^[2-9]\\d{3}[/-]?\\s?\\d{3}$");
    public static final Pattern five_code_ptr = Pattern.compile("^((100)|(111)|(12[35])|(163)|(179)|(95[015789])|(96[01]))\\d{2}$|\\s?((100)|(111)|(12[135])|(163)|(179)|(95[015789])|(96[01]))\\d{2}\\s?");
    /**
     * Ten-digit 400 or 800 numbers grouped 3-3-4, 3-4-3 or 4-3-3, with the same optional
     * separators as cellphone_ptr.
     */
    public static final Pattern telephone_400_or_800_ptr =Pattern.compile("[48]00[/-]?\\s?\\d{3}[/-]?\\s?\\d{4}|[48]00[/-]?\\s?\\d{4}[/-]?\\s?\\d{3}|[48]00[0-9][/-]?\\s?\\d{3}[/-]?\\s?\\d{3}");

    /**
     * Exactly three-digit area code, with only '/' or '-' allowed as separators; FormatPhoneStr
     * applies it after removing spaces.
     */
    public static final Pattern telephone_with_3city_code_ptr = Pattern.compile("0[1-9]\\d{1}[/-]?[2-9]\\d{3}[/-]?\\d{4}|0[1-9]\\d{1}[/-]?[2-9]\\d{3}[/-]?\\d{3}|0[1-9]\\d{1}[/-]?[2-9]\\d{2}[/-]?\\d{4}");
    public static final Pattern telephone_with_4city_code_ptr = Pattern.compile("0[1-9]\\d{2}[/-]?[2-9]\\d{3}[/-]?\\d{4}|0[1-9]\\d{2}[/-]?[2-9]\\d{3}[/-]?\\d{3}|0[1-9]\\d{2}[/-]?[2-9]\\d{2}[/-]?\\d{4}");

    // 中国电信号码
    private static final Pattern CHINA_TELECOM_PATTERN = Pattern.compile("(?:^(?:\\+86)?1(?:33|49|53|7[37]|8[019]|9[0139])\\d{8}$)|(?:^(?:\\+86)?1700\\d{7}$)");
    // 中国联通号码
    private static final Pattern CHINA_UNICOM_PATTERN = Pattern.compile("(?:^(?:\\+86)?1(?:3[0-2]|4[5]|5[56]|6[67]|7[156]|8[56]|9[6])\\d{8}$)|(?:^(?:\\+86)?170[7-9]\\d{7}$)");
    // 中国移动号码
    private static final Pattern CHINA_MOBILE_PATTERN = Pattern.compile("(?:^(?:\\+86)?1(?:3[4-9]|4[78]|5[0-27-9]|7[28]|8[2-478]|9[578])\\d{8}$)|(?:^(?:\\+86)?1705\\d{7}$)");

    /**
     * Spaces are removed first because the carrier patterns are anchored and allow only an
     * optional +86 and the digits. "133 1234 5678" gets the telecom label; "138-1234-5678" fails
     * every carrier pattern because of its hyphens and falls to cellphone_ptr. Every label starts
     * with a space, and phoneNum must not be null.
     */
    public static String getOperator(String phoneNum) {
        String op = "";
        String tmp = phoneNum.replace(" ", "");
        if (PhoneNumParser.isChinaTelecomPhoneNum(tmp)) {
            op = " 中国电信";
        } else if (PhoneNumParser.isChinaUnicomPhoneNum(tmp)) {
            op = " 中国联通";
        } else if (PhoneNumParser.isChinaMobilePhoneNum(tmp)) {
            op = " 中国移动";
        } else if (PhoneNumParser.matchRegexNum(tmp, cellphone_ptr)) {
            op = " 移动号码";
        } else {
            op = " 固话号码";
        }
        return op;
    }
    public static boolean isChinaTelecomPhoneNum(String phoneNum) {
        return matchRegexNum(phoneNum, CHINA_TELECOM_PATTERN);
    }
    public static boolean isChinaUnicomPhoneNum(String phoneNum) {
        return matchRegexNum(phoneNum, CHINA_UNICOM_PATTERN);
    }
    public static boolean isChinaMobilePhoneNum(String phoneNum) {
        return matchRegexNum(phoneNum, CHINA_MOBILE_PATTERN);
    }
    private static boolean match(String pattern, String input) {
        return Pattern.matches(pattern, input);
    }
    /**
     * Spaces and colons are removed, then the first matching format decides the groups: mobile
     * 3-4-rest ("13812345678" becomes "138 1234 5678"), 400/800 3-3-rest, area code 3-4-rest or
     * 4-4-rest, otherwise 4-rest when longer than five characters. Slices count from the start of
     * the string, not from where the pattern matched.
     */
    public static String FormatPhoneStr(String msgBody){
        String phoneNum = new String();
        String tmp = msgBody.replace(" ", "").replace(":", "");

        if (matchRegexNum(tmp, cellphone_ptr)){
            phoneNum += tmp.substring(0,3);
            phoneNum += " ";
            phoneNum += tmp.substring(3,7);
            phoneNum += " ";
            phoneNum += tmp.substring(7, tmp.length());
        }else if (matchRegexNum(tmp, telephone_400_or_800_ptr)){
            phoneNum += tmp.substring(0,3);
            phoneNum += " ";
            phoneNum += tmp.substring(3,6);
            phoneNum += " ";
            phoneNum += tmp.substring(6, tmp.length());
        }else if (((tmp.startsWith("01") || tmp.startsWith("02")) && matchRegexNum(tmp, telephone_with_3city_code_ptr))){
            phoneNum += tmp.substring(0,3);
            phoneNum += " ";
            phoneNum += tmp.substring(3,7);
            phoneNum += " ";
            phoneNum += tmp.substring(7, tmp.length());
        }else if (matchRegexNum(tmp, telephone_with_4city_code_ptr)){
            phoneNum += tmp.substring(0,4);
            phoneNum += " ";
            phoneNum += tmp.substring(4,8);
            phoneNum += " ";
            phoneNum += tmp.substring(8, tmp.length());
        }else {
            if (tmp.length() > 5){
                phoneNum += tmp.substring(0,4);
                phoneNum += " ";
                phoneNum += tmp.substring(4, tmp.length());
            }else {
                phoneNum = tmp;
            }
        }

        return phoneNum;
    }

    public static boolean matchRegexNum(String numParser, Pattern ptr){
        Matcher matcher = ptr.matcher(numParser);
        if (matcher.find()) {
            return true;
        }

        return false;
    }

    /**
     * Returns the first match found anywhere in the input, since find is unanchored, or an empty
     * string, which callers treat as not found; the loop never looks past the first hit.
     */
    public static String getRegexNum(String numParser, Pattern ptr){
        String phoneNum = new String();

        Matcher matcher = ptr.matcher(numParser);
        while (matcher.find()){
            if (phoneNum.isEmpty()) {
                phoneNum = matcher.group();
                break;
            }
        }
        return phoneNum;
    }


    /**
     * The chosen extractor's result goes through removeSpecialChars, so "138 1234 5678" comes back
     * as "13812345678"; commas between two numbers and the "tellnum" and "cellnum" markers pass
     * through unchanged.
     */
    public static String getNum(String num, int mode){
        String phoneNum = new String();

        switch (mode)
        {
            // compareTo(...) == 0 rejects only a result exactly equal to "11111", while "77777777"
            // is rejected anywhere in the result; the next two cases repeat these checks.
            case PhoneNumParser.SCAN_MODE_CELLPHONE:
                phoneNum = PhoneNumParser.getCellNum(num);
                // 过滤无效的识别结果
                if (phoneNum.compareTo("11111") == 0 ||
                        phoneNum.contains("77777777")) {
                    return "";
                }
                break;
            case PhoneNumParser.SCAN_MODE_TELLPHONE:
                phoneNum = PhoneNumParser.getTelephoneNum(num);
                if (phoneNum.compareTo("11111") == 0 ||
                        phoneNum.contains("77777777")) {
                    return "";
                }
                break;
            case PhoneNumParser.SCAN_MODE_AUTO: // 自动模式，用来扫手机和固话
                phoneNum = PhoneNumParser.getCellOrTelnum(num);
                if (phoneNum.compareTo("11111") == 0 ||
                        phoneNum.contains("77777777")) {
                    return "";
                }
                break;

            case PhoneNumParser.SCAN_MODE_NUM_ANY:

                phoneNum = num.replace("-", "");
                phoneNum = phoneNum.replace(" ", "");
                phoneNum = phoneNum.replace("_", "");
                phoneNum = phoneNum.replace("+", "");
                phoneNum = phoneNum.replace("(", "");
                phoneNum = phoneNum.replace(")", "");
                phoneNum = phoneNum.replace("/", "");
                // 如果剩下的字符不足5个，就忽略
                if (phoneNum.length() < 5) {
                    // The length is checked before colons are removed, so "12:34" passes with five
                    // characters and is returned as "1234".
                    return "";
                }
                break;

            default:
                break;
        }


        return removeSpecialChars(phoneNum);
    }

    /**
     * Returns the first mobile match as found, separators included, else "tellnum" when
     * isTelephoneNum sees a landline, else an empty string. Split pieces of ten characters or
     * fewer are skipped because an 11-digit number cannot fit. For "Tel: 138 1234 5678" no space
     * piece is long enough, the colon piece " 138 1234 5678" fails the no-space pattern, and step
     * 3 returns "138 1234 5678".
     */
    public static String getCellNum(String numParser){
        String phoneNum = new String();
        String[] subParsers = null;
        // 1. 按空格拆分，逐段查找不带空格的手机号
        subParsers = numParser.split(" ");
        if (subParsers.length > 1){
            for (String tmp : subParsers){
                // 跳过过短的片段
                if (tmp.length() > 10){
                    phoneNum = getRegexNum(tmp, cellphone_ptr_without_space);
                    if (!phoneNum.isEmpty()) {
                        return phoneNum;
                    }
                }
            }
        }
        // 2. 如果有冒号，换分解一次。拿到冒号后面的数字
        subParsers = numParser.split(":");
        if (subParsers.length > 1){
            for (String tmp : subParsers){
                // 跳过过短的片段
                if (tmp.length() > 10){
                    phoneNum = getRegexNum(tmp, cellphone_ptr_without_space);
                    if (!phoneNum.isEmpty()) {
                        return phoneNum;
                    }
                }
            }
        }
        // 3. 如果有短横杠/空格， 合并后提取数字：有些用户会通过短横杠， 空格或者其他非数字，非数字字母的分隔字符来连接手机号码各个部分。
        phoneNum = getRegexNum(numParser, cellphone_ptr);

        if (!phoneNum.isEmpty()) {
            return phoneNum;
        }
        else {
            // 4. 也有情况，用户在本来规范的手机号中间多加了一些符号，导致都不能识别。
            //    所以可以尝试把各种符号去掉，再分析一次是不是手机号
            String numberParser = removeSpecialContainColon(numParser);
            // "138--1234--5678" fails step 3 because only one '-' is allowed per group boundary,
            // but stripped it reads "13812345678" and matches here. Colons stay in this pass, so a
            // match cannot join digits across a colon; the next pass allows that.
            phoneNum = getRegexNum(numberParser, cellphone_ptr);
            if (!phoneNum.isEmpty()) {
                return phoneNum;
            }
            else {
                // 连冒号也去掉再试一次
                numberParser = removeSpecialChars(numParser);
                phoneNum = getRegexNum(numberParser, cellphone_ptr);
                if (!phoneNum.isEmpty()) {
                    return phoneNum;
                }
            }

        }
        // 5. 都不是手机号，检查是否为固话
        if (isTelephoneNum(numParser)) return "tellnum";

        return "";
    }


    /**
     * Tries 400/800, area-code and bounded local patterns on the raw text only; getCellNum uses it
     * for its "tellnum" marker.
     */
    static boolean isTelephoneNum(String numParser)
    {
        String phoneNum = "";

        // 如果有400，800电话没分隔符直接判断
        phoneNum = getRegexNum(numParser, telephone_400_or_800_ptr);
        if (!phoneNum.isEmpty()) {
            return true;
        }
        // 如果是带区号的固话 => 精确匹配
        phoneNum = getRegexNum(numParser, telephone_with_city_code_ptr);
        if (!phoneNum.isEmpty()) {
            return true;
        }
        // 如果没有区号且没分隔符的固话，就按长度筛选一下
        phoneNum = getRegexNum(numParser, telephone_without_city_code_accurate_ptr);
        if (!phoneNum.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Returns "cellnum" whenever a mobile number appears, since that check runs first; otherwise
     * the first landline match, alternating between the raw text and numberParser, a copy with all
     * separators removed.
     */
    public static String getTelephoneNum(String numParser){
        String phoneNum = new String();

        // 可能是手机号被当作固话了，或者本来就是手机号
        phoneNum = getRegexNum(numParser, cellphone_ptr);
        if (!phoneNum.isEmpty()) {
            return "cellnum";
        }

        // 如果有400，800电话没分隔符直接判断
        phoneNum = getRegexNum(numParser, telephone_400_or_800_ptr);
        if (!phoneNum.isEmpty()) {
            return phoneNum;
        }

        // 如果是带区号的固话 => 精确匹配
        phoneNum = getRegexNum(numParser, telephone_with_city_code_ptr);
        if (!phoneNum.isEmpty()) {
            return phoneNum;
        }
        // 去掉符号后看看是不是规范的400，800电话？
        String numberParser = removeSpecialChars(numParser);
        // Stripping lets repeated separators match: "400--800--1234" becomes "4008001234".
        phoneNum = getRegexNum(numberParser, telephone_400_or_800_ptr);
        if (!phoneNum.isEmpty()) {
            return phoneNum;
        }

        // 去掉符号后看看是不是带区号的规范固话？
        phoneNum = getRegexNum(numberParser, telephone_with_city_code_ptr);
        if (!phoneNum.isEmpty()) {
            return phoneNum;
        }

        // 如果没有区号且没分隔符的固话，就按长度筛选一下
        phoneNum = getRegexNum(numParser, telephone_without_city_code_accurate_ptr);
        // This bounded pattern uses the raw text because removing separators could merge the
        // number with neighbouring digits and take away the non-digit boundary it needs.
        if (!phoneNum.isEmpty()) {
            return phoneNum;
        }
        // 如果是多加了一些符号
        phoneNum = getRegexNum(numberParser,telephone_without_city_code_ptr);
        if (!phoneNum.isEmpty()) {
            return phoneNum;
        }

        return "";
    }

    /**
     * Removes every colon, hyphen, space, underscore, plus, parenthesis and slash; commas, letters
     * and other characters stay.
     */
    public static String removeSpecialChars(String In){
        In = In.replace(":", "");
        In = In.replace("-", "");
        In = In.replace(" ", "");
        In = In.replace("_", "");
        In = In.replace("+", "");
        In = In.replace("(", "");
        In = In.replace(")", "");
        In = In.replace("/", "");
        return In;
    }
    /**
     * As removeSpecialChars, but colons stay.
     */
    public static String removeSpecialContainColon(String In){
        In = In.replace("-", "");
        In = In.replace(" ", "");
        In = In.replace("_", "");
        In = In.replace("+", "");
        In = In.replace("(", "");
        In = In.replace(")", "");
        In = In.replace("/", "");
        return In;
    }
    /**
     * As removeSpecialChars, but spaces stay.
     */
    public static String removeSpecialCharsContainSpace(String In){
        In = In.replace(":", "");
        In = In.replace("-", "");
        In = In.replace("_", "");
        In = In.replace("+", "");
        In = In.replace("(", "");
        In = In.replace(")", "");
        In = In.replace("/", "");
        return In;
    }

    /**
     * Runs the same three mobile passes as getCellNum, then landline searches with further mobile
     * retries on stripped text. It may return two numbers joined by a comma, mobile first: a
     * 400/800 number plus a mobile found after stripping, or a mobile plus a bounded local
     * landline.
     */
    public static String getCellOrTelnum(String numParser){
        String phoneNum = new String();
        String[] subParsers = null;
        // 1. 按空格拆分，逐段查找不带空格的手机号
        subParsers = numParser.split(" ");
        if (subParsers.length > 1){
            for (String tmp : subParsers){
                // 跳过过短的片段
                if (tmp.length() > 10){
                    phoneNum = getRegexNum(tmp, cellphone_ptr_without_space);
                    if (!phoneNum.isEmpty()) {
                        return phoneNum;
                    }
                }

            }
        }
        // 2. 如果有冒号，换分解一次。拿到冒号后面的数字
        subParsers = numParser.split(":");
        if (subParsers.length > 1){
            for (String tmp : subParsers){
                // 跳过过短的片段
                if (tmp.length() > 10){
                    phoneNum = getRegexNum(tmp, cellphone_ptr_without_space);
                    if (!phoneNum.isEmpty()){
                        return phoneNum;
                    }
                }
            }
        }
        // 3. 如果有短横杠/空格， 合并后提取数字：有些用户会通过短横杠， 空格或者其他非数字，非数字字母的分隔字符来连接手机号码各个部分。
        phoneNum = getRegexNum(numParser, cellphone_ptr);
        if (!phoneNum.isEmpty()) {
            return phoneNum;
        }
        // 4. 开始找固话，先找400，800电话
        phoneNum = getRegexNum(numParser, telephone_400_or_800_ptr);
        // "400-800-1234 138--1234--5678" reaches here with no mobile found; stripping the text
        // yields "13812345678", so the result is "13812345678,400-800-1234".
        if (!phoneNum.isEmpty()) {
            // 5. 去掉符号后再找一次手机号，找到就一起返回
            String numberParser = removeSpecialContainColon(numParser);
            String tmpNum = getRegexNum(numberParser, cellphone_ptr);
            if (!tmpNum.isEmpty()) {
                return tmpNum + "," + phoneNum;
            }

            numberParser = removeSpecialChars(numParser);
            tmpNum = getRegexNum(numberParser, cellphone_ptr);
            if (!tmpNum.isEmpty()) {
                return tmpNum + "," + phoneNum;
            }
            return phoneNum;
        }
        // 如果是带区号的国内固话
        phoneNum = getRegexNum(numParser, telephone_with_city_code_ptr);
        if (!phoneNum.isEmpty()) {
            return phoneNum;
        }
        // 6. 用户在本来规范的手机号中间多加了一些符号，导致都不能识别。
        //    所以可以尝试把各种符号去掉，再分析一次是不是手机号
        String numberParser = removeSpecialContainColon(numParser);
        phoneNum = getRegexNum(numberParser, cellphone_ptr);
        if (!phoneNum.isEmpty()) {
            return phoneNum;
        }
        else {
            // 连冒号也去掉再试，找到手机号时再附带一个不带区号的固话
            String tmpNum;
            numberParser = removeSpecialChars(numParser);
            phoneNum = getRegexNum(numberParser, cellphone_ptr);
            if (!phoneNum.isEmpty()) {
                // Raw text again, for the same boundary reason as the bounded search in
                // getTelephoneNum.
                tmpNum = getRegexNum(numParser, telephone_without_city_code_accurate_ptr);
                if (!tmpNum.isEmpty()) {
                    return phoneNum + "," + tmpNum;
                }

                return phoneNum;
            }

            // 去掉符号后再找400，800电话
            phoneNum = getRegexNum(numberParser, telephone_400_or_800_ptr);
            if (!phoneNum.isEmpty()) {
                return phoneNum;
            }
            // 如果是带区号的国内固话
            phoneNum = getRegexNum(numberParser, telephone_with_city_code_ptr);
            if (!phoneNum.isEmpty()) {
                return phoneNum;
            }
            // 如果是不带区号的固话，走精确匹配
            phoneNum = getRegexNum(numParser, telephone_without_city_code_accurate_ptr);
            if (!phoneNum.isEmpty()) {
                return phoneNum;
            }
            // 如果分隔符更多了
            phoneNum = getRegexNum(numberParser, telephone_without_city_code_ptr);
            return (!phoneNum.isEmpty()?phoneNum:"");
        }
    }
}
