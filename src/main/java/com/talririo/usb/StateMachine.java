/*
 * Tracks the phase of a session. Any call in the list state moves it to expect-import,
 * expect-import advances only on OP_REQ_IMPORT, and expect-import-post then stays put.
 */
package com.talririo.usb;

/***************
 * 状态机
 */
public class StateMachine {
    private static final String TAG = "StateMachine";
    /**
     * Starts at the int default 0, which is STATEMACHINE_STATE_EXPECT_LIST.
     */
    private int mState;

    public void transState(int transFlag) {
        int nextState = mState;
        switch (mState) {
            case USBIPConstants.STATEMACHINE_STATE_EXPECT_LIST:
                nextState = USBIPConstants.STATEMACHINE_STATE_EXPECT_IMPORT;
                break;
            case USBIPConstants.STATEMACHINE_STATE_EXPECT_IMPORT:
                if (transFlag == USBIPConstants.OP_REQ_IMPORT) {
                    nextState = USBIPConstants.STATEMACHINE_STATE_EXPECT_IMPORT_POST;
                }
                break;
            case USBIPConstants.STATEMACHINE_STATE_EXPECT_IMPORT_POST:
                nextState = USBIPConstants.STATEMACHINE_STATE_EXPECT_IMPORT_POST;
                break;
            default:
                break;
        }
        // States not listed above, such as STATEMACHINE_STATE_INVALID, are kept unchanged.
        mState = nextState;
    }

    public int getState() {
        return mState;
    }
}
