/*
 * Handles messages for OptionFragment on the handler's looper and acts only on msgGuide; other
 * codes do nothing. It reads the guide preference, marks a start as requested, and then either
 * opens GuideActivity or sends the task to the back and runs the script directly.
 */
package com.zalrezo.elfin.option;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zalrezo.elfin.activity.GuideActivity;

import pyg.list.nzsg.R;

class OptionHandler extends Handler {

    final OptionFragment fragment;

    OptionHandler(OptionFragment optionFragment) {
        fragment = optionFragment;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // startRequested is set before either branch, so it is true whether the guide is shown
            // or the script runs right away.
            case OptionFragment.msgGuide:
                // A missing guide preference counts as true, so the guide is shown until that
                // preference is stored as false.
                boolean showGuide = fragment.appContext.preferences
                        .getBoolean(fragment.getString(R.string.sharedPreferences_guide), true);
                fragment.appContext.startRequested = true;
                //true表示 显示
                if (showGuide) {
                    Intent intent = new Intent(fragment.mainActivity, GuideActivity.class);
                    fragment.startActivity(intent);
                } else {
                    fragment.mainActivity.moveTaskToBack(true);
                    fragment.appContext.runScript();
                }
                break;
        }
    }
}
