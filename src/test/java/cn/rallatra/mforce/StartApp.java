package cn.rallatra.mforce;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import standin.ServerStandIn;

/**
 * The start command (README, "Starting the app"): the host's part of starting the app. With the
 * server stand-in and its broker running on free ports, Robolectric makes the Application of the
 * manifest, the services that it starts are started, then the launcher activity of the manifest is
 * started as a launcher starts it, and each activity that it starts at once in its place. The text
 * of the screen then shown is printed and its picture written to target/start-screen.png.
 *
 * <pre>mvn -q test -Dtest=StartApp</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ServerStandIn server = new ServerStandIn();
        server.start("stubs/server/school.json", 0, 0);
        ActivityController<? extends Activity> controller = null;
        List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
        try {
            System.setProperty(AppConfig.SERVER_PROPERTY, server.baseUrl());
            System.setProperty(AppConfig.BROKER_PROPERTY, "tcp://" + server.pushHost() + ":" + server.pushPort());
            android.app.Application app = RuntimeEnvironment.getApplication();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                services.add(Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, services.size() + 1));
            }
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("the manifest names no launcher activity", intent);
            while (intent != null) {
                if (controller != null) {
                    controller.pause().stop();
                }
                controller = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                shadowOf(Looper.getMainLooper()).idle();
                Activity activity = controller.get();
                intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
            }
            Activity screen = controller.get();
            View decor = screen.getWindow().getDecorView();
            StringBuilder text = new StringBuilder();
            collectText(decor, text);
            System.out.println(screen.getClass().getSimpleName() + ":" + text);
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            FileOutputStream out = new FileOutputStream(png);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            for (ServiceController<? extends Service> started : services) {
                started.destroy();
            }
            ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                    .acquireContentProviderClient("cn.ixdevan.sxyf");
            client.getLocalContentProvider().shutdown();
            client.release();
            server.stop();
        }
    }

    /** The text of the shown text views (and their hints where empty), one a line. */
    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                text.append("\n  ").append(shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
