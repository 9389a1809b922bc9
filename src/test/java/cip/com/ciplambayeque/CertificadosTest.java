/*
 * Tests certificate requests from start to finish: the solicitud form, which saves a request for
 * the member stored by MenuPrincipalTest.guardarSocio, and Ver_Certificados, which shows a
 * member's requests as a table under a header row, with a total line. The helpers read fields,
 * fill the form, check that it was reset, open the list and wait for its count line, and copy the
 * table into nested string lists. The tests cover saving, empty fields, no records, a long list,
 * an interrupted download and viewing without a connection.
 */
package cip.com.ciplambayeque;

import static cip.com.ciplambayeque.ServidorLocal.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CertificadosTest {

    private static String texto(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void llenar(solicitud act, String nombres, String dni, String motivo) {
        ((TextView) act.findViewById(R.id.Txt_Apellidos_Nombres_Cer)).setText(nombres);
        ((TextView) act.findViewById(R.id.Txt_Dni_Cer)).setText(dni);
        ((TextView) act.findViewById(R.id.Txt_Motivo)).setText(motivo);
    }

    /**
     * A reset form has all three text fields empty and the quantity spinner back on item "1".
     */
    private static void vacio(solicitud act) {
        assertEquals("", texto(act, R.id.Txt_Apellidos_Nombres_Cer) + texto(act, R.id.Txt_Dni_Cer) + texto(act, R.id.Txt_Motivo));
        assertEquals("1", ((Spinner) act.findViewById(R.id.Sp_Cantidad)).getSelectedItem());
    }

    /**
     * Waits until the count line has text, which the tests treat as the point where the table can
     * be read.
     */
    private static Ver_Certificados ver() throws Exception {
        Ver_Certificados act = Robolectric.buildActivity(Ver_Certificados.class).setup().get();
        assertTrue(esperar(() -> texto(act, R.id.Numero_De_Certificados).length() > 0));
        return act;
    }

    /**
     * When records exist, row 0 is the header. Each row becomes the texts of its cells, in order.
     */
    private static List<List<String>> tabla(Ver_Certificados act) {
        TableLayout tabla = act.findViewById(R.id.tabla);
        List<List<String>> filas = new ArrayList<>();
        for (int i = 0; i < tabla.getChildCount(); i++) {
            TableRow fila = (TableRow) tabla.getChildAt(i);
            List<String> celdas = new ArrayList<>();
            for (int j = 0; j < fila.getChildCount(); j++) {
                celdas.add(((TextView) fila.getChildAt(j)).getText().toString());
            }
            filas.add(celdas);
        }
        return filas;
    }

    @Test
    public void solicitudGuardadaApareceEnMisCertificados() throws Exception {
        ServidorLocal.iniciar();
        MenuPrincipalTest.guardarSocio("123456", "Si");
        solicitud act = Robolectric.buildActivity(solicitud.class).setup().get();
        assertTrue(texto(act, R.id.Txt_Fecha_Cer).startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())));
        llenar(act, "ANA MARIA TORRES VEGA", "41234567", "Obras de agua & desagüe");
        ((Spinner) act.findViewById(R.id.Sp_Cantidad)).setSelection(2);
        // Position 2 is the third quantity, read back as Cantidad "3". The test waits because the
        // selection reaches the activity only after it is delivered.
        assertTrue(esperar(() -> "3".equals(act.Cantidad)));

        act.findViewById(R.id.Bt_Guardar_Cer).performClick();

        assertTrue(esperar(() -> "Datos Guardados Correctamente".equals(ShadowToast.getTextOfLatestToast())));
        vacio(act);

        Ver_Certificados ver = ver();
        List<List<String>> filas = tabla(ver);
        assertEquals(Arrays.asList(ver.getResources().getStringArray(R.array.cabecera_tabla)), filas.get(0));
        assertEquals("Total Certificados Tramitados: " + (filas.size() - 1), texto(ver, R.id.Numero_De_Certificados));
        assertTrue(filas.size() - 1 >= 3);
        // Column 0 holds the save time, which changes on each run, so only columns 1 to 4 are
        // compared. The new request must be the first data row, ahead of the other stored record
        // in row 2. Its motive, with an ampersand and an accented letter, must come back
        // unchanged.
        assertEquals(Arrays.asList("ANA MARIA TORRES VEGA", "41234567", "3", "Obras de agua & desagüe"), filas.get(1).subList(1, 5));
        assertEquals(Arrays.asList("2026-11-20 16:40:00", "ANA MARIA TORRES VEGA", "41234567", "2", "Trámite municipal"), filas.get(2));
    }

    @Test
    public void campoVacioLoDiceYCancelarLimpia() {
        MenuPrincipalTest.guardarSocio("123456", "Si");
        solicitud act = Robolectric.buildActivity(solicitud.class).setup().get();
        // The empty DNI alone is enough to block saving with the warning toast.
        llenar(act, "ANA MARIA TORRES VEGA", "", "Concurso de obras");
        act.findViewById(R.id.Bt_Guardar_Cer).performClick();
        assertEquals("LLene los datos correctamente", ShadowToast.getTextOfLatestToast());

        llenar(act, "ANA MARIA TORRES VEGA", "41234567", "Concurso de obras");
        ((Spinner) act.findViewById(R.id.Sp_Cantidad)).setSelection(3);
        // Cancel must clear the text fields and reset the quantity chosen at position 3 back to
        // "1".
        act.findViewById(R.id.Bt_Cancelar_Cer).performClick();
        vacio(act);
    }

    @Test
    public void socioSinCertificados() throws Exception {
        ServidorLocal.iniciar();
        MenuPrincipalTest.guardarSocio("234567", "Si");
        Ver_Certificados act = ver();
        assertEquals("No se encontrarón Certificados Tramitados", texto(act, R.id.Numero_De_Certificados));
        // A member without records gets the message and no rows at all, not even the header.
        assertEquals(0, tabla(act).size());
    }

    @Test
    public void socioConMuchosCertificadosLosVeTodos() throws Exception {
        ServidorLocal.iniciar();
        for (int i = 0; i < 150; i++) {
            // Adds 150 requests for member 345678 with distinct month and day values. The month is
            // 1 + i / 28 and the day is 1 + i % 28, so i = 30 gives month 2, day 3, and the day
            // never passes 28.
            new URL(String.format("https://www.servidor.example/cipmovil/cip/insertar_certificado.php?cip=345678&fecha=2025-%02d-%02d"
                    + "&dat=ANA+MARIA+TORRES+VEGA&dni=41234567&cant=1&mot=Tramite+municipal", 1 + i / 28, 1 + i % 28)).openStream().close();
        }
        MenuPrincipalTest.guardarSocio("345678", "Si");
        Ver_Certificados act = ver();
        assertEquals("Total Certificados Tramitados: 150", texto(act, R.id.Numero_De_Certificados));
        // The 151 rows are the header plus all 150 records, so the list must not be cut down to a
        // page.
        assertEquals(151, tabla(act).size());
    }

    /**
     * Runs the oldest queued background task to completion on its own thread, then drains the main
     * looper so its results reach the screen. If nothing is queued, remove(0) throws.
     */
    private static void correr(List<Runnable> tareas) throws Exception {
        Thread hilo = new Thread(tareas.remove(0));
        hilo.start();
        hilo.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listaQueNoLlegoSeDescargaEnLaSiguienteVisita() throws Exception {
        ServidorLocal.detener();
        ServidorLocal.iniciar();
        MenuPrincipalTest.guardarSocio("123456", "Si");
        List<Runnable> tareas = new ArrayList<>();
        // Queues every background task instead of running it, so the test decides when each one
        // runs and can stop the server between them.
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        Robolectric.buildActivity(Ver_Certificados.class).setup();
        correr(tareas);
        correr(tareas);
        // The server goes down before the third task, which must end in the connection dialog.
        ServidorLocal.detener();
        correr(tareas);
        assertTrue(ServidorLocal.dialogoConexion());

        ServidorLocal.iniciar();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // With the executor override lifted and the server back, a new visit must fetch the list
        // that failed and show its total of 2.
        Ver_Certificados act = ver();
        assertEquals("Total Certificados Tramitados: 2", texto(act, R.id.Numero_De_Certificados));
    }

    @Test
    public void sinConexionMuestraLosGuardados() throws Exception {
        ServidorLocal.iniciar();
        MenuPrincipalTest.guardarSocio("123456", "Si");
        List<List<String>> enLinea = tabla(ver());
        ServidorLocal.detener();

        Ver_Certificados act = ver();
        // After the server stops, the same rows and total must come from what the first visit
        // stored.
        assertEquals(enLinea, tabla(act));
        assertEquals("Total Certificados Tramitados: " + (enLinea.size() - 1), texto(act, R.id.Numero_De_Certificados));
    }
}
