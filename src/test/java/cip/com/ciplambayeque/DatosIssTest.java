/*
 * Checks that datos_iss picks its title and body text from the Tipo extra, with ISS and
 * Cambio_sede as the two cases.
 */
package cip.com.ciplambayeque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatosIssTest {

    /**
     * The extra is put on an explicit intent before the activity is built, so it is present when
     * setup runs onCreate.
     */
    private static datos_iss abrir(String tipo) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), datos_iss.class).putExtra("Tipo", tipo);
        return Robolectric.buildActivity(datos_iss.class, it).setup().get();
    }

    @Test
    public void cadaTipoMuestraSuTituloYSuTexto() {
        datos_iss iss = abrir("ISS");
        assertEquals("ISS", ((TextView) iss.findViewById(R.id.Txt_IIS)).getText().toString());
        assertTrue(((TextView) iss.findViewById(R.id.Texto_IIS)).getText().toString().startsWith("Instituto de Servicios Sociales"));

        // The key Cambio_sede differs from the title it produces, Cambio De Sede, so the two are
        // matched separately.
        datos_iss sede = abrir("Cambio_sede");
        assertEquals("Cambio De Sede", ((TextView) sede.findViewById(R.id.Txt_IIS)).getText().toString());
        assertTrue(((TextView) sede.findViewById(R.id.Texto_IIS)).getText().toString().startsWith("Cambio de Sede"));
    }
}
