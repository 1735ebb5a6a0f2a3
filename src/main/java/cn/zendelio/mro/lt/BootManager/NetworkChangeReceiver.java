/*
 * Handles a broadcast: when NetworkUtils reports no connection and the receiving context is not an
 * IndexActivity, it closes every activity and starts AuthActivity from the application context.
 */
package cn.zendelio.mro.lt.BootManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.zendelio.mro.lt.ui.AuthActivity;
import cn.zendelio.mro.lt.ui.IndexActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.NetworkUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The check compares the exact runtime class of the context, so a subclass of
        // IndexActivity would not be exempt.
        if (!NetworkUtils.isConnected() && context.getClass() != IndexActivity.class) {
            ActivityUtils.finishAllActivities();
            ActivityUtils.startActivity(new Intent(context.getApplicationContext(), AuthActivity.class));
        }
    }

}
