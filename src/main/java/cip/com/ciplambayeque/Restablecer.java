package cip.com.ciplambayeque;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

/**
 * Screen to reset a member's password. Order of steps: check the fields, probe the network, then
 * send CIP and DNI to restaurar_contrasena.php and show the server's reply.
 */
public class Restablecer extends AppCompatActivity {
    String []usu = new String[4];
    Dialogos dialogos = new Dialogos();
    Metodos metodos = new Metodos();
    String Host = "https://www.colegiados-norte.example/";
    String Url ="";
    public Restablecer() {// definicion de URL
        // Url ends in "?", so the query is added straight after it as "cip=...&dni=...".
        this.Url = Host+"/cipmovil/cip/restaurar_contrasena.php?";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restablecer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// boton de flecha hacia atras
        Button boton = findViewById(R.id.Bt_Restablecer_contraseña);
        boton.setOnClickListener(new View.OnClickListener() {// clic del boton para restablecer
            @Override
            public void onClick(View v) {
                Inicio();
            }
        });
    }

    private String Servidor_Web(String Url) throws IOException { // inicia la coneccion al servidor

        Log.i("URL", ""+Url);
        // Only spaces are escaped here, so any other reserved character must already be encoded by
        // the caller.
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
            // The status is only logged. For error statuses HttpURLConnection throws an
            // IOException from getInputStream, and callers turn it into the connection-error text.
            Log.d("Respuesta", "La Respuesta es:" + conexion.getResponseCode());
            stream = conexion.getInputStream();// obtencion de todos los datos provenientes del servidor
            // The reply is read whole, 10000 chars at a time.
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
        // Reads, decoded as UTF-8, until the end of the stream, and keeps only what was read.
        StringBuilder texto = new StringBuilder();
        int leidos;
        while ((leidos = lector.read(buffer)) != -1) {
            texto.append(buffer, 0, leidos);
        }
        return texto.toString();
    }

    private void Inicio(){

        TextView Cip = findViewById(R.id.Txt_Numero_cip_restablecer);
        TextView Dni = findViewById(R.id.Txt_Dni);
        // The toast shows when either field is empty. Only with both filled does the request go
        // ahead.
        if (Cip.getText().toString().equals("") || Dni.getText().toString().equals("")){
            Toast.makeText(Restablecer.this,"LLene los datos correctamente",Toast.LENGTH_LONG).show();
        }else{
            // This public page is fetched only to test reachability. Its content is discarded, and
            // only an IOException changes the flow.
            new Verificar_Conexion().execute("https://www.google.com.pe/");// Inicio de coneccion
        }
    }
    // verifica la conexion al servidor
    public class Verificar_Conexion extends AsyncTask<String,Integer,String>{
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {//interfaz que permite informar al usuario mientras se inicia la coneccion
            super.onPreExecute();
            progressDialog = new ProgressDialog(Restablecer.this);
            progressDialog.setMessage("Verificando Conexión....");
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int i) {
                    // cancel(false) lets a running request finish. AsyncTask then calls
                    // onCancelled instead of onPostExecute.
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
                // This exact text marks a failed request. onPostExecute compares against it with
                // equals, so both strings must stay identical.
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
            if (Datos.equals("Error de conexion al servidor")){
                dialogos.dialog_conexion(Restablecer.this);
            }else{
                // The fields are read again after the probe, so edits made while the dialog was
                // showing are what gets sent. Uri.encode escapes them for the query.
                TextView CIP = findViewById(R.id.Txt_Numero_cip_restablecer);
                TextView Dni = findViewById(R.id.Txt_Dni);
                // envia el cip y el dni del colegiado para restablecer la contraseña
                new Consultar_Datos().execute(Url+"cip="+Uri.encode(CIP.getText().toString())+"&dni="+Uri.encode(Dni.getText().toString()));
            }
        }
    }
    //Envia la solicitud de restablecimiento de contraseña al servidor
    public class Consultar_Datos extends AsyncTask<String,Integer,String>{
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {//interfaz que permite informar al usuario mientras se inicia la coneccion
            progressDialog = new ProgressDialog(Restablecer.this);
            progressDialog.setMessage("Restableciendo Contraseña....");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int i) {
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
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected String doInBackground(String... value) {
            String datos = "";
            try {
                if (!isCancelled()){
                    for (int i = 0;i<value.length;i++){
                        // With the single URL passed in, progress jumps straight to (1*100)/1 =
                        // 100.
                        publishProgress((((i+1)*100)/value.length));// muestra el avance ene el progress
                        datos = Servidor_Web(value[0]);// ejecucion del metodo coneccion a servidor
                    }
                }

            } catch (IOException e) {
                datos = "Error de conexion al servidor";
            }
            return  datos;
        }

        @Override
        protected void onPostExecute(String datos) {
            progressDialog.dismiss();
            cancel(false);
            if (datos.equals("Error de conexion al servidor")){
                dialogos.dialog_conexion(Restablecer.this);
            }else {
                // The server's reply text is shown as-is. setDuration(10000) overrides
                // LENGTH_LONG. The fields are cleared only on this non-error path.
                Snackbar.make(findViewById(android.R.id.content), datos, Snackbar.LENGTH_LONG).setDuration(10000)
                        .setAction("Action",null).show();
                TextView txtCip = findViewById(R.id.Txt_Numero_cip_restablecer);
                TextView txtDni = findViewById(R.id.Txt_Dni);
                txtCip.setText("");
                txtDni.setText("");

            }
        }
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
}
