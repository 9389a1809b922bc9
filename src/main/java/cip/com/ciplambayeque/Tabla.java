/*
 * Builds a table on screen from text values: each call adds one TableRow of TextView cells to the
 * given TableLayout and also records the row in a list and a counter. Rows appear in call order,
 * so the header is on top only if agregarCabecera is called first. In Ver_Certificados it gets one
 * header, then one five-value row per certificate.
 */
package cip.com.ciplambayeque;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class Tabla {
    private Activity actividad;
    private TableLayout tabla;
    private Resources rs;
    private ArrayList<TableRow> filas;
    /**
     * Set only by agregarCabecera. agregarFilaTabla makes one cell per element and does not check
     * this count.
     */
    private int COLUMNAS;
    private int FILAS;


    public Tabla(Activity actividad, TableLayout tabla) {
        this.actividad = actividad;
        this.tabla = tabla;
        rs = actividad.getResources();
        COLUMNAS = 0;
        FILAS = 0;
        filas = new ArrayList<TableRow>();
    }
    @SuppressWarnings("deprecation")
    public void agregarCabecera(int recursocabecera) {
        TableRow.LayoutParams layoutCelda;
        TableRow fila = new TableRow(actividad);
        TableRow.LayoutParams layoutFila = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        fila.setLayoutParams(layoutFila);
        String[] arregloCabecera = rs.getStringArray(recursocabecera);
        // Each header call replaces this count instead of adding to it.
        COLUMNAS = arregloCabecera.length;
        for(int i=0; i<arregloCabecera.length;i++){
            TextView celda = new TextView(actividad);
            layoutCelda = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
            celda.setText(arregloCabecera[i]);
            celda.setGravity(Gravity.CENTER_HORIZONTAL);
            // This two-argument setTextAppearance is the deprecated form, hence the
            // SuppressWarnings on the method.
            celda.setTextAppearance(actividad, R.style.estilo_cabecera);
            celda.setBackgroundResource(R.drawable.tabla_celda_cabecera);
            celda.setLayoutParams(layoutCelda);
            fila.addView(celda);
        }
        tabla.addView(fila);
        filas.add(fila);
        // FILAS counts header and data rows together, so a header plus three rows gives 4.
        FILAS++;
    }
    // agrega una fila con todos los elementos de la lista

    @SuppressWarnings("deprecation")
    public void agregarFilaTabla(ArrayList<String> elementos) {
        TableRow fila;
        TableRow.LayoutParams layoutCelda;
        TableRow.LayoutParams layoutFila = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
        TextView celda;
        fila = new TableRow(actividad);
        fila.setLayoutParams(layoutFila);
        for(int i=0;i<elementos.size();i++){
            celda = new TextView(actividad);
            // String.valueOf turns a null element into the text "null", so a null cursor column
            // shows as that word, not as an empty cell.
            celda.setText(String.valueOf(elementos.get(i)));
            celda.setGravity(Gravity.CENTER_HORIZONTAL);
            celda.setTextAppearance(actividad, R.style.estilo_celda);
            celda.setBackgroundResource(R.drawable.tabla_celda);
            layoutCelda = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
            celda.setLayoutParams(layoutCelda);
            fila.addView(celda);
        }
        tabla.addView(fila);
        filas.add(fila);
        FILAS++;
    }
}
