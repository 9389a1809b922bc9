/*
 * Collects a certificate request from three text fields and a quantity spinner and sends it to a
 * web service as one GET query. The save button validates the fields. Verificar_Conexion then
 * probes a public site, and only when that works does Guardar read the active user's Cip from the
 * local database and start Guardar_Datos with the full URL. Both tasks call Servidor_Web off the
 * main thread and turn any IOException into one sentinel string that their onPostExecute compares
 * against. Sp_Cantidad and Cantidad are shared state set up by Cantidad(), which runs as a side
 * effect of Obtener_Fecha.
 */
package cip.com.ciplambayeque;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class solicitud extends AppCompatActivity {

    String Host = "https://www.servidor.example/";
    /**
     * Ends in "?", so Guardar appends its parameters directly, starting with "cip=".
     */
    String Url = Host+"/cipmovil/cip/insertar_certificado.php?";
    Dialogos dialogos = new Dialogos();

    /**
     * Text of the selected spinner item, written only by the listener set in Cantidad(). It stays
     * null until a selection event fires, and it is sent unencoded as the cant parameter.
     */
    String Cantidad;
    /**
     * Assigned only inside Cantidad(), so Reiniciar depends on Obtener_Fecha having run first.
     */
    Spinner Sp_Cantidad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitud);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Inicio();
    }

    private void Inicio(){
        TextView Txt_Fecha_Cer = findViewById(R.id.Txt_Fecha_Cer);
        // Obtener_Fecha also builds the quantity spinner, so this call must come before any reset
        // that touches Sp_Cantidad.
        Txt_Fecha_Cer.setText(Obtener_Fecha());

        Button Bt_Cancelar_Cer = findViewById(R.id.Bt_Cancelar_Cer);
        Bt_Cancelar_Cer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Reiniciar();
            }
        });

        Button Bt_Guardar_Cer = findViewById(R.id.Bt_Guardar_Cer);
        Bt_Guardar_Cer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Validar_Dato();
            }
        });
    }

    private void Reiniciar(){
        TextView Txt_Apellidos_Nombres_Cer = findViewById(R.id.Txt_Apellidos_Nombres_Cer);
        TextView Txt_Dni_Cer = findViewById(R.id.Txt_Dni_Cer);
        TextView Txt_Motivo = findViewById(R.id.Txt_Motivo);
        // Replaces the spinner's adapter and reselects the item whose text is "1".
        Comparar_Dato(Sp_Cantidad,R.array.Cantidad,"1");
        Txt_Apellidos_Nombres_Cer.setText("");
        Txt_Dni_Cer.setText("");
        Txt_Motivo.setText("");
    }

    private void Validar_Dato(){
        int Error = 0;
        EditText Ed_Apellidos_Nombres_Soli = findViewById(R.id.Txt_Apellidos_Nombres_Cer);
        EditText Ed_Dni_Soli= findViewById(R.id.Txt_Dni_Cer);
        EditText Ed_Motivo_Soli= findViewById(R.id.Txt_Motivo);

        // Only exactly empty text fails, so whitespace-only input passes, and the quantity is not
        // checked at all.
        if(Ed_Apellidos_Nombres_Soli.getText().toString().equals("") || Ed_Dni_Soli.getText().toString().equals("") || Ed_Motivo_Soli.getText().toString().equals("")){
            Error = 1;
            Mostrar_mensaje("LLene los datos correctamente");
        }

        if (Error == 0){
            // If this probe completes without an IOException, Verificar_Conexion.onPostExecute
            // calls Guardar. Otherwise the connection dialog is shown and nothing is saved.
            new Verificar_Conexion().execute("https://www.google.com.pe/");
        }
    }

    private void Guardar(){
        Metodos metodos = new Metodos();
        // Only the first matching row is used. With no active user, no request is sent and no
        // message appears.
        Cursor cursor = metodos.Realizar_Consulta(this, "Select Cip From usuario where Activo = 'Si'");
        EditText Ed_Apellidos_Nombres_Soli = findViewById(R.id.Txt_Apellidos_Nombres_Cer);
        EditText Ed_Dni_Soli= findViewById(R.id.Txt_Dni_Cer);
        EditText Ed_Motivo_Soli= findViewById(R.id.Txt_Motivo);
        if (cursor.moveToFirst()) {
            // Names, DNI and reason go through Uri.encode, while Cip, Cantidad and the date are
            // appended raw. Concatenation runs left to right, so Cantidad is read before
            // Obtener_Fecha rebuilds the spinner. The date's space is turned into %20 later in
            // Servidor_Web.
            new Guardar_Datos().execute(Url + "cip=" + cursor.getString(0)+"&dat="+Uri.encode(Ed_Apellidos_Nombres_Soli.getText().toString())+"&dni="
                    +Uri.encode(Ed_Dni_Soli.getText().toString())+"&cant="+Cantidad+"&mot="+Uri.encode(Ed_Motivo_Soli.getText().toString())+"&fecha="+Obtener_Fecha());
        }
        // Runs whether or not a row was found.
        cursor.close();
    }

    /**
     * Sends the save request with a horizontal progress dialog and turns the server's reply into a
     * success message or the connection dialog.
     */
    public class Guardar_Datos extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;

        protected void onPreExecute (){
            progressDialog = new ProgressDialog(solicitud.this);
            progressDialog.setMessage("Procesando Solicitud....");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel(false) does not stop a request already running, but AsyncTask then
                    // calls onCancelled instead of onPostExecute, so neither the reset nor any
                    // message follows.
                    cancel(false);
                }
            });
            progressDialog.show();
        }

        protected void onProgressUpdate(Integer... progress){
            super.onProgressUpdate(progress);
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(String... URL) {
            String resultado ="";
            try {
                if(!isCancelled()) {
                    for (int i = 0; i < URL.length; i++) {
                        // Integer percentage of URLs done. With the single URL Guardar passes,
                        // (0+1)*100/1 = 100, so the bar is full before the request starts; three
                        // URLs would give 33, 66 and 100.
                        publishProgress((i + 1) * 100 / URL.length);
                        resultado = Servidor_Web(URL[0]);
                    }
                }
            }catch (IOException e) {
                // This text must match the strings compared in onPostExecute exactly.
                resultado = "Error de conexion al servidor";
            }
            return resultado;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            cancel(false);
            if (result.equals("Error de conexion al servidor")){
                dialogos.dialog_conexion(solicitud.this);
            }else {
                try {
                    // The parsed array is not used; only whether parsing fails matters.
                    JSONArray jsonArray = new JSONArray(result);
                }catch (JSONException e){
                    // Reset and the success message run only when the reply is not a JSON array. A
                    // reply that parses as an array leaves the form filled and shows nothing.
                    Reiniciar();
                    Mostrar_mensaje("Datos Guardados Correctamente");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Probes connectivity before saving, with the same dialog and cancel handling as
     * Guardar_Datos, and hands off to Guardar on the main thread.
     */
    public class Verificar_Conexion extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(solicitud.this);
            progressDialog.setMessage("Verificando Conexión....");
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel(false);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... url) {
            String resultado = "";
            try {
                if (!isCancelled()){
                    resultado = Servidor_Web(url[0]);
                }
            } catch (IOException e) {
                resultado = "Error de conexion al servidor";
            }
            return resultado;
        }

        protected void onCancelled () {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            cancel(false);
            if (result.equals("Error de conexion al servidor")){
                dialogos.dialog_conexion(solicitud.this);
            }else{
                // Runs on the UI thread, including Guardar's database query.
                Guardar();
            }
        }
    }

    private String Servidor_Web(String URL)throws IOException {
        Log.i("URL",""+URL);

        InputStream inputStream = null;
        String Respuesta = "";
        // Only spaces are escaped, which is what makes the raw date parameter a valid URL.
        URL = URL.replace(" ","%20");

        try {
            URL url = new URL(URL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Values are in milliseconds: 15 s to connect and 10 s for each read.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            Log.d("Respuesta", "La Respuesta es:" + urlConnection.getResponseCode());
            // HttpURLConnection throws IOException here for status 400 and above, so server errors
            // also end up as the connection-error sentinel.
            inputStream = urlConnection.getInputStream();

            // 10000 is the read chunk size, not a limit; the whole body is read.
            Respuesta = Leer_Datos(inputStream, 10000);
        }finally {
            if (inputStream !=null){
                inputStream.close();
            }
        }
        return Respuesta;
    }

    private String Leer_Datos(InputStream inputStream,int len)throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        char[] buffer = new char[len];
        StringBuilder texto = new StringBuilder();
        int leidos;
        // read returns -1 at end of stream; each pass appends only the chars actually filled.
        while ((leidos = reader.read(buffer)) != -1) {
            texto.append(buffer, 0, leidos);
        }
        return texto.toString();
    }

    private void Mostrar_mensaje(String mensaje) {
        Toast.makeText(solicitud.this, mensaje, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds the spinner from an array resource and selects the entry whose text equals
     * Resultado, found through adapter.getPosition.
     */
    private void Comparar_Dato(Spinner Spinner, int Array, String Resultado){
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, Array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        Spinner.setAdapter(adapter);
        if(!Resultado.equals(null)){
            int Posicion =adapter.getPosition(Resultado);
            Spinner.setSelection(Posicion);
        }
    }

    private void Cantidad(){
        Sp_Cantidad = findViewById(R.id.Sp_Cantidad);
        Metodos metodos = new Metodos();
        metodos.Llenar_Spinner(this,Sp_Cantidad,R.array.Cantidad);
        // Keeps Cantidad in sync with the spinner; Guardar reads the field rather than the
        // spinner.
        Sp_Cantidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cantidad = parent.getItemAtPosition(position).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    private String Obtener_Fecha(){
        // Produces a 19-character timestamp with a space between the date and the time.
        SimpleDateFormat FormatoFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date Fecha = new Date();
        // Side effect: rebuilds the quantity spinner and its listener on every call, including the
        // one made inside Guardar.
        Cantidad();
        return FormatoFecha.format(Fecha);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The home arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
