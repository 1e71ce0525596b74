package com.symetia.ceibaii.tab.utils;

import com.symetia.ceibaii.entity.Node;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Orders Node items by name using raw character values, not locale rules or pinyin.
 */
public class NameComparator implements Comparator<Node> {

    @Override
    public int compare(Node n1, Node n2) {
        // A null name on either side makes the two nodes compare equal.
        if (n1.getName() != null && n2.getName() != null) {
            int i = arrangeStringsAccordingToAscii(n1.getName(), n2.getName());
            return i;
        } else {
            return 0;
        }
    }


    /**
     * Compares UTF-16 code units one by one, so "B" (66) sorts before "a" (97). When one name is a
     * prefix of the other, the length difference decides: "a" vs "abc" gives 1 - 3 = -2.
     */
    private static int arrangeStringsAccordingToAscii(String str1, String str2) {
        char[] str1Array = str1.toCharArray();
        char[] str2Array = str2.toCharArray();
        int minlen = Math.min(str1Array.length, str2Array.length);
        int kv;
        for (int k = 0; k < minlen; ++k) {
            kv = (int) str1Array[k] - (int) str2Array[k];
            if (kv > 0) {
                return 1;    //Compare the size of the two characters, if greater than 0, then the position of str1 is the last print, and return 1.
            } else if (kv < 0) {
                return -1;   //Compare the size of the two characters, if it is less than 0, then the position of str1 is printed first, and -1 is returned
            }
        }

        return str1Array.length - str2Array.length;   //If all are equal up to the minimum length, the length is judged
    }

    /*
     * This method is used to determine whether the character "c" is Chinese according to the character interval
     */
    public static Boolean isChinese(char c){
        if(c>=19968&& c<=171941){
            return true;
        }
        return false;
    }

    /*
     * Function: Acquire pinyin by using pinyin4j third-party library.
     */
    public static String getPinYin(String src) {
        char[] chars = src.toCharArray();
        // Output is lowercase without tone marks, and only the first reading of each character is
        // used. Chars up to U+0080 are copied unchanged.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String result = "";
        for (char c : chars) {
            // Non-ASCII chars are converted to pinyin; a char that cannot be converted is skipped.
            if (c > '\u0080') {
                try {
                    result += PinyinHelper.toHanyuPinyinStringArray(c, format)[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                result += java.lang.Character.toString(c);
        }
        return result;
    }

}
