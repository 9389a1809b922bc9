/*
 * Tests the Login screen under Robolectric: offline sign-in with a stored account, online sign-in
 * that saves or updates the account, a wrong password, the no-connection dialog, and the reset and
 * back buttons. Each sign-in case types the account and password and clicks the button through
 * ingresar. It then reads the local usuario table through Metodos.Realizar_Consulta and checks
 * that Menu_Principal was started and Login is finishing. Online cases start or stop the local
 * HTTPS server process through ServidorLocal before the click. They then poll with esperar, which
 * keeps idling the main looper so the app's background replies get handled.
 */
package cip.com.ciplambayeque;

import static cip.com.ciplambayeque.ServidorLocal.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * setup() runs the activity through create, start and resume before the fields are filled. The
     * method returns right after the click, so callers that depend on a server reply must wait
     * with esperar themselves.
     */
    private static Login ingresar(String cuenta, String contra) {
        Login act = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) act.findViewById(R.id.Txt_Cuenta)).setText(cuenta);
        ((TextView) act.findViewById(R.id.Txt_Contra)).setText(contra);
        act.findViewById(R.id.Bt_Ingresar).performClick();
        return act;
    }

    private static String activo(Login act) {
        // Returns the Cip of the first row flagged Activo = 'Si', or null when the cursor is
        // empty, meaning no account is signed in.
        Cursor c = new Metodos().Realizar_Consulta(act, "Select Cip From usuario where Activo = 'Si'");
        return c.moveToFirst() ? c.getString(0) : null;
    }

    private static void abreElMenu(Login act) {
        // getNextStartedActivity removes the intent from the shadow's queue, so this check can run
        // only once for each start.
        Intent it = shadowOf(act).getNextStartedActivity();
        assertEquals(Menu_Principal.class.getName(), it.getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void cuentaGuardadaSeActivaSinConexion() throws Exception {
        // With the server down, the row seeded with Activo 'No' must be accepted from local
        // storage. The assertions follow the click with no esperar, so this path is expected to
        // finish during the click itself.
        ServidorLocal.detener();
        MenuPrincipalTest.guardarSocio("123456", "No");

        Login act = ingresar("123456", "clave");

        assertEquals("123456", activo(act));
        abreElMenu(act);
    }

    @Test
    public void cuentaNuevaDelServidorSeGuardaYSeActiva() throws Exception {
        ServidorLocal.iniciar();
        Login act = ingresar("234567", "clave234");

        assertTrue(esperar(() -> act.isFinishing()));
        assertEquals("234567", activo(act));
        Cursor c = new Metodos().Realizar_Consulta(act, "Select Nombre,Apellido,Email_1,Habil From usuario where Cip = '234567'");
        assertTrue(c.moveToFirst());
        // The four stored columns are joined with single spaces so that one comparison checks what
        // was saved from the server's reply for an account not held locally before.
        assertEquals("LUIS QUISPE ROJAS luis.quispe@correo.example NO HABIL",
                c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        abreElMenu(act);
    }

    @Test
    public void cuentaGuardadaConOtraContrasenaTomaLaDelServidor() throws Exception {
        ServidorLocal.iniciar();
        // The seeded row stores "clave", but the user types another password that the server
        // accepts. The test expects the stored password to be replaced by the typed one.
        MenuPrincipalTest.guardarSocio("123456", "No");
        Login act = ingresar("123456", "Ana&Vega#80");

        assertTrue(esperar(() -> act.isFinishing()));
        assertEquals("123456", activo(act));
        Cursor c = new Metodos().Realizar_Consulta(act, "Select Contraseña From usuario where Cip = '123456'");
        assertTrue(c.moveToFirst());
        assertEquals("Ana&Vega#80", c.getString(0));
        abreElMenu(act);
    }

    @Test
    public void contrasenaErradaLoDice() throws Exception {
        ServidorLocal.iniciar();
        Login act = ingresar("234567", "otra");

        assertTrue(esperar(() -> "Usuario o Contraseña Incorrecta".equals(ShadowToast.getTextOfLatestToast())));
        // After the error toast the screen must stay open and no row may be flagged active.
        assertFalse(act.isFinishing());
        assertEquals(null, activo(act));
    }

    @Test
    public void sinConexionMuestraElDialogo() throws Exception {
        ServidorLocal.detener();
        Login act = ingresar("234567", "clave234");

        // dialogoConexion is true only while the latest dialog is a showing AlertDialog.
        assertTrue(esperar(ServidorLocal::dialogoConexion));
        assertFalse(act.isFinishing());
    }

    @Test
    public void atrasYRestablecer() {
        Login act = Robolectric.buildActivity(Login.class).setup().get();
        act.findViewById(R.id.Bt_Restablecer).performClick();
        assertEquals(Restablecer.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // The home (up) item must start Menu_Principal and finish Login, and it needs no server.
        shadowOf(act).clickMenuItem(android.R.id.home);
        assertEquals(Menu_Principal.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
