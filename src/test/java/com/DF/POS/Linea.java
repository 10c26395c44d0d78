package com.DF.POS;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a serial line made of a socat pseudo-terminal pair, with the register's end (caja)
 * and the card terminal's end (pos), and the card terminal stand-in of stubs/ on the latter.
 */
class Linea implements AutoCloseable {

    final Path carpeta;
    final String caja;
    final String pos;
    private final List<Process> procesos = new ArrayList<>();

    Linea() throws Exception {
        carpeta = Files.createTempDirectory("linea");
        caja = carpeta.resolve("caja").toString();
        pos = carpeta.resolve("pos").toString();
        iniciar("socat", "pty,raw,echo=0,link=" + caja, "pty,raw,echo=0,link=" + pos);
        for (int i = 0; i < 100 && !(new File(caja).exists() && new File(pos).exists()); i++) {
            Thread.sleep(50);
        }
    }

    /** Starts the stand-in for the operation keyed on the terminal, with its record in this line's folder. */
    Process datafono(String operacion, String... opciones) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "stubs/Datafono.java",
                pos, operacion, "--registro", carpeta.resolve("registro.properties").toString()));
        cmd.addAll(List.of(opciones));
        return iniciar(cmd.toArray(new String[0]));
    }

    private Process iniciar(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        procesos.add(p);
        return p;
    }

    @Override
    public void close() {
        procesos.forEach(Process::destroyForcibly);
    }
}
