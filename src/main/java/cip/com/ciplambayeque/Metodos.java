/*
 * Wraps the local SQLite database named by Nombre_Base, opened through Creacion_Sqlite at version
 * 1 on each call, for queries, inserts, updates and deletes, plus toast and spinner helpers. The
 * write methods open and close the database within the call. Realizar_Consulta leaves it open
 * because the returned cursor reads from it, and the caller closes the cursor.
 */
package cip.com.ciplambayeque;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

public class Metodos {

    private String Nombre_Base = "CipLambayequeMovil";
    boolean Coneccion;

    Dialogos dialogos = new Dialogos();


    /**
     * Runs the raw SQL with no bound arguments; if it throws, the error message is shown as a
     * toast and null is returned.
     */
    public Cursor Realizar_Consulta(Activity act,String query)
    {
        Cursor c=null;

        try{

            Creacion_Sqlite co = new Creacion_Sqlite(act,Nombre_Base,null,1);
            SQLiteDatabase db = co.getWritableDatabase();

            c = db.rawQuery(query,null);

        }catch (Exception ex)

        {
            mostrar_mensaje(ex.getMessage().toString(),act);
        }
        return c;
    }

    public void Agregar_Datos(Activity act,String tabla, ContentValues valores)
    {
        Creacion_Sqlite co = new Creacion_Sqlite(act, Nombre_Base,null,1);
        SQLiteDatabase db= co.getWritableDatabase();
        db.insert(tabla, null, valores);
        db.close();
    }

    /**
     * An empty condition updates every row; otherwise each "?" in the condition is bound in order
     * from argumentos, e.g. "Cip = ?" with one argument, while a condition with inline values
     * passes none.
     */
    public void Modificar_Datos(Activity act, String tabla, ContentValues valores, String condicion, String... argumentos)
    {
        Creacion_Sqlite co = new Creacion_Sqlite(act, Nombre_Base,null,1);
        SQLiteDatabase db= co.getWritableDatabase();
        if(condicion.equals("")){

            db.update(tabla, valores, null, null);

        }
        else {
            db.update(tabla, valores, condicion, argumentos);

        }
        db.close();
    }

    /**
     * condicion is used as a raw WHERE clause with no bound arguments.
     */
    public void Eliminar_Datos(Activity act, String tabla, String condicion)
    {
        Creacion_Sqlite co = new Creacion_Sqlite(act, Nombre_Base,null,1);
        SQLiteDatabase db= co.getWritableDatabase();
        if(condicion == ""){
            db.delete(tabla, "", null);
        }
        else{
            db.delete(tabla, condicion, null);
        }

        db.close();
    }

    public void mostrar_mensaje(String Mensaje,Activity acti)
    {
        Toast.makeText(acti, Mensaje, Toast.LENGTH_SHORT).show();
    }

    public void Llenar_Spinner(Activity act, Spinner sp, int array)
    {

        // Fills the spinner from a string-array resource id, using the platform's dropdown item
        // layout.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(act,array,android.R.layout.simple_spinner_dropdown_item);

        sp.setAdapter(adapter);

    }

    /**
     * Returns the text unchanged.
     */
    public String Codificar_Dato(String texto)
    {
        return texto;
    }
}
