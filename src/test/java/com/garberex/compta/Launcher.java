package com.garberex.compta;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.FileOutputStream;

/**
 * The app's start on this machine, where Robolectric is its host: with the backend stand-in
 * running, it starts the app from its manifest launcher (MyApplication, then LoginActivity) and
 * writes the window to target/start.png. Run: mvn -q test -Dtest=Launcher
 */
public class Launcher extends AppTestCase {

    @Test
    public void startsTheApp() throws Exception {
        View window = start().getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("LoginActivity started; its window is in target/start.png");
    }
}
