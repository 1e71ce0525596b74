package com.symetia.ceibaii.utils;

import java.util.HashMap;
import java.util.Map;

public class AlgorithmUtils {

    /**
     * 题目描述: 给定一个整数 nums 和一个目标值 target，请你在该数组中找出和为目标的那两个整数，并返回他们的数组下标。
     * 你可以假设每种输入只会对应一个答案。但是，你不能重复利用这个数组中同样的元素。
     * 示例:
     * 给定 nums = [2, 7, 11, 15], target = 9
     * 因为 nums[0] + nums[1] = 2 + 7 = 9 所以返回 [0, 1]
     */
    public static int[] twoSum(int[] arr, int target) {
        // One pass. The complement is checked before storing the current value, so an element
        // never pairs with itself. Returns [earlier, later] or an empty array, e.g. [3, 3] with
        // target 6 gives [0, 1].
        Map<Integer, Integer> map = new HashMap<>();
        for (int i = 0; i < arr.length; i++) {
            if (map.containsKey(target - arr[i])) {
                return new int[]{map.get(target - arr[i]), i};
            } else {
                map.put(arr[i], i);
            }
        }
        return new int[0];
    }
}
