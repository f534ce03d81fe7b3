/*
 * Sets up app-wide services when the process starts. After the base onCreate runs on the main
 * thread, a background thread records first-use and latest-start timestamps through SpHelper,
 * starts Bugly crash reporting and Umeng analytics, registers CrashHandler and calls
 * DRUtil.initParam.
 */
package com.zallefen.jokes.app;

import com.base.library.application.BaseApplication;
import com.base.library.util.SpHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.zallefen.jokes.util.CrashHandler;
import com.zallefen.jokes.util.DRUtil;

public class JokerApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // The setup runs on a separate thread, so onCreate returns without waiting for it and the
        // first screen can start before these services are ready.
        new Thread() {
            @Override
            public void run() {

                //记录首次使用app的时间
                if (SpHelper.get("time_startday", 0L) == 0) {
                    SpHelper.put("time_startday", System.currentTimeMillis());
                }

                // 初始化bugly获取crash信息
                CrashReport.initCrashReport(JokerApplication.this, "YOUR_BUGLY_APP_ID", false);
                // 统计模块相关
                MobclickAgent.openActivityDurationTrack(false);
                MobclickAgent.setAutoLocation(true);//定位功能
                MobclickAgent.setSessionContinueMillis(1000L);//统计间隔
                MobclickAgent.updateOnlineConfig(JokerApplication.this);
                // 注册崩溃统计处理
                CrashHandler.getInstance().init(getApplicationContext());

                //记录当前活跃的时间
                SpHelper.put("time_start", System.currentTimeMillis());
                DRUtil.initParam(JokerApplication.this);
            }
        }.start();
    }
}
