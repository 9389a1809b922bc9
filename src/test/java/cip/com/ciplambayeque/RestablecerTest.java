/*
 * Tests the password reset screen. It checks that empty fields give an immediate toast, and that a
 * CIP and DNI pair known to the local server produces a snackbar with the server's message and
 * clears both fields. The second case waits with esperar because the reply arrives through
 * background work.
 */
package cip.com.ciplambayeque;

import static cip.com.ciplambayeque.ServidorLocal.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RestablecerTest {

    @Test
    public void camposVaciosLoDice() {
        Restablecer act = Robolectric.buildActivity(Restablecer.class).setup().get();
        act.findViewById(R.id.Bt_Restablecer_contraseña).performClick();
        // The toast is checked right after the click, so this validation must run on the click
        // itself, without the network.
        assertEquals("LLene los datos correctamente", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void socioQueCoincideRecibeLaRespuestaDelServidor() throws Exception {
        ServidorLocal.iniciar();
        Restablecer act = Robolectric.buildActivity(Restablecer.class).setup().get();
        TextView cip = act.findViewById(R.id.Txt_Numero_cip_restablecer);
        TextView dni = act.findViewById(R.id.Txt_Dni);
        cip.setText("123456");
        dni.setText("41234567");
        act.findViewById(R.id.Bt_Restablecer_contraseña).performClick();

        // The snackbar's text view, found by the design library's id, exists only once the
        // snackbar is shown. Waiting for it is therefore waiting for the server's reply to be
        // handled.
        assertTrue(esperar(() -> act.findViewById(android.support.design.R.id.snackbar_text) != null));
        String texto = ((TextView) act.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
        assertEquals("Su contraseña fue enviada al correo ana.torres@correo.example", texto);
        // Both fields must be emptied after a successful reply.
        assertEquals("", cip.getText().toString());
        assertEquals("", dni.getText().toString());
    }
}
