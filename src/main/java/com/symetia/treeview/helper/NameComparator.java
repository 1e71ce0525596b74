/*
 * Orders nodes by name, ascending or descending according to the constructor flag, comparing raw
 * char values one at a time. Pairs where either name is null, or where a leaf meets a non-leaf,
 * compare as equal.
 */
package com.symetia.treeview.helper;

import com.symetia.treeview.entity.Node;

import java.util.Comparator;

/**
 * 节点名称比较器
 */
public class NameComparator implements Comparator<Node> {
    /**
     * True selects ascending order, false descending.
     */
    private final boolean isAccording;

    public NameComparator(boolean isAccording) {
        this.isAccording = isAccording;
    }

    @Override
    public int compare(Node o1, Node o2) {
        if (o1.getName() == null || o2.getName() == null) { //先判空
            return 0;
        }
        if (!o1.isLeaf() && o2.isLeaf()) {//叶子节点与非叶子节点不排序
            return 0;
        }
        if (o1.isLeaf() && !o2.isLeaf()) {//叶子节点与非叶子节点不排序
            return 0;
        }
        String s1 = o1.getName();
        String s2 = o2.getName();
        return isAccording ? arrangeStringsAccordingToAscii(s1, s2) : arrangeStringsDescendingToAscii(s1, s2);
    }

    //比较字符串的大小，基于ASCII码
    private int arrangeStringsAccordingToAscii(String s1, String s2) {
        //将字符串转换为字符数组
        char[] c1 = s1.toCharArray();
        char[] c2 = s2.toCharArray();
        //找出数组长度较短的那个数组
        int temp = Math.min(c1.length, c2.length);
        //遍历较短的数组
        for (int i = 0; i < temp; i++) {
            // Compares UTF-16 char values with no locale or case folding, so 'B' (66) sorts before
            // 'a' (97); when one name is a prefix of the other the shorter wins, so "ab" against
            // "abc" gives 2 - 3 = -1.
            if (c1[i] > c2[i]) {
                return 1;
            } else if (c1[i] < c2[i]) {
                return -1;
            }
        }
        //若前面的都比较完成都没有返回值，则长度较长的字符串大
        return c1.length - c2.length;
    }

    //自定义按ASCII码降序排列
    private int arrangeStringsDescendingToAscii(String s1, String s2) {
        //将字符串转换为字符数组
        char[] c1 = s1.toCharArray();
        char[] c2 = s2.toCharArray();
        //找出数组长度较短的那个数组
        int temp = Math.min(c1.length, c2.length);
        //遍历较短的数组
        for (int i = 0; i < temp; i++) {
            // Signs are mirrored, and the tail uses c2.length - c1.length, so ("ab", "abc") gives
            // 3 - 2 = 1 and the longer name comes first.
            if (c1[i] > c2[i]) {
                return -1;
            } else if (c1[i] < c2[i]) {
                return 1;
            }
        }
        //若前面的都比较完成都没有返回值，则长度较长的字符串大
        return c2.length - c1.length;
    }

    /**
     * Tests one char's numeric value against an inclusive range and returns a boxed Boolean.
     */
    public static Boolean isChinese(char a) {
        int v = (int) a;
        return (v >= 19968 && v <= 171941);
    }
}
