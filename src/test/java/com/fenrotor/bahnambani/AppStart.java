package com.fenrotor.bahnambani;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (start.sh), not part of the test run: Android's part only. It starts the app
 * from SplashActivity against the web service that R.string.WS_URL names, starts the service that
 * MainActivity asks for, prints the rows shown and saves the main screen as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        MainActivity main = TestApp.start(null);
        Robolectric.buildService(ServiceManager.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        for (int position = 0; position < MainActivity.audios.size(); position++) {
            MyRecyclerAdapter.AudioViewHolder row = TestApp.row(main, position);
            System.out.println(row.mText_number.getText() + "  " + row.mText_desc_adapter.getText());
        }
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + png.getAbsolutePath());
    }
}
