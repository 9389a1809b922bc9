/*
 * Main screen, built from a navigation drawer and a grid of buttons that open other screens, with
 * an extra telling each target what to show. Datos reads the row with Activo "Si" from the local
 * "usuario" table. If one exists, it shows that person's name and status and the signed-in drawer
 * items; otherwise only the Login item. Signing out clears Activo on every row and reruns Datos.
 * The two social-page drawer items set indice and run Verificar_Conexion, whose onPostExecute
 * opens the matching external page only after a successful fetch.
 */
package cip.com.ciplambayeque;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Menu_Principal extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Written by onNavigationItemSelected just before Verificar_Conexion starts and read in its
     * onPostExecute: 1 and 2 pick the page to open, and any other value opens nothing; if two
     * checks overlap, the last selection wins.
     */
    int indice;
    NavigationView navigationView ;
    Dialogos dialogos = new Dialogos();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu__principal);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.getHeaderView(0);

        navigationView.setNavigationItemSelectedListener(this);

        Button eventos = findViewById(R.id.Bt_Eventos);
        eventos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The "Cond" values sent to Eventos here are the same ones the drawer items send,
                // so both places must use matching strings.
                Ir_Evento("evento");
            }
        });

        Button noticias = findViewById(R.id.Bt_Noticia);
        noticias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ir_Evento("noticia");
            }
        });

        Button talleres = findViewById(R.id.Bt_Capacitacion);
        talleres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ir_Evento("capacitacion");
            }
        });

        Button publicidad = findViewById(R.id.Bt_Publicidad);
        publicidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ir_Evento("publicidadcontratada");
            }
        });

        Button iss = findViewById(R.id.Bt_ISS);
        iss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Tipo" tells datos_iss which data set to show; "ISS" and "Cambio_sede" are the
                // two values used here.
                Ir_Datos("ISS");
            }
        });

        Button cambio = findViewById(R.id.Bt_Cambio);
        cambio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ir_Datos("Cambio_sede");
            }
        });

        Button colegiatura = findViewById(R.id.Bt_Colegiatura);
        colegiatura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ir_Colegitura();
            }
        });

        Button buscar_colegiado = findViewById(R.id.Bt_Busqueda);
        buscar_colegiado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Busqueda_colegiado receives the page address as the "Url" extra rather than a
                // fixed URL of its own.
                Web("http://consulta-registro.example/sicecolegiacionweb/externo/consultaCol/");
            }
        });


        // Must run after navigationView is assigned, since Datos changes its menu items.
        Datos();
    }

    private void Web(String url) {

        Intent it = new Intent(this,Busqueda_colegiado.class);
        it.putExtra("Url",url);
        startActivity(it);

    }

    public void Datos()
    {
        TextView datos = findViewById(R.id.Txt_Datos);
        Metodos metodos = new Metodos();

        // Only the first active row is read; Login and Modificar keep at most one row active.
        // Columns 0, 1 and 2 are Nombre, Apellido and Habil, in the order of this SELECT.
        Cursor c = metodos.Realizar_Consulta(this,"Select Nombre,Apellido,Habil From usuario where Activo = 'Si'");

        if(c.moveToFirst() == true)
        {
            // Signed in, so Login is hidden and the account items are shown; the else branch does
            // the exact opposite.
            navigationView.getMenu().findItem(R.id.Login).setVisible(false);
            navigationView.getMenu().findItem(R.id.Datos_Personales).setVisible(true);
            navigationView.getMenu().findItem(R.id.Cerrar_Sesion).setVisible(true);
            navigationView.getMenu().findItem(R.id.Solicitar_certificado).setVisible(true);
            navigationView.getMenu().findItem(R.id.Ver_certificado).setVisible(true);

            datos.setText("ING. CIP : "+c.getString(0)+" "+c.getString(1)+"\nESTADO: "+c.getString(2)+"\n");
        }
        else
        {
            navigationView.getMenu().findItem(R.id.Login).setVisible(true);
            navigationView.getMenu().findItem(R.id.Datos_Personales).setVisible(false);
            navigationView.getMenu().findItem(R.id.Cerrar_Sesion).setVisible(false);
            navigationView.getMenu().findItem(R.id.Solicitar_certificado).setVisible(false);
            navigationView.getMenu().findItem(R.id.Ver_certificado).setVisible(false);
        }
        c.close();

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu__principal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    private void Ir_Evento(String condicion) {

        Intent it = new Intent(this,Eventos.class);
        it.putExtra("Cond",condicion);
        startActivity(it);

    }

    private void Ir_Datos(String Tipo) {

        Intent it = new Intent(this,datos_iss.class);
        it.putExtra("Tipo",Tipo);
        startActivity(it);
    }

    private void Ir_Colegitura(){

        Intent it = new Intent(this,Colegiatura.class);
        startActivity(it);

    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();



        // Every branch falls through to the drawer close below, and returning true shows the
        // tapped item as selected.
        if (id == R.id.Eventos) {

            Ir_Evento("evento");
        }
        else if (id == R.id.Noticias) {

            Ir_Evento("noticia");

        } else if (id == R.id.Talleres) {

            Ir_Evento("capacitacion");

        } else if (id == R.id.Login) {

            // This screen finishes before Login opens because Login returns by starting a new main
            // menu rather than going back.
            Intent it = new Intent(this,Login.class);
            finish();
            startActivity(it);

        } else if (id == R.id.Publicidad) {

            Ir_Evento("publicidadcontratada");

        } else if (id == R.id.Cerrar_Sesion) {
            // Signs out locally; no server call is made.
            Modificar();
        }
        else if (id == R.id.Datos_Personales) {

            Intent it = new Intent(this, Datos_Personales.class);
            startActivity(it);

        }else if(id == R.id.Ver_certificado)
        {
            Intent it = new Intent(this, Ver_Certificados.class);
            startActivity(it);
        }
        else if(id == R.id.Facebook)
        {
            // indice is set before execute because onPostExecute reads it once the connectivity
            // check ends.
            indice =1;
            new Verificar_Conexion().execute("https://www.google.com.pe/");

        }
        else if(id == R.id.youtube)
        {
            indice = 2;
            new Verificar_Conexion().execute("https://www.google.com.pe/");
        }
        else if(id == R.id.Solicitar_certificado)
        {
            Intent it = new Intent(this,solicitud.class);
            startActivity(it);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Same connectivity check as in Login, with the same sentinel text and dialog; on success it
     * opens the external page chosen by indice through ACTION_VIEW instead of starting a login.
     */
    public class Verificar_Conexion extends AsyncTask<String,Integer,String>{

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Menu_Principal.this);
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
                dialogos.dialog_conexion(Menu_Principal.this);
            }
            else
            {
                if(indice == 1)
                {
                    Uri uri = Uri.parse("https://redsocial.example/pagina-institucional/");
                    Intent inte = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(inte);
                }
                if (indice == 2)
                {
                    Uri uri = Uri.parse("https://videos.example/user/canal-institucional");
                    Intent inte = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(inte);
                }

            }
        }
    }

    /**
     * Blocking HTTP GET used only from doInBackground, with the same 15 s connect and 10 s read
     * limits as in Login; the full address is logged here because no credentials pass through this
     * class.
     */
    private String Servidor_Web(String address) throws IOException {

        Log.i("URL",""+address);
        InputStream is = null;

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
     * Makes a single read of up to longuitud chars, and new String(buffer) always has the full
     * buffer length, with zero chars past what was read; the only caller compares the result with
     * the error sentinel.
     */
    private String Leer_Datos(InputStream is, int longuitud) throws IOException {

        BufferedReader lector = new BufferedReader(new InputStreamReader(is,"UTF-8"));

        char[] buffer = new char[longuitud];
        lector.read(buffer);
        return new String(buffer);

    }

    /**
     * The empty condition makes Metodos update every row, so no account stays active. Datos then
     * finds no active row and restores the signed-out drawer.
     */
    private void Modificar() {

        Metodos metodos = new Metodos();

        ContentValues valores = new ContentValues();

        valores.put("Activo","No");

        metodos.Modificar_Datos(Menu_Principal.this,"usuario",valores,"");

        TextView datos = findViewById(R.id.Txt_Datos);
        datos.setText("");

        Datos();

    }

}
