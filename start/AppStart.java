import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.IConsumerIrService;
import android.view.View;

import ir.tv.remote.control.samcontrol.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import phone.FakeIrEmitter;

/**
 * The app's start here: a first start of MainActivity in Robolectric on a phone with an IR emitter,
 * left to settle, then a screenshot of the screen in target/screenshot.png. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Registered before the activity is built, so the first start finds an IR emitter.
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, new FakeIrEmitter());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five seconds of main-looper time let posted callbacks run before the shot.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view was never laid out and is 0 wide or high.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; target must exist or FileOutputStream throws.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
