/*
 * Tests Menu_Principal against whatever member row sits in the app's SQLite database. The text
 * area and drawer items change with whether a row is flagged active, and signing out clears that
 * flag. Each test seeds one row with guardarSocio before building the activity, because the screen
 * reads the database while it is being set up. It then clicks buttons or fires drawer items and
 * checks each started intent's target class and string extra through comprobar. Datos_Personales
 * is built from the very intent the drawer produced. LoginTest also calls guardarSocio to seed a
 * stored account.
 */
package cip.com.ciplambayeque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalTest {

    /**
     * Opens the app's own database through Creacion_Sqlite by name and version 1, writes one
     * usuario row and closes it. SQLiteDatabase.insert reports a failure by returning -1 instead
     * of throwing. A clash with an existing row would therefore only show up later, as a failed
     * assertion.
     */
    static void guardarSocio(String cip, String activo) {
        SQLiteDatabase db = new Creacion_Sqlite(RuntimeEnvironment.getApplication(), "CipLambayequeMovil", null, 1).getWritableDatabase();
        ContentValues v = new ContentValues();
        // campos and valores are paired by index, so both arrays must keep the same length and
        // order. For example, index 13 puts "HABIL" into Habil.
        String[] campos = {"Cip", "Contraseña", "Nombre", "Apellido", "Dni", "Direccion", "Fecha_Nac", "Email_1",
                "Email_2", "Celular", "Telefono", "Sexo", "Estado_Civil", "Habil"};
        String[] valores = {cip, "clave", "ANA", "TORRES", "41234567", "AV. BOLOGNESI 120", "1980-04-12",
                "ana@correo.example", "", "979111222", "074222333", "F", "SOLTERA", "HABIL"};
        for (int i = 0; i < campos.length; i++) {
            v.put(campos[i], valores[i]);
        }
        v.put("Activo", activo);
        db.insert("usuario", null, v);
        db.close();
    }

    /**
     * The menu is fetched fresh on each call, so visibility changes made after sign-out are seen.
     */
    private static Menu drawer(Menu_Principal act) {
        return ((NavigationView) act.findViewById(R.id.nav_view)).getMenu();
    }

    private static String datos(Menu_Principal act) {
        return ((TextView) act.findViewById(R.id.Txt_Datos)).getText().toString();
    }

    @Test
    public void sinSocioActivoSoloOfreceLogin() {
        guardarSocio("123456", "No");
        Menu_Principal act = Robolectric.buildActivity(Menu_Principal.class).setup().get();

        // With no active row the text area stays empty, and Login is the only visible item among
        // those checked.
        assertEquals("", datos(act));
        assertTrue(drawer(act).findItem(R.id.Login).isVisible());
        for (int id : new int[]{R.id.Datos_Personales, R.id.Cerrar_Sesion, R.id.Solicitar_certificado, R.id.Ver_certificado}) {
            assertFalse(drawer(act).findItem(id).isVisible());
        }
    }

    @Test
    public void conSocioActivoMuestraSusDatosYCerrarSesionLosQuita() {
        guardarSocio("123456", "Si");
        Menu_Principal act = Robolectric.buildActivity(Menu_Principal.class).setup().get();

        // The expected text is "ING. CIP : " followed by the stored first name, a space, the
        // surname and a newline, then "ESTADO: " followed by Habil and a newline.
        assertEquals("ING. CIP : ANA TORRES\nESTADO: HABIL\n", datos(act));
        assertFalse(drawer(act).findItem(R.id.Login).isVisible());
        for (int id : new int[]{R.id.Datos_Personales, R.id.Cerrar_Sesion, R.id.Solicitar_certificado, R.id.Ver_certificado}) {
            assertTrue(drawer(act).findItem(id).isVisible());
        }

        // Firing the item runs the activity's drawer handler as a tap would. The cursor below must
        // then be empty, meaning no row is still flagged 'Si'.
        drawer(act).performIdentifierAction(R.id.Cerrar_Sesion, 0);

        assertEquals("", datos(act));
        assertTrue(drawer(act).findItem(R.id.Login).isVisible());
        assertFalse(drawer(act).findItem(R.id.Cerrar_Sesion).isVisible());
        Cursor c = new Metodos().Realizar_Consulta(act, "Select Cip From usuario where Activo = 'Si'");
        assertFalse(c.moveToFirst());
    }

    @Test
    public void botonesYCajonAbrenSusPantallas() {
        guardarSocio("123456", "Si");
        Menu_Principal act = Robolectric.buildActivity(Menu_Principal.class).setup().get();

        // Each row holds the view id, the expected activity, the extra's key and its expected
        // value. A null key means only the target class is checked.
        Object[][] botones = {
                {R.id.Bt_Eventos, Eventos.class, "Cond", "evento"},
                {R.id.Bt_Noticia, Eventos.class, "Cond", "noticia"},
                {R.id.Bt_Capacitacion, Eventos.class, "Cond", "capacitacion"},
                {R.id.Bt_Publicidad, Eventos.class, "Cond", "publicidadcontratada"},
                {R.id.Bt_ISS, datos_iss.class, "Tipo", "ISS"},
                {R.id.Bt_Cambio, datos_iss.class, "Tipo", "Cambio_sede"},
                {R.id.Bt_Colegiatura, Colegiatura.class, null, null},
                {R.id.Bt_Busqueda, Busqueda_colegiado.class, "Url", "http://consulta-registro.example/sicecolegiacionweb/externo/consultaCol/"},
        };
        // Each click queues one intent, and comprobar gets it at once, so a missing start fails on
        // the intent for that row and not a later one.
        for (Object[] b : botones) {
            act.findViewById((Integer) b[0]).performClick();
            comprobar(shadowOf(act).getNextStartedActivity(), (Class<?>) b[1], (String) b[2], (String) b[3]);
        }

        Object[][] items = {
                {R.id.Eventos, Eventos.class, "Cond", "evento"},
                {R.id.Noticias, Eventos.class, "Cond", "noticia"},
                {R.id.Talleres, Eventos.class, "Cond", "capacitacion"},
                {R.id.Publicidad, Eventos.class, "Cond", "publicidadcontratada"},
                {R.id.Datos_Personales, Datos_Personales.class, null, null},
                {R.id.Ver_certificado, Ver_Certificados.class, null, null},
                {R.id.Solicitar_certificado, solicitud.class, null, null},
                {R.id.Login, Login.class, null, null},
        };
        for (Object[] item : items) {
            // The flag argument 0 asks for no special menu behaviour. Only the item's action is
            // exercised.
            drawer(act).performIdentifierAction((Integer) item[0], 0);
            comprobar(shadowOf(act).getNextStartedActivity(), (Class<?>) item[1], (String) item[2], (String) item[3]);
        }
    }

    /**
     * If no activity was started, it is null and the call on it throws NullPointerException
     * instead of giving an assertion message.
     */
    private static void comprobar(Intent it, Class<?> pantalla, String extra, String valor) {
        assertEquals(pantalla.getName(), it.getComponent().getClassName());
        if (extra != null) {
            assertEquals(valor, it.getStringExtra(extra));
        }
    }

    @Test
    public void datosPersonalesMuestraAlSocioActivo() {
        guardarSocio("123456", "Si");
        Menu_Principal menu = Robolectric.buildActivity(Menu_Principal.class).setup().get();
        drawer(menu).performIdentifierAction(R.id.Datos_Personales, 0);
        Intent it = shadowOf(menu).getNextStartedActivity();

        // Passing the drawer's intent means Datos_Personales receives exactly the extras
        // Menu_Principal set, if any.
        Datos_Personales act = Robolectric.buildActivity(Datos_Personales.class, it).setup().get();

        String texto = ((TextView) act.findViewById(R.id.Txt_Datos_Personales)).getText().toString();
        // The full text is the failure message, so a mismatch shows what was actually displayed.
        assertTrue(texto, texto.contains("CIP: 123456"));
        assertTrue(texto, texto.contains("NOMBRES: ANA"));
        assertTrue(texto, texto.contains("APELLIDOS: TORRES"));
        assertTrue(texto, texto.contains("DNI: 41234567"));
        assertTrue(texto, texto.contains("ESTADO: HABIL"));
    }
}
