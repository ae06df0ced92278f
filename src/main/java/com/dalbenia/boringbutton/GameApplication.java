/*
 * Stores the Application instance in a static field during onCreate, so code without a Context can
 * reach one; it is null before then.
 */
package com.dalbenia.boringbutton;

import android.app.Application;

public class GameApplication extends Application {
    private static GameApplication mContext;
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    public static GameApplication getContext(){
        return mContext;
    }
}
