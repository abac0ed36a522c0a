// Stand-in for the meeting cloud's SDK (a plain stand-in that lets the project's code run),
// written from its callers in this project.
package com.cyvabex.cloud.lemon;

/** An int out-parameter, filled by calls such as MtcMdm.Mtc_MdmGetCaptureParms. */
public class MtcNumber {
    private int mValue;

    public MtcNumber() {
    }

    public int getValue() {
        return mValue;
    }

    void setValue(int value) {
        mValue = value;
    }
}
