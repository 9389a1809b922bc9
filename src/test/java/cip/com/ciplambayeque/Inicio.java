package cip.com.ciplambayeque;

import static cip.com.ciplambayeque.ServidorLocal.esperar;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: does the host's part under Robolectric. With the stand-in server running,
 * it starts the launcher activity named by the manifest, then the screen that the splash hands
 * over to; prints what that screen shows and saves a picture of it as target/pantalla.png.
 * Run: mvn -B test -Dtest=Inicio
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        ServidorLocal.iniciar();
        Context app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity presentacion = iniciar(lanzador);
        esperar(() -> shadowOf(presentacion).peekNextStartedActivity() != null);
        Activity pantalla = iniciar(shadowOf(presentacion).getNextStartedActivity());

        System.out.println("== " + pantalla.getClass().getSimpleName() + " ==");
        mostrar(pantalla.getWindow().getDecorView());
        View vista = pantalla.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
        vista.draw(new Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream("target/pantalla.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Imagen: target/pantalla.png");
    }

    private static Activity iniciar(Intent it) throws Exception {
        Class<? extends Activity> clase = Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(clase, it).setup().get();
    }

    private static void mostrar(View vista) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            System.out.println(((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                mostrar(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
