/*
 * Checks that the Presentacion screen shows its title text and later opens Menu_Principal on its
 * own while finishing itself. It polls for the started intent because that start does not happen
 * during setup.
 */
package cip.com.ciplambayeque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresentacionTest {

    @Test
    public void muestraElTextoYLuegoAbreElMenu() throws Exception {
        Presentacion act = Robolectric.buildActivity(Presentacion.class).setup().get();
        assertEquals("CONSEJO DEPARTAMENTAL\nDE LAMBAYEQUE",
                ((TextView) act.findViewById(R.id.Texto_Presentacion)).getText().toString());

        Intent siguiente = null;
        // Up to 100 passes of 100 ms each, about 10 s in total. Each pass runs the main looper's
        // pending work so a scheduled start can happen, and the loop stops as soon as an intent
        // appears.
        for (int i = 0; i < 100 && siguiente == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            siguiente = shadowOf(act).getNextStartedActivity();
        }
        // If nothing was started within the limit, siguiente is null and this line throws
        // NullPointerException.
        assertEquals(Menu_Principal.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
