/*
 * Signs an engineer in, first against the local SQLite "usuario" table and, when no local row
 * matches, against a remote login endpoint. A button click reads the account and password fields
 * and runs the local query. A match marks that row as the single active account and opens the main
 * menu. With no match, Verificar_Conexion fetches a test page, and only on success does
 * Consultar_Datos send the credentials as query parameters. That reply, a JSON array, goes to
 * Guardar_Datos, which inserts or updates the local row before opening the menu. Both background
 * tasks share Servidor_Web and Leer_Datos for the HTTP GET and the text read, while Back and the
 * up arrow both lead to the main menu.
 */
package cip.com.ciplambayeque;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class Login extends AppCompatActivity {
    String Host = "https://www.portal-ingenieros.example/";
    /**
     * Url already ends with "?", so callers append "cuenta=...&contra=..." to it directly without
     * adding a separator.
     */
    String Url = Host+ "/cipmovil/cip/login.php?";

    /**
     * Shared by both inner tasks to show the connection-error dialog when a request fails.
     */
    Dialogos dialogos = new Dialogos();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button iniciar = findViewById(R.id.Bt_Ingresar);
        iniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The fields are read at click time, so whatever is typed at that moment is what
                // gets checked locally.
                TextView cuenta = findViewById(R.id.Txt_Cuenta);
                TextView contra = findViewById(R.id.Txt_Contra);

                Buscar_Usuario(cuenta.getText().toString(), contra.getText().toString());

            }
        });

        Button restablecer = findViewById(R.id.Bt_Restablecer);
        restablecer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ir_Restablecer();
            }
        });



    }

    private void Ir_Restablecer() {

        Intent it = new Intent(this,Restablecer.class);
        startActivity(it);

    }

    private void Buscar_Usuario(String cuenta, String contra) {

        Metodos metodo = new Metodos();

        // sqlEscapeString wraps each value in single quotes and doubles any quote inside it, so an
        // input such as O'Neil becomes 'O''Neil' and cannot end the literal early; the password is
        // compared by plain text equality.
        String consulta = "Select * From usuario where Cip = "+DatabaseUtils.sqlEscapeString(cuenta)+" and Contraseña = "+DatabaseUtils.sqlEscapeString(contra);
        Cursor c = metodo.Realizar_Consulta(this,consulta);

        // moveToFirst is true only when at least one row matched; only the first row's first
        // column is used, and it is passed on as the account key.
        if(c.moveToFirst() == true)
        {
            Modificar(c.getString(0));
        }
        else
        {
            // No local account: check connectivity before querying the server
            new Verificar_Conexion().execute("https://www.google.com.pe/");
        }
        c.close();

    }

    /**
     * The two updates must run in this order: the first clears Activo on every row (an empty
     * condition means no WHERE clause in Metodos) and the second sets it on the given account, so
     * at most one row ends up active, which is the row Menu_Principal.Datos reads; reversed, no
     * row would stay active.
     */
    private void Modificar(String cip) {

        Metodos metodos = new Metodos();

        ContentValues valores = new ContentValues();
        valores.put("Activo","No");
        metodos.Modificar_Datos(this,"usuario",valores,"");

        ContentValues valor = new ContentValues();
        valor.put("Activo","Si");
        metodos.Modificar_Datos(this,"usuario",valor,"Cip="+DatabaseUtils.sqlEscapeString(cip));

        Iniciar_Menu();

    }

    /**
     * Finishing before starting the menu takes Login off the back stack, so Back from the menu
     * does not return here.
     */
    private void Iniciar_Menu() {

        Intent it = new Intent(this,Menu_Principal.class);
        finish();
        startActivity(it);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens a fresh main menu and finishes this screen; the event is still passed on to
        // the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent it = new Intent(this,Menu_Principal.class);
            finish();
            startActivity(it);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case android.R.id.home:

                Intent it = new Intent(this,Menu_Principal.class);
                finish();
                startActivity(it);

                return true;

                default:
                    return super.onOptionsItemSelected(item);
        }


    }

    /**
     * Runs the remote login request off the main thread and turns its reply into a local session.
     */
    public class Consultar_Datos extends AsyncTask<String,Integer,String>{

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            // The horizontal style shows 0 to 100; with setCancelable(false) the dialog ignores
            // Back and outside touches, leaving the Cancelar button as the only way out.
            progressDialog = new ProgressDialog(Login.this);
            progressDialog.setMessage("Consultando Información....");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);

            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // cancel(false) only sets the cancelled flag and does not interrupt a request
                    // already running; AsyncTask then delivers the result to onCancelled instead
                    // of onPostExecute.
                    Consultar_Datos.this.cancel(false);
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
        protected String doInBackground(String... strings) {

            String resultado = "";

            try {
                if(isCancelled() == false)
                {
                    for(int i = 0;i < strings.length; i++)
                    {
                        // Percent done is (i+1)*100/length, so with the single URL passed here the
                        // bar goes straight to 100; with two it would show 50 and then 100.
                        publishProgress((i +1)*100 / strings.length);
                        resultado = Servidor_Web(strings[0]);
                    }
                }

            } catch (IOException e) {
                // Any IOException becomes this sentinel text, and onPostExecute compares against
                // the same literal, so the two strings must stay identical.
                resultado = "Error de conexion al servidor";
            }
            return resultado;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(String s) {

            progressDialog.dismiss();
            cancel(false);
            if(s.equals("Error de conexion al servidor"))
            {
                dialogos.dialog_conexion(Login.this);
            }
            else
            {
                try {
                    // The reply must parse as a JSON array: an empty array means the server found
                    // no match, and text that is not an array, such as an error page, falls into
                    // the catch and is shown as a connection problem.
                    JSONArray array = new JSONArray(s);

                    if(array.length() == 0)
                    {
                        Toast.makeText(Login.this, "Usuario o Contraseña Incorrecta",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Guardar_Datos(array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialogos.dialog_conexion(Login.this);
                }

            }
        }
    }

    /**
     * Reads the array by position: index 0 is the account key, 1 the password, and 2 to 13 the
     * profile fields in the order they are stored. An array shorter than 14 makes getString throw;
     * the catch below only logs it, so nothing is inserted and the menu does not open. In the
     * insert branch, all rows have already been deactivated by then.
     */
    public void Guardar_Datos(JSONArray array)
    {
        Metodos metodos = new Metodos();

        try {

            String consulta = "Select * From usuario where Cip = "+DatabaseUtils.sqlEscapeString(array.getString(0));
            Cursor c = metodos.Realizar_Consulta(Login.this,consulta);

            // No local row for this account yet, so one is created with Activo "Si" right after
            // every other row has been set to "No".
            if(c.moveToFirst() == false)
            {



                ContentValues valores = new ContentValues();
                valores.put("Activo","No");
                metodos.Modificar_Datos(Login.this,"usuario",valores,"");

                ContentValues values = new ContentValues();
                values.put("Cip",array.getString(0));
                values.put("Contraseña",array.getString(1));
                values.put("Nombre",array.getString(2));
                values.put("Apellido",array.getString(3));
                values.put("Dni",array.getString(4));
                values.put("Direccion",array.getString(5));
                values.put("Fecha_Nac",array.getString(6));
                values.put("Email_1",array.getString(7));
                values.put("Email_2",array.getString(8));
                values.put("Celular",array.getString(9));
                values.put("Telefono",array.getString(10));
                values.put("Sexo",array.getString(11));
                values.put("Estado_Civil",array.getString(12));
                values.put("Habil",array.getString(13));
                values.put("Activo","Si");
                metodos.Agregar_Datos(Login.this,"usuario",values);

                Iniciar_Menu();

            }
            else
            {
                // The stored account takes the password that the server accepted
                ContentValues values = new ContentValues();
                values.put("Contraseña",array.getString(1));
                // The "?" is bound to the account key as a separate argument, so the value is not
                // spliced into the SQL; Modificar then makes this row the active one and opens the
                // menu.
                metodos.Modificar_Datos(Login.this,"usuario",values,"Cip = ?",array.getString(0));
                Modificar(array.getString(0));
            }
            c.close();

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Fetches the given URL only to see whether the network answers, ignoring the body. On success
     * it reads the fields again and starts Consultar_Datos, Uri.encode-ing each value so that, for
     * example, "a b&c" is sent as "a%20b%26c" and cannot break the query string.
     */
    public class Verificar_Conexion extends AsyncTask<String,Integer,String>{

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Login.this);
            progressDialog.setMessage("Verificando Conexión....");
            progressDialog.setCancelable(false);

            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Verificar_Conexion.this.cancel(false);
                }
            });

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String cadena = "";

            try
            {
                if(isCancelled() == false){
                    cadena = Servidor_Web(strings[0]);
                }
            } catch (IOException e) {
                cadena = "Error de conexion al servidor";
            }
            return cadena;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            cancel(false);

            if(s.equals("Error de conexion al servidor")){
                dialogos.dialog_conexion(Login.this);
            }
            else
            {
                TextView cuenta = findViewById(R.id.Txt_Cuenta);
                TextView contra = findViewById(R.id.Txt_Contra);

                new Consultar_Datos().execute(Url+"cuenta="+Uri.encode(cuenta.getText().toString())+"&contra="+Uri.encode(contra.getText().toString()));
            }
        }
    }

    /**
     * Blocking HTTP GET, called only from doInBackground because Android rejects network calls on
     * the main thread. It allows 15 s to connect and 10 s per read. HttpURLConnection's
     * getInputStream throws IOException for error statuses, which the callers turn into the error
     * sentinel. The response code is only logged, and the finally block closes the stream only if
     * one was obtained.
     */
    private String Servidor_Web(String address) throws IOException {

        // Only the part before the query is logged, as the query carries the credentials
        Log.i("URL",""+address.split("\\?")[0]);
        InputStream is = null;

        // Spaces become %20 so that raw addresses with spaces still form a valid URL; values
        // already passed through Uri.encode contain none.
        address = address.replace(" ","%20");
        try {

            URL url = new URL(address);

            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int respuesta = conn.getResponseCode();

            Log.d("Respuesta","La Respuesta es:"+respuesta);
            is = conn.getInputStream();

            return Leer_Datos(is,10000);

        }finally {
            if(is != null )
            {
                is.close();
            }

        }
    }

    /**
     * Reads until end of stream in chunks of up to longuitud chars, decoding the bytes as UTF-8
     * and appending only the chars actually read, so a body longer than one chunk comes back whole
     * and an empty body gives "".
     */
    private String Leer_Datos(InputStream is, int longuitud) throws IOException {

        BufferedReader lector = new BufferedReader(new InputStreamReader(is,"UTF-8"));

        char[] buffer = new char[longuitud];
        StringBuilder texto = new StringBuilder();
        int leidos;
        while ((leidos = lector.read(buffer)) != -1) {
            texto.append(buffer, 0, leidos);
        }
        return texto.toString();

    }

}
