import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import co.pelveno.databosapp.foodpopularization.modle.LoginActivity;
import co.pelveno.databosapp.foodpopularization.utils.Cst;
import erpstub.ErpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start (mvn -Pstart test): the host's part only. Starts the server stand-in on
 * loopback, points Cst.SERVER_URL at it, launches the launcher activity under Robolectric and saves
 * a picture of its window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ErpServer server = ErpServer.start(Integer.getInteger("erp.port", 0));
        Cst.SERVER_URL = server.url();
        System.out.println("server stand-in at " + Cst.SERVER_URL);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/login-screen.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("login screen saved to " + out);
        server.stop();
    }
}
