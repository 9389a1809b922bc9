/*
 * Tests Eventos, the paged list screen for one content type chosen by the Cond extra: evento,
 * capacitacion, noticia or publicidadcontratada. Rows are read from the Datos list of the
 * Adaptador_Recycler, page buttons from the Numero_Paginas radio group, and downloaded pictures
 * from a per-type folder under external storage. The tests cover the permission request and paging
 * while online, reuse of stored rows without a connection, the page count taken from the cantidad
 * table, the text layout per type, removal of expired rows with their pictures, and opening
 * Detalle from a row. GraphicsMode NATIVE gives real pixel data, so decoded pictures can be
 * inspected.
 */
package cip.com.ciplambayeque;

import static cip.com.ciplambayeque.ServidorLocal.esperar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventosTest {

    /**
     * Both storage permissions, in the order the screen must request them.
     */
    private static final String[] PERMISOS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Grants the permissions beforehand, so the screen goes straight to loading instead of asking.
     */
    static Eventos abrir(String cond) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Eventos.class).putExtra("Cond", cond);
        return Robolectric.buildActivity(Eventos.class, it).setup().get();
    }

    static List<String> textos(Eventos act) {
        List<String> textos = new ArrayList<>();
        RecyclerView.Adapter adapter = ((RecyclerView) act.findViewById(R.id.Lista_Menu)).getAdapter();
        // Before any data arrives the list has no adapter, which counts as zero rows.
        for (Datos d : adapter == null ? new ArrayList<Datos>() : ((Adaptador_Recycler) adapter).Datos) {
            textos.add(d.getNombre());
        }
        return textos;
    }

    static boolean filas(Eventos act, int n) {
        return textos(act).size() == n;
    }

    private static RadioGroup paginas(Eventos act) {
        return act.findViewById(R.id.Numero_Paginas);
    }

    private static String numero(Eventos act) {
        return ((TextView) act.findViewById(R.id.Txt_Numero)).getText().toString();
    }

    private static File carpeta(String cond) {
        // Pictures of each type are kept in a dot-prefixed folder named after the type, under
        // Agenda Colegio.
        return new File(Environment.getExternalStorageDirectory(), "Agenda Colegio/." + cond);
    }

    @Test
    public void pidePermisosListaLaPrimeraPaginaConSusImagenesYLuegoLaSegunda() throws Exception {
        ServidorLocal.iniciar();
        Menu_Principal menu = Robolectric.buildActivity(Menu_Principal.class).setup().get();
        menu.findViewById(R.id.Bt_Eventos).performClick();
        Eventos act = Robolectric.buildActivity(Eventos.class, shadowOf(menu).getNextStartedActivity()).setup().get();

        // Opened from the menu without granted permissions, the screen must ask for both with
        // request code 100. Robolectric gives no answer on its own, so the test grants them and
        // calls onRequestPermissionsResult itself.
        ShadowActivity.PermissionsRequest pedido = shadowOf(act).getLastRequestedPermission();
        assertEquals(100, pedido.requestCode);
        assertArrayEquals(PERMISOS, pedido.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
        act.onRequestPermissionsResult(100, PERMISOS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The first page holds 5 rows. The total of 7, checked at the end, gives 2 page buttons.
        assertTrue(esperar(() -> filas(act, 5)));
        assertEquals("Numero de paginas:", numero(act));
        assertEquals(2, paginas(act).getChildCount());
        assertTrue(textos(act).get(0).startsWith("10-03-2027\n\nCongreso Regional de Ingeniería Civil"));
        for (int codigo = 1; codigo <= 5; codigo++) {
            // The picture of each shown row, codes 1 to 5, must be saved under its code with a
            // .jpg name.
            assertTrue("imagen " + codigo, new File(carpeta("evento"), codigo + ".jpg").isFile());
        }
        RecyclerView lista = act.findViewById(R.id.Lista_Menu);
        Bitmap imagen = ((BitmapDrawable) ((viewHolder) lista.findViewHolderForAdapterPosition(0)).Imagen.getDrawable()).getBitmap();
        assertEquals(160, imagen.getWidth());
        // A 160-pixel-wide bitmap whose pixel at (80, 60) is not opaque white shows that the
        // picture was decoded and drawn, not left blank.
        assertTrue(imagen.getPixel(80, 60) != 0xFFFFFFFF);

        paginas(act).getChildAt(1).performClick();

        assertTrue(esperar(() -> filas(act, 2)));
        assertTrue(textos(act).get(0).contains("Campeonato Deportivo Interfacultades"));
        assertTrue(new File(carpeta("evento"), "7.jpg").isFile());
        // The local evento table then holds both pages, 5 plus 2 rows, so a later page adds rows
        // instead of replacing them.
        assertEquals(7, new Metodos().Realizar_Consulta(act, "Select * From evento").getCount());
    }

    @Test
    public void sinConexionMuestraLoGuardadoYCambiaDePagina() throws Exception {
        ServidorLocal.iniciar();
        Eventos primera = abrir("evento");
        assertTrue(esperar(() -> filas(primera, 5)));
        paginas(primera).getChildAt(1).performClick();
        assertTrue(esperar(() -> filas(primera, 2)));
        // The server stops only after both pages were loaded, so everything is stored first.
        ServidorLocal.detener();

        Eventos act = abrir("evento");
        assertTrue(esperar(() -> filas(act, 5)));
        assertEquals(2, paginas(act).getChildCount());
        assertTrue(textos(act).get(0).contains("Congreso Regional"));
        // Without the server, page changes must be served from the stored rows.
        paginas(act).getChildAt(1).performClick();
        assertTrue(esperar(() -> filas(act, 2)));
        assertTrue(textos(act).get(1).contains("Juramentación"));
        paginas(act).getChildAt(0).performClick();
        assertTrue(esperar(() -> filas(act, 5)));

        // noticia was never downloaded, so without the server it shows the connection dialog and
        // no page buttons.
        Eventos vacia = abrir("noticia");
        assertTrue(esperar(ServidorLocal::dialogoConexion));
        assertEquals(0, paginas(vacia).getChildCount());
    }

    @Test
    public void paginasSegunElTotal() throws Exception {
        ServidorLocal.detener();
        // Writes the stored total straight into the CipLambayequeMovil database through
        // Creacion_Sqlite, with the server down, so the screen can only use that value.
        SQLiteDatabase db = new Creacion_Sqlite(RuntimeEnvironment.getApplication(), "CipLambayequeMovil", null, 1).getWritableDatabase();
        // Each pair is a stored total and the expected page count, with pages of 5 rounded up. 12
        // gives 3, 10 gives exactly 2, and 0 gives none, with the no-data message.
        int[][] casos = {{0, 0}, {3, 1}, {5, 1}, {10, 2}, {12, 3}};
        for (int[] caso : casos) {
            // Deleting first keeps a single cantidad row for evento in each case.
            db.delete("cantidad", null, null);
            ContentValues v = new ContentValues();
            v.put("Tipo", "evento");
            v.put("Cantidad", String.valueOf(caso[0]));
            db.insert("cantidad", null, v);

            Eventos act = abrir("evento");
            assertTrue(esperar(() -> numero(act).length() > 0));
            assertEquals("total " + caso[0], caso[1], paginas(act).getChildCount());
            assertEquals(caso[0] == 0 ? "No hay datos para mostrar" : "Numero de paginas:", numero(act));
        }
    }

    @Test
    public void textoDeDetalleSegunElTipo() throws Exception {
        ServidorLocal.iniciar();
        Eventos evento = abrir("evento");
        assertTrue(esperar(() -> filas(evento, 5)));
        // An event joins date, title, INFORMES, HORARIO and COSTO with blank lines between them.
        // The third event ends at HORARIO, with no COSTO line.
        assertEquals("10-03-2027\n\nCongreso Regional de Ingeniería Civil\n\nINFORMES: Secretaría del Consejo\n\n"
                + "HORARIO: 9:00 a 18:00\n\nCOSTO : S/.150.00", textos(evento).get(0));
        assertEquals("06-05-2027\n\nConferencia: Gestión de riesgos en obras\n\nINFORMES: Capítulo de Ingeniería Civil\n\n"
                + "HORARIO: 19:00 a 21:00", textos(evento).get(2));

        Eventos curso = abrir("capacitacion");
        assertTrue(esperar(() -> filas(curso, 3)));
        // Courses show FECHA INICIO where events show INFORMES. The second course has no FECHA
        // INICIO line.
        assertEquals("20-02-2027\n\nCurso de Diseño Sismorresistente\n\nFECHA INICIO: 01-02-2027\n\n"
                + "HORARIO: Sábados 9:00 a 13:00\n\nCOSTO : S/.300.00", textos(curso).get(0));
        assertEquals("15-03-2027\n\nTaller de Software BIM\n\nHORARIO: Por confirmar\n\nCOSTO : S/.250.00", textos(curso).get(1));

        Eventos noticia = abrir("noticia");
        assertTrue(esperar(() -> filas(noticia, 3)));
        // News rows carry only date, title and body.
        assertEquals("14-12-2026\n\nConvenio con la universidad regional\n\n"
                + "Los colegiados hábiles tienen descuento en diplomados.", textos(noticia).get(0));
        assertTrue(textos(noticia).get(2).startsWith("25-11-2026"));

        Eventos aviso = abrir("publicidadcontratada");
        assertTrue(esperar(() -> filas(aviso, 2)));
        // Paid notices put the description before INFORMES and show no HORARIO or COSTO.
        assertEquals("31-12-2027\n\nLaboratorio de Suelos Norte\n\nEnsayos de suelos y concreto con descuento para colegiados."
                + "\n\nINFORMES: 074555666", textos(aviso).get(0));
    }

    @Test
    public void quitaLasFilasVencidasYSusImagenes() throws Exception {
        ServidorLocal.detener();
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar hoy = Calendar.getInstance();
        Calendar ayer = (Calendar) hoy.clone();
        ayer.add(Calendar.DAY_OF_MONTH, -1);
        Calendar hace2Meses = (Calendar) hoy.clone();
        hace2Meses.add(Calendar.MONTH, -2);
        Calendar hace4Meses = (Calendar) hoy.clone();
        hace4Meses.add(Calendar.MONTH, -4);
        // Events are dated yesterday and today, news four and two months back. Each row gets an
        // empty picture file named after its code, and the stored total is 2 for each type.
        Object[][] filas = {
                {"evento", "1", ayer}, {"evento", "2", hoy},
                {"noticia", "1", hace4Meses}, {"noticia", "2", hace2Meses},
        };
        SQLiteDatabase db = new Creacion_Sqlite(RuntimeEnvironment.getApplication(), "CipLambayequeMovil", null, 1).getWritableDatabase();
        for (Object[] f : filas) {
            ContentValues v = new ContentValues();
            v.put("Codigo", (String) f[1]);
            v.put("Texto", "texto " + f[1]);
            v.put("Imagen", (String) f[1]);
            v.put("Fecha", formato.format(((Calendar) f[2]).getTime()));
            db.insert((String) f[0], null, v);
            carpeta((String) f[0]).mkdirs();
            assertTrue(new File(carpeta((String) f[0]), f[1] + ".jpg").createNewFile());
        }
        for (String cond : new String[]{"evento", "noticia"}) {
            ContentValues v = new ContentValues();
            v.put("Tipo", cond);
            v.put("Cantidad", "2");
            db.insert("cantidad", null, v);

            Eventos act = abrir(cond);
            // Only the row with code 2 remains. An event expires once its date has passed, but not
            // on the day itself. News expires at an age somewhere between two and four months. The
            // expired picture is deleted and the stored total drops to 1.
            assertTrue(esperar(() -> filas(act, 1)));
            assertEquals("texto 2", textos(act).get(0));
            assertFalse(new File(carpeta(cond), "1.jpg").exists());
            assertTrue(new File(carpeta(cond), "2.jpg").exists());
            Cursor c = new Metodos().Realizar_Consulta(act, "Select Cantidad From cantidad where Tipo = '" + cond + "'");
            assertTrue(c.moveToFirst());
            assertEquals("1", c.getString(0));
        }
    }

    @Test
    public void tocarUnaFilaAbreSuDetalle() throws Exception {
        ServidorLocal.iniciar();
        Eventos act = abrir("evento");
        assertTrue(esperar(() -> filas(act, 5)));
        RecyclerView lista = act.findViewById(R.id.Lista_Menu);
        viewHolder fila = (viewHolder) lista.findViewHolderForAdapterPosition(0);

        // The text and the picture of a row must start the same detail intent, compared through
        // the string form of the extras.
        fila.Texto.performClick();
        Intent porTexto = shadowOf(act).getNextStartedActivity();
        fila.Imagen.performClick();
        Intent porImagen = shadowOf(act).getNextStartedActivity();
        assertEquals(porTexto.getExtras().toString(), porImagen.getExtras().toString());

        Detalle detalle = Robolectric.buildActivity(Detalle.class, porTexto).setup().get();
        assertEquals(textos(act).get(0), ((TextView) detalle.findViewById(R.id.Txt_Detalle)).getText().toString());
        Bitmap imagen = ((BitmapDrawable) ((ImageView) detalle.findViewById(R.id.Imagen_Detalle)).getDrawable()).getBitmap();
        // Detalle decodes with a 600 by 600 target. A 160-pixel-wide picture can't be halved while
        // staying that large, so it keeps its full width.
        assertEquals(160, imagen.getWidth());
        // The Imagen extra points at the row's saved file, 1.jpg, in the evento folder.
        assertEquals(new File(carpeta("evento"), "1.jpg").getPath(), ((Uri) porTexto.getParcelableExtra("Imagen")).getPath());
    }
}
