package com.mibelix.reading;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Environment;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;

import com.mibelix.reading.server.ApiServer;
import com.mibelix.reading.utils.AppUtils;
import com.mibelix.reading.utils.PlayUtil;
import com.mibelix.reading.widget.LoadingDialog;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

/**
 * The host's part, not the app's: Robolectric starts this subclass of the manifest's MyApplication
 * (found by its "Test" name) instead of MyApplication itself. Before the app's own onCreate runs, it
 * starts the backend replacement (stubs/server) on this machine once and points the app's API host
 * at it, gives the package the signing info that an installed app has on a device (Robolectric
 * leaves it null), mounts external storage, lets MediaPlayer prepare any source (1 s long), and
 * starts utilcode on this test's Application with its default settings empty, as on a fresh install
 * (utilcode keeps the first test's Application and settings for the whole run otherwise). As in a
 * new process, nothing of an earlier test stays in memory: no finished books of its user, no
 * player (its looper is gone, so it would seem to play for ever), no request whose answer could
 * still reach its screens and no screen for the shared loading dialog to show on.
 */
public class TestMyApplication extends MyApplication {

    public static ApiServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("api.host", server.baseUrl());
        }
        SigningInfo signingInfo = new SigningInfo();
        shadowOf(signingInfo).setSignatures(new Signature[]{new Signature(new byte[]{1, 2, 3})});
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signingInfo = signingInfo;
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        Utils.init(this);
        SPUtils.getInstance().clear();
        AppUtils.setDataBean(null);
        PlayUtil.player = null;
        OkGo.getInstance().cancelAll();
        LoadingDialog.initMyDialog(null);
        super.onCreate();
    }
}
