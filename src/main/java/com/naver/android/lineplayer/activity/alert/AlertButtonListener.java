package com.naver.android.lineplayer.activity.alert;

public abstract class AlertButtonListener {
    public enum Button {
        POSITIVE, NEGATIVE, NEUTRAL;
    }

    /**
     * onDismiss is final and empty, so subclasses cannot react to dismissal through this class.
     */
    public final void onDismiss(){}

    /**
     * alert의 button click시 호출됨 사용할 변수를 override해서쓰기
     */
    public abstract void onClick(Button clickedButton);
}
