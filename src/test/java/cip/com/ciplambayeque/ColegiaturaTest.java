/*
 * Checks the Colegiatura screen: its two texts, the three registration buttons and the second link
 * of its more-information dialog. Those four open Busqueda_colegiado with the page in the Url
 * extra. The dialog's video button starts a view intent for the tutorial instead.
 */
package cip.com.ciplambayeque;

import static cip.com.ciplambayeque.ServidorLocal.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColegiaturaTest {

    /**
     * The target screen is identified by class name, so the intent must carry an explicit
     * component.
     */
    private static void abreBusqueda(Intent it, String url) {
        assertEquals(Busqueda_colegiado.class.getName(), it.getComponent().getClassName());
        assertEquals(url, it.getStringExtra("Url"));
    }

    @Test
    public void textosBotonesYMasInformacion() throws Exception {
        ServidorLocal.iniciar();
        Colegiatura act = Robolectric.buildActivity(Colegiatura.class).setup().get();
        assertTrue(((TextView) act.findViewById(R.id.Texto_Col)).getText().toString().startsWith("Colegiatura"));
        assertTrue(((TextView) act.findViewById(R.id.Texto_Col_)).getText().toString().startsWith("Requisitos"));

        Object[][] botones = {
                {R.id.Bt_Reg_Ing_Nac, "http://cipvirtual.cip.org.pe/sicecolegiacionweb/altas/"},
                {R.id.Bt_Reg_Ing_Ext, "http://cipvirtual.cip.org.pe/sicecolegiacionweb/altasExtranjeros/"},
                {R.id.Bt_Reg_Ing_Col, "http://cipvirtual.cip.org.pe/sicecolegiacionweb/ayudaRegistroAlta/"},
        };
        for (Object[] b : botones) {
            // getNextStartedActivity consumes the intent, so each button is checked against the
            // one started by its own click.
            act.findViewById((Integer) b[0]).performClick();
            abreBusqueda(shadowOf(act).getNextStartedActivity(), (String) b[1]);
        }

        act.findViewById(R.id.Bt_Mas_Info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.Bt_Otra_Info_2).performClick();
        abreBusqueda(shadowOf(act).getNextStartedActivity(), "http://www2.cip.org.pe/index.php/consejos.html");

        info.findViewById(R.id.Bt_Video_Tutorial).performClick();
        // The video intent is only checked after a wait. peekNextStartedActivity leaves the intent
        // in place for the next line to consume.
        assertTrue(esperar(() -> shadowOf(act).peekNextStartedActivity() != null));
        Intent video = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=d91KR7spw1k&feature=youtu.be", video.getDataString());
    }
}
