/*
 * Presents registration information read from two raw text resources, plus buttons that open
 * related pages. Three screen buttons, and one option in the info dialog, pass a fixed page
 * through Web to Busqueda_colegiado. The other dialog options store a target in the shared Url
 * field and call Conectar, whose Verificar_Conexion task probes connectivity and, on success,
 * passes Url to Ver_Video_Tutorial to open it outside the app. Url must therefore be assigned
 * before Conectar runs, since it is read only when the probe completes. A failed probe shows the
 * connection dialog from Dialogos instead.
 */
package cip.com.ciplambayeque;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Colegiatura extends AppCompatActivity {

     /**
      * Shared between the dialog's button listeners and Verificar_Conexion.onPostExecute. It holds
      * the last target chosen and is null until a dialog option sets it.
      */
     String Url;
     /**
      * Holds the info dialog from the latest Mostrar_Dialog call; each call replaces it.
      */
     AlertDialog dialogo;
     Dialogos dialogos = new Dialogos();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colegiatura);
        //Mostrar Flecha hacia atras
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Iniciar();

    }

    /**
     * Fills both texts first, then scrolls to the top so the screen opens at the start of the
     * loaded text. The four buttons are wired afterwards.
     */
    private void Iniciar(){
        Mostrar_Texto();
        ScrollView Subir = findViewById(R.id.Datos_Colegiatura);
        Subir.smoothScrollTo(0, 0);

        final Button Bt_Reg_Ing_Nac=findViewById(R.id.Bt_Reg_Ing_Nac);
        Bt_Reg_Ing_Nac.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // These pages skip this screen's probe and go straight to Busqueda_colegiado,
                // which runs its own.
                Web("http://cipvirtual.cip.org.pe/sicecolegiacionweb/altas/");
            }
        });

        final Button Bt_Reg_Ing_Ext=findViewById(R.id.Bt_Reg_Ing_Ext);
        Bt_Reg_Ing_Ext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Web("http://cipvirtual.cip.org.pe/sicecolegiacionweb/altasExtranjeros/");
            }
        });

        final Button Bt_Reg_Ing_Col=findViewById(R.id.Bt_Reg_Ing_Col);
        Bt_Reg_Ing_Col.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Web("http://cipvirtual.cip.org.pe/sicecolegiacionweb/ayudaRegistroAlta/");

            }
        });

        final Button Bt_Mas_Info=findViewById(R.id.Bt_Mas_Info);
        Bt_Mas_Info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Mostrar_Dialog();
            }
        });

    }

    /**
     * Builds the info dialog around one inflated layout, attaches a listener to each of its six
     * buttons, and then shows it.
     */
    private void Mostrar_Dialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        // The buttons found below come from this instance. setView(dialog) near the end installs
        // it, replacing the view set in the builder chain, so the listeners sit on the buttons the
        // user sees.
        View dialog = inflater.inflate(R.layout.info_colegiatura,null);
        builder.setView(inflater.inflate(R.layout.info_colegiatura,null))
                .setTitle("Cip Lambayeque Movil")
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(true);


        Button Bt_Video = dialog.findViewById(R.id.Bt_Video_Tutorial);
        Bt_Video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Url is assigned before Conectar because the task reads the field only when it
                // completes.
                Url ="https://www.youtube.com/watch?v=d91KR7spw1k&feature=youtu.be";
                Conectar();
            }
        });

        Button Bt_Manual_Colegiacion = dialog.findViewById(R.id.Bt_Manual_Col);
        Bt_Manual_Colegiacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Url = "http://www2.cip.org.pe/images/banners/sice2015/Colegiacion_Rol_PreColegiado_17112015_v2.pdf";
                Conectar();
            }
        });

        Button Bt_Info1 = dialog.findViewById(R.id.Bt_Otra_Info_1);
        Bt_Info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Url= "http://www2.cip.org.pe/Cvista/publicaciones/documentos/DE_COLEGIACION_2011.pdf";
                Conectar();
            }
        });

        Button Bt_Info2 = dialog.findViewById(R.id.Bt_Otra_Info_2);
        Bt_Info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the options around it, this page opens inside the app instead of through
                // ACTION_VIEW.
                Web("http://www2.cip.org.pe/index.php/consejos.html");
            }
        });

        Button Bt_Info3 = dialog.findViewById(R.id.Bt_Otra_Info_3);
        Bt_Info3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Url = "http://www2.cip.org.pe/images/banners/sice2015/procesoColegiacionVirtualWeb.jpg";
                Conectar();
            }
        });

        Button Bt_Programa = dialog.findViewById(R.id.Bt_Pro_Col);
        Bt_Programa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Url = "http://www2.cip.org.pe/images/banners/sice2015/F_11_01PROGRAMACION_ANUAL_CEREMONIA_DE_COLEGIACION_V02_2017.pdf";
                Conectar();
            }
        });

        builder.setView(dialog);
        dialogo = builder.create();
        dialogo.show();

    }

    /**
     * Always probes the same fixed address, whatever Url holds; the target itself is never fetched
     * here.
     */
    private void Conectar(){
        new Verificar_Conexion().execute("https://www.google.com.pe/");

    }

    /**
     * Hands the URL to the system with ACTION_VIEW, so a video page, PDF or image opens in
     * whichever app handles it. If no app does, startActivity throws ActivityNotFoundException.
     */
    private void Ver_Video_Tutorial(String myurl){
        Uri Url_Video= Uri.parse(myurl);
        Intent intent = new Intent(Intent.ACTION_VIEW,Url_Video);
        startActivity(intent);

    }

    /**
     * Follows the same probe flow as in Busqueda_colegiado. The Cancelar button calls
     * cancel(false), which does not stop a running request but keeps onPostExecute from opening
     * anything.
     */
    public class Verificar_Conexion extends AsyncTask<String,Void,String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Colegiatura.this);
            progressDialog.setMessage("Verificando Conexión....");
            progressDialog.setCancelable(false);
            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel(false);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... url) {
            String Mensaje = "";

            try {

                if (!isCancelled()) {
                    Mensaje = Servidor_Web(url[0]);
                }

            } catch (IOException e) {
                // onPostExecute tests for this exact text; any other result, including an empty
                // string, is treated as success.
                Mensaje = "Error de conexion al servidor";
            }

            return Mensaje;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String Resultado) {

            progressDialog.dismiss();
            cancel(false);

            if(Resultado.equals("Error de conexion al servidor")){
                dialogos.dialog_conexion(Colegiatura.this);
            }else{
                // Opens whatever Url holds at the moment the probe finishes.
                Ver_Video_Tutorial(Url);
            }

        }
    }

    /**
     * Matches the helper in Busqueda_colegiado. Spaces become %20, the GET uses a 15 s connect
     * timeout and a 10 s read timeout, the stream is closed in finally, and an HTTP error status
     * surfaces as an IOException from getInputStream.
     */
    private String Servidor_Web(String myurl) throws IOException {
        InputStream is = null;
        int len = 1000;

        Log.i("URL",""+myurl);
        myurl = myurl.replace(" ","%20");

        try {
            URL url = new URL(myurl);
            HttpURLConnection CN = (HttpURLConnection) url.openConnection();
            CN.setReadTimeout(10000);
            CN.setConnectTimeout(15000);
            CN.setRequestMethod("GET");
            CN.setDoInput(true);
            CN.connect();

            // The code is only logged; success means the body could be opened and read.
            int response = CN.getResponseCode();
            Log.d("Respuesta", "La Respuesta es:" + response);
            is = CN.getInputStream();

            // Convertir InputStream en String
            return Leer_Datos(is, len);

        } finally {
            if (is != null) {
                is.close();
            }
        }

    }

    private String Leer_Datos(InputStream stream, int len) throws IOException{
        Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        char[] buffer = new char[len];
        reader.read(buffer);
        return new String(buffer);
    }

    /**
     * Passes the page as the "Url" extra, which Busqueda_colegiado reads in onCreate.
     */
    private void Web(String myurl){
        Intent intent = new Intent(this,Busqueda_colegiado.class);
        intent.putExtra("Url",myurl);
        startActivity(intent);
    }

    /**
     * Reads each raw text resource line by line and rejoins the lines with "\n", so the shown text
     * ends with a newline even if the file does not. Any exception leaves that TextView with its
     * layout text, and the second block still runs.
     */
    private void Mostrar_Texto(){
        TextView txt_1 = findViewById(R.id.Texto_Col);
        try{
            InputStreamReader Res_T = new InputStreamReader(getResources().openRawResource(R.raw.datos_colegiatura_1));
            BufferedReader reader = new BufferedReader(Res_T);
            StringBuilder data = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null){
                data.append(line);
                data.append("\n");
            }
            reader.close();
            Res_T.close();
            txt_1.setText(data.toString());
        }catch(Exception ex){

        }

        TextView txt_2 = findViewById(R.id.Texto_Col_);
        try{
            InputStreamReader Res_T = new InputStreamReader(getResources().openRawResource(R.raw.datos_colegiatura_2));
            BufferedReader reader = new BufferedReader(Res_T);
            StringBuilder data = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null){
                data.append(line);
                data.append("\n");
            }
            reader.close();
            Res_T.close();
            txt_2.setText(data.toString());
        }catch(Exception ex){

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity before the event is passed on, so it closes the screen the
        // same way the up arrow does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }


}
