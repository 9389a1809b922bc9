/*
 * Checks that the search button of the main menu leads to Busqueda_colegiado, whose WebView then
 * loads the consultation page while its Liner_Web container is visible.
 */
package cip.com.ciplambayeque;

import static cip.com.ciplambayeque.ServidorLocal.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusquedaColegiadoTest {

    @Test
    public void cargaLaDireccionDadaTrasLaPrueba() throws Exception {
        ServidorLocal.iniciar();
        Menu_Principal menu = Robolectric.buildActivity(Menu_Principal.class).setup().get();
        menu.findViewById(R.id.Bt_Busqueda).performClick();
        Intent it = shadowOf(menu).getNextStartedActivity();

        Busqueda_colegiado act = Robolectric.buildActivity(Busqueda_colegiado.class, it).setup().get();
        WebView web = act.findViewById(R.id.Web_Detalle);

        // The load is recorded only some time after setup, so the test waits until a URL has been
        // loaded before comparing. The menu's intent is passed on unchanged, so the screen gets
        // exactly what the menu sends.
        assertTrue(esperar(() -> shadowOf(web).getLastLoadedUrl() != null));
        assertEquals("http://consulta-registro.example/sicecolegiacionweb/externo/consultaCol/", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, act.findViewById(R.id.Liner_Web).getVisibility());
    }
}
