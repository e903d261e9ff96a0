/*
 * An empty Fragment that meets the IInit contract; its initView, initEvent and initData do
 * nothing.
 */
package com.zennerel.nurseexam.fm.main;

import android.support.v4.app.Fragment;

import com.zennerel.nurseexam.fm.common.IInit;

public class FakeFragment extends Fragment implements IInit {

    @Override
    public void initView() {

    }

    @Override
    public void initEvent() {

    }


    @Override
    public void initData() {

    }
}
