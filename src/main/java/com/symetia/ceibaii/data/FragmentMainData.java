/*
 * Keeps the vehicle tree and the search text across activity recreation. setRetainInstance(true)
 * in onCreate keeps this same fragment instance when its activity is rebuilt, so both fields
 * survive a rotation. The tree is null until set, and the search text starts empty.
 */
package com.symetia.ceibaii.data;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.symetia.ceibaii.entity.Node;

import java.util.List;

/**
 * @desc :保留Fragment
 */
public class FragmentMainData extends Fragment {

    private List<Node> carTreeDatas;
    private String searchChar="";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public List<Node> getCarTreeDatas() {
        return carTreeDatas;
    }

    public void setCarTreeDatas(List<Node> carTreeDatas) {
        this.carTreeDatas = carTreeDatas;
    }

    public String getSearchChar() {
        return searchChar;
    }

    public void setSearchChar(String searchChar) {
        this.searchChar = searchChar;
    }
}
