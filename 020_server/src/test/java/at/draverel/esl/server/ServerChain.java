package at.draverel.esl.server;

import at.draverel.esl.custom.ConnectorConfiguration;
import at.draverel.esl.custom.ServerStartupSettings;
import at.draverel.esl.persistence.maintenance.DatabaseMaintenanceOptions;
import at.draverel.toolkit.info.Info;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Builds the server as Server.main does (options, settings, ServerFactory with the plug-ins of
 * plugins/, then the legacy web service and the Jersey API on the next port) on a Derby database
 * in a folder of its own, listening on 127.0.0.1, and asks it over HTTP.
 */
public class ServerChain {

    public final File folder = Files.createTempDirectory("server").toFile();
    public File databaseConfig = new File(folder, "database.xml");
    public final int port;
    public Level1Server server;
    /** The connectors of plugins/, and those a test adds. */
    public final ConnectorConfiguration connectors = new ConnectorConfiguration("/xsl/server.xsl");
    /** The status code of the last call. */
    public int code;

    public ServerChain() throws Exception {
        // Its static block sets up logging and the BouncyCastle provider, as for Server.main.
        Class.forName(Server.class.getName());
        System.setProperty("derby.stream.error.file", new File(folder, "derby.log").getPath());
        System.setProperty("javax.net.ssl.keyStore", new File(folder, "certificate.keystore").getPath());
        FileUtils.write(databaseConfig, FileUtils.readFileToString(new File("config/database.xml"), "UTF-8")
                .replace("jdbc:derby:data/database", "jdbc:derby:" + new File(folder, "database").getPath()), "UTF-8");
        int free;
        do {
            try (ServerSocket socket = new ServerSocket(0)) {
                free = socket.getLocalPort();
            }
        } while (!isFree(free + 1));
        port = free;
    }

    /**
     * Adds a test's own connectors (as a plug-in's connectors.config does) to those of plugins/.
     */
    public void addConnectors(Class<?>... connectorClasses) throws IOException {
        File file = new File(folder, "connectors.config");
        for (Class<?> connectorClass : connectorClasses) {
            FileUtils.write(file, connectorClass.getName() + "\n", "UTF-8", true);
        }
        connectors.addConnectorConfiguration(file);
    }

    private static boolean isFree(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (Exception exc) {
            return false;
        }
    }

    /**
     * Builds the server with these options besides its database, port and bind address; its
     * services start unless a maintenance option ends the run.
     */
    public Level1Server start(String... args) throws Throwable {
        String[] all = new String[args.length + 6];
        System.arraycopy(new String[] {"--db-config", databaseConfig.getPath(), "--port", Integer.toString(port), "--bind-address", "127.0.0.1"}, 0, all, 0, 6);
        System.arraycopy(args, 0, all, 6, args.length);
        ServerOptionParser options = new ServerOptionParser(all, Info.load(Server.class), Server.APPLICATION_NAME);
        DatabaseMaintenanceOptions maintenanceOptions = options.createDatabaseMaintenanceOptions();
        ServerStartupSettings settings = new ServerStartupSettings(connectors, options.getServiceLevel(),
                options.getListenPort(), maintenanceOptions, options.getNetworkInterfaces(), options.getImportFile(), options.getBindAddress());
        server = new ServerFactory(settings).loadServer(options.getDatabaseConfigFile(), options.isSsl());
        if (!maintenanceOptions.isShutdownService()) {
            server.start(port, false);
            server.startJerseyServer(port, false);
        }
        return server;
    }

    public void stop() {
        server.shutdownService();
    }

    /**
     * Runs the program itself (Server.main, in a process of its own) with these options, until it
     * ends; returns what it printed, its exit value in code.
     */
    public String runProgram(String... args) throws Exception {
        File output = new File(folder, "program.log");
        code = program(output, args).waitFor();
        return FileUtils.readFileToString(output, "UTF-8");
    }

    /**
     * Starts the program itself on the database, port and bind address of this chain, and waits
     * until its Jersey API (started last) answers.
     */
    public Process startProgram() throws Exception {
        Process process = program(new File(folder, "server.log"), "--db-config", databaseConfig.getPath(), "--port", Integer.toString(port),
                "--bind-address", "127.0.0.1");
        for (int i = 0; i < 300 && code != 200; i++) {
            Thread.sleep(200);
            try {
                call("GET", "+/service/status", null);
            } catch (IOException notYet) {
                // not listening yet
            }
        }
        return process;
    }

    private static Process program(File output, String... args) throws IOException {
        List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"), Server.class.getName()));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
    }

    /**
     * Shuts the Derby database of this chain down in this JVM, so that another process may open it.
     */
    public void releaseDerby() {
        try {
            DriverManager.getConnection("jdbc:derby:" + new File(folder, "database").getPath() + ";shutdown=true");
        } catch (SQLException expected) {
            // Derby answers a shutdown with this exception
        }
    }

    /**
     * Calls path (a leading "+" asks the Jersey API on the next port) as admin; returns the body.
     */
    public String call(String method, String path, String contentType, byte[] body) throws Exception {
        return call("Basic " + DatatypeConverter.printBase64Binary("admin:admin".getBytes("UTF-8")), method, path, contentType, body);
    }

    public String call(String authorization, String method, String path, String contentType, byte[] body) throws Exception {
        boolean jersey = path.startsWith("+");
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + (jersey ? port + 1 : port)
                + (jersey ? path.substring(1) : path)).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", authorization);
        if (body != null) {
            connection.setRequestProperty("Content-Type", contentType);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        code = connection.getResponseCode();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return in == null ? "" : IOUtils.toString(in, "UTF-8");
        }
    }

    public String call(String method, String path, String body) throws Exception {
        return call(method, path, "application/xml", body == null ? null : body.getBytes("UTF-8"));
    }

    /**
     * Posts one file as the upload forms of /upload.html do.
     */
    public String upload(String path, String fileName, byte[] content) throws Exception {
        byte[] head = ("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
        byte[] tail = "\r\n--b--\r\n".getBytes("UTF-8");
        byte[] body = new byte[head.length + content.length + tail.length];
        System.arraycopy(head, 0, body, 0, head.length);
        System.arraycopy(content, 0, body, head.length, content.length);
        System.arraycopy(tail, 0, body, head.length + content.length, tail.length);
        return call("POST", path, "multipart/form-data; boundary=b", body);
    }

    /**
     * Asks path until a part of its answer matches pattern (at most 30 s); returns the last answer.
     */
    public String waitFor(String path, String pattern) throws Exception {
        String answer = "";
        for (int i = 0; i < 150 && !Pattern.compile(pattern).matcher(answer).find(); i++) {
            Thread.sleep(200);
            answer = call("GET", path, null);
        }
        return answer;
    }
}
