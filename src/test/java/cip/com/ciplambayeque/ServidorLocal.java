package cip.com.ciplambayeque;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/**
 * Brings the stand-in server (stubs/Servidor.java) up in its own process or takes it down, and
 * waits for the app's background work.
 */
public class ServidorLocal {

    // Robolectric loads this class once per sandbox, so the process is kept where every sandbox
    // of the JVM sees it.
    private static final String PROCESO = "servidor.proceso";

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(ServidorLocal::detener));
    }

    public static void iniciar() throws Exception {
        Process proceso = (Process) System.getProperties().get(PROCESO);
        if (proceso != null && proceso.isAlive()) {
            return;
        }
        proceso = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/Servidor.java", "stubs/datos.txt", "target/stubs/servidor.p12")
                .redirectErrorStream(true).redirectOutput(new File("target/stubs/servidor.log")).start();
        System.getProperties().put(PROCESO, proceso);
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("El servidor no respondió; ver target/stubs/servidor.log");
    }

    public static void detener() {
        Process proceso = (Process) System.getProperties().remove(PROCESO);
        if (proceso != null) {
            proceso.destroy();
            try {
                proceso.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper until the condition holds or 15 s pass; returns the condition. */
    public static boolean esperar(Callable<Boolean> condicion) throws Exception {
        for (int i = 0; i < 300 && !condicion.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condicion.call();
    }

    /** Whether the screen shows Dialogos.dialog_conexion. */
    public static boolean dialogoConexion() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
    }
}
