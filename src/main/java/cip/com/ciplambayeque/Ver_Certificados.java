package cip.com.ciplambayeque;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the certificates of the logged-in member. Offline, it shows stored rows if a stored count
 * exists. Online, it fetches the server count and downloads the list only when that count differs
 * from the stored one or none is stored.
 */
public class Ver_Certificados extends AppCompatActivity {

    Dialogos dialogos = new Dialogos(); //Llamada de la clase dialogos
    String Cip="";
    String Host = "https://www.colegiados-norte.example/";
    String Url_Cantidad="";
    String Url_Noticia="";
    Metodos metodos = new Metodos();

    public Ver_Certificados() {
        // definicion de dos URL
        this.Url_Cantidad = Host+"/cipmovil/cip/cantidad.php?";
        this.Url_Noticia = Host+"/cipmovil/cip/evento.php?";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver__certificados);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// boton de flecha hacia atras
        //Realiza la consulta del cip para saber quios usuarios tienen la sesión iniciada
        Cursor cursor = metodos.Realizar_Consulta(this,"select Cip From usuario where Activo = 'Si'");
        if (cursor.moveToFirst()){
            Cip = cursor.getString(0).toString();
            new Verificar_Conexion().execute("https://www.google.com.pe/");//Verifica la conexion con el servidor
        }
    }

    /**
     * Offline path. Shows stored rows if any exist, otherwise tries the network again through
     * Verificar_Conexion_evento.
     */
    private void Datos_Guardados(){
        Metodos metodos = new Metodos();
        try{
            //Realiza la consulta si existen Certificados
            Cursor cursor = metodos.Realizar_Consulta(this,"Select * From certificado Order by Fecha desc");
            if (cursor.moveToFirst()){
                Mostrar();//Mostrar datos de la base de datos local
            }else{
                new Verificar_Conexion_evento().execute("https://www.google.com.pe/");
            }
        }catch (Exception e){
            Toast.makeText(Ver_Certificados.this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
    // guardar datos para luego mostrarlos en la tabla
    public void Guardar_Datos(final JSONArray jsonArray, final int num){
        Metodos m = new Metodos();
        try {
            // Single quotes are doubled to keep the values valid inside SQL string literals.
            Cursor cursor = m.Realizar_Consulta(this,"Select * From certificado " +
                    "Where Cip = '"+Cip.replace("'","''")+"'" +
                    " and Fecha = '"+jsonArray.getString(num).replace("'","''")+"'");
            // A row is skipped when one with the same Cip and Fecha already exists, so two
            // certificates sharing a Fecha store only once.
            if (!cursor.moveToFirst()){
                ContentValues values = new ContentValues();
                values.put("Cip",Cip);
                values.put("Fecha",jsonArray.getString(num));
                values.put("Nombre",jsonArray.getString(num+1));
                values.put("Dni",jsonArray.getString(num+2));
                values.put("Cantidad",jsonArray.getString(num+3));
                values.put("Motivo",jsonArray.getString(num+4));
                m.Agregar_Datos(this,"certificado",values);
            }
            cursor.close();
        }catch (Exception e){

        }

    }
    // After a failed or cancelled list download the stored count matches no count from the server,
    // so the next visit online downloads the list again.
    private void Cantidad_Pendiente(){
        ContentValues values = new ContentValues();
        values.put("cantidad","");
        metodos.Modificar_Datos(this,"cantidad",values,"tipo='certificado'");
    }
    private void Mostrar() {
        Cursor cursor = metodos.Realizar_Consulta(this,"Select * From certificado " +
                "Where Cip = '"+Cip.replace("'","''")+"'" + " Order By Fecha desc");
        if (cursor.moveToFirst()){
            mostrar_Datos_2(cursor);// llamada d emetodo para rellenar la tabla con los certificados obtenidos
        }else {
            TextView txt = findViewById(R.id.Numero_De_Certificados);
            txt.setText("No se encontrarón Certificados Tramitados");
        }
    }
    /**
     * The cursor must already be on its first row, because do-while reads before moving. Columns 1
     * to 5 are shown and column 0 is left out.
     */
    public void mostrar_Datos_2(Cursor cursor){
        TableLayout tablaFormacion = findViewById(R.id.tabla);
        Tabla tb = new Tabla(this, tablaFormacion);
        // Each call appends a new header and rows to the same layout.
        tb.agregarCabecera(R.array.cabecera_tabla);
        ArrayList<String> elementos = null;
        do {
            elementos = new ArrayList<String>();
            elementos.add(cursor.getString(1));
            elementos.add(cursor.getString(2));
            elementos.add(cursor.getString(3));
            elementos.add(cursor.getString(4));
            elementos.add(cursor.getString(5));
            tb.agregarFilaTabla(elementos);
        }while(cursor.moveToNext());
        TextView cantidad = findViewById(R.id.Numero_De_Certificados);
        // getCount is the query's total row count, whatever the cursor position is after the loop.
        cantidad.setText("Total Certificados Tramitados: "+String.valueOf(cursor.getCount()));

    }
    /**
     * Same request logic as Restablecer: only spaces are escaped, and error statuses surface as an
     * IOException.
     */
    private String Servidor_Web(String Url) throws IOException { // inicia la coneccion al servidor

        Log.i("URL", ""+Url);
        Url = Url.replace(" ","%20");// reemplazo de caracteres que provocan errores en la url por los valores correctos
        InputStream stream = null;
        try {
            URL url = new URL(Url);// definicion y obtencion de url del servidor
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();// creacion de una nueva coneccion y su apertura
            conexion.setReadTimeout(10000 /* milisegundos */);
            conexion.setConnectTimeout(15000 /* milisegundos */);
            conexion.setRequestMethod("GET");// definicion del metodo de coneccion
            conexion.setDoInput(true);
            conexion.connect();// inicio de la coneccion
            Log.d("Respuesta", "La Respuesta es:" + conexion.getResponseCode());
            stream = conexion.getInputStream();// obtencion de todos los datos provenientes del servidor
            return Leer_Datos(stream, 10000);// leer los daos devueltos

        } finally {
            if(stream != null){
                stream.close();
            }

        }
    }
    // Lee el flujo de entrada
    private String Leer_Datos(InputStream stream, int len) throws IOException {
        BufferedReader lector = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        char[] buffer = new char[len];
        StringBuilder texto = new StringBuilder();
        int leidos;
        while ((leidos = lector.read(buffer)) != -1) {
            texto.append(buffer, 0, leidos);
        }
        return texto.toString();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // verifica la conexion al servidor
    public class Verificar_Conexion extends AsyncTask<String,Integer,String> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {//interfaz que permite informar al usuario mientras se inicia la coneccion
            super.onPreExecute();
            progressDialog = new ProgressDialog(Ver_Certificados.this);
            progressDialog.setMessage("Verificando Conexión....");
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int i) {
                    Verificar_Conexion.this.cancel(false);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            String Datos ="";
            try {
                if(!isCancelled()){
                    Datos = Servidor_Web(sUrl[0]);// Inicio de metodo de conexion al servidor
                }

            } catch (IOException e) {
                Datos = "Error de conexion al servidor";
            }
            return  Datos;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(String Datos) {
            progressDialog.dismiss();
            cancel(false);
            if (Datos.equals("Error de conexion al servidor")){ // si no se pudo obtener conexion con el servidor
                Metodos metodos = new Metodos();//metodos especiales para la base de datos local y el servidor
                //Realiza la consulta de la cantidad de certificados de la base de datos local
                Cursor cursor = metodos.Realizar_Consulta(Ver_Certificados.this,"Select cantidad " +
                        "From cantidad Where Tipo = 'certificado'");
                // A stored count means the list was synced online at least once.
                if (cursor.moveToFirst()){// si al menos existe un registro en la tabla
                    Datos_Guardados();//Metodo para verificar y mostrar datos guardados en la base de datos local
                }else{// si no existe un registro en la tabla se obtiene los mensajes de error y se illustra
                    dialogos.dialog_conexion(Ver_Certificados.this);
                }
            }else{// si se consigue establecer conexion
                //Llamada de Clase para consultar la cantidad de certificados en el servidor
                //Se obtiene la cantidad de certificados y se compara con la base de datos local
                new Consultar_Cantidad_Eventos().execute(Url_Cantidad+"nom_tabla=certificado&cip="+Ver_Certificados.this.Cip);
            }
        }
    }
    //Obtiene la cantidad de cetifiicados desde el servidor
    public class Consultar_Cantidad_Eventos extends AsyncTask<String,Void,String> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Ver_Certificados.this);
            progressDialog.setMessage("Consultando Cantidad...");
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int i) {
                    Consultar_Cantidad_Eventos.this.cancel(false);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... value) {
            String datos="";
            try {
                if (!isCancelled()){
                    datos = Servidor_Web(value[0]);// ejecucion del metodo coneccion a servidor
                }
            } catch (IOException e) {
                datos = "Error de conexion al servidor";
            }
            return datos;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(String datos) {
            progressDialog.dismiss();
            cancel(false);
            if (datos.equals("Error de conexion al servidor")){
                dialogos.dialog_conexion(Ver_Certificados.this);
            }else{
                try {
                    JSONArray jArray = new JSONArray(datos);//creacioon de un objeto JSONArray  para obtener los valores de datos del servidor
                    // The first element holds the server's certificate count as text.
                    int cantidad_1 = Integer.parseInt(jArray.getString(0));//obtiene la cantidad y lo convierte en enter
                    Metodos metodos = new Metodos();
                    Cursor cursor = metodos.Realizar_Consulta(Ver_Certificados.this,"Select cantidad From cantidad Where Tipo = 'certificado'");
                    if (cursor.moveToFirst()){
                        ContentValues values = new ContentValues();
                        values.put("tipo","certificado");
                        values.put("cantidad",jArray.getString(0));
                        metodos.Modificar_Datos(Ver_Certificados.this,"cantidad",values,"tipo='certificado'");
                        // Counts are compared as text. Equal counts mean the local table is taken
                        // as current and no list is downloaded.
                        if (cursor.getString(0).equals(jArray.getString(0))){
                            Mostrar();// muestra informacion de la base de datos local
                        }else{
                            // consulta la informacion de los eventos
                            new Consultar_Eventos().execute(Url_Noticia+"nom_tabla=certificado&indice=0&cip="+Ver_Certificados.this.Cip);
                        }
                    }else{
                        ContentValues values = new ContentValues();
                        values.put("tipo","certificado");
                        // This path stores the count as an int, while the update path above stores
                        // it as text.
                        values.put("cantidad",cantidad_1);
                        metodos.Agregar_Datos(Ver_Certificados.this,"cantidad",values);
                        new Consultar_Eventos().execute(Url_Noticia+"nom_tabla=certificado&indice=0&cip="+Ver_Certificados.this.Cip);
                        // consulta la informacion de los eventos

                    }
                } catch (JSONException e) {
                    dialogos.dialog_conexion(Ver_Certificados.this);
                }

            }
        }
    }
    /**
     * Reached from Datos_Guardados when no rows are stored. It downloads the list directly,
     * without comparing counts.
     */
    public class Verificar_Conexion_evento extends AsyncTask<String,Integer,String> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Ver_Certificados.this);
            progressDialog.setMessage("Consultando Información....");
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int i) {
                    Verificar_Conexion_evento.this.cancel(false);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            String Datos ="";
            try {
                if(!isCancelled()){
                    Datos = Servidor_Web(sUrl[0]);// Inicio de metodo de conexion al servidor
                }

            } catch (IOException e) {
                Datos = "Error de conexion al servidor";
            }
            return  Datos;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(String Datos) {
            progressDialog.dismiss();
            cancel(false);
            if (Datos.equals("Error de conexion al servidor")){// si no se consigue realizar la conexion al servidor
                dialogos.dialog_conexion(Ver_Certificados.this);
            }else{
                // realiza la coneccion al servidor para obtener los datos de los eventos
                new Consultar_Eventos().execute(Ver_Certificados.this.Url_Noticia+"nom_tabla=certificado&indice=0&cip="+Ver_Certificados.this.Cip);
            }
        }
    }
    public class Consultar_Eventos extends AsyncTask<String,Integer,String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Ver_Certificados.this);
            progressDialog.setMessage("Guardando Información....");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int i) {
                    Consultar_Eventos.this.cancel(false);
                }
            });
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(String... value) {
            String datos="";
            try {
                if (!isCancelled()){
                    for (int i = 0; i<value.length; i++){
                        // With the single URL passed in, progress goes straight to 100.
                        publishProgress((((i+1)*100)/value.length));
                        datos = Servidor_Web(value[0]);
                    }
                }
            } catch (IOException e) {
                datos = "Error de conexion al servidor";
            }
            return datos;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Cantidad_Pendiente();
        }

        @Override
        protected void onPostExecute(String datos) {
            progressDialog.dismiss();
            cancel(false);
            if (datos.equals("Error de conexion al servidor")){
                Cantidad_Pendiente();
                dialogos.dialog_conexion(Ver_Certificados.this);
            }else{
                try {
                    JSONArray jArray = new JSONArray(datos);
                    int num=0;
                    // realiza la consulta de la cantidad para conocer el numero de elementos en un campo
                    Cursor cursor = metodos.Realizar_Consulta(Ver_Certificados.this,"Select cantidad From cantidad Where Tipo = 'certificado'");
                    if (cursor.moveToFirst()){
                        int c = 5; // esto define la cantidad de colunmas
                        // The loop runs for the stored count, not jArray.length(). With a count of
                        // 3, num takes the values 0, 5 and 10. If the array is shorter,
                        // Guardar_Datos skips the missing records.
                        for (int i = 0; i<cursor.getInt(0);i++){
                            Guardar_Datos(jArray,num);
                            num=num+c;
                        }
                        // Reached only when a stored count exists. Without one, nothing is saved
                        // or shown.
                        Mostrar();// muestra los datos de la base de datos local
                    }

                } catch (JSONException e) {
                    Cantidad_Pendiente();
                    dialogos.dialog_conexion(Ver_Certificados.this);
                }

            }


        }
    }
}
