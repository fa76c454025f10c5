package com.norsavo.phoenixcrates.extensions.logger.internal;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Appends timestamped lines to latest.log. On init, a non-empty latest.log from before is archived
 * into a zip named after the current time.
 */
public class LogHandler {

    /**
     * The pattern has no colons, so the same string can be used in file names.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

    private File logFile;
    private FileWriter logWriter;
    private BufferedWriter bufferedWriter;

    public void init(File logFolder) {


        if(!logFolder.exists()) logFolder.mkdirs();

        // Sets the log file to the latest.log file
        String fileName = "latest.log";
        // The name is fixed, so each init archives the file from the previous run first.
        logFile = new File(logFolder, fileName);

        // Copies the latest.log file into a parsed-time file (adding .gz extension to the end)
        if(logFile.exists()) archiveLogs();

        // Init FileWriter and BufferedWriter
        try {
            // Without append this truncates latest.log, which is why archiving must happen before
            // it.
            logWriter = new FileWriter(logFile);
            bufferedWriter = new BufferedWriter(logWriter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Line format is "[timestamp][INFO] message". Each line is flushed so the file stays current
     * even without close.
     */
    public void log(Level level, String message) {

        // Get current date and time
        String timestamp = dateFormat.format(new Date());

        // Log message
        String logMessage = "[" + timestamp + "][" + level + "] " + message;
        try {
            bufferedWriter.write(logMessage);
            bufferedWriter.newLine();
            bufferedWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            // Closing the BufferedWriter also closes the FileWriter under it.
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void archiveLogs() {
        try {

            // Names the archived file after the current time
            String archivedFileName = dateFormat.format(new Date()) + ".log";
            File archivedFile = new File(logFile.getParentFile(), archivedFileName);

            // Copies the latest.log file (zipped) into the archived file, adding .gz extension to the end
            try (
                FileReader fr = new FileReader(logFile);
                BufferedReader br = new BufferedReader(fr)
            ) {
                // An empty file returns early and is not archived or recreated; init then
                // truncates it anyway.
                if(logFile.length() == 0) return;
                try (
                    FileOutputStream fos = new FileOutputStream(archivedFile + ".gz");
                    ZipOutputStream zos = new ZipOutputStream(fos)
                ) {
                    zos.putNextEntry(new ZipEntry(archivedFileName));
                    int c;
                    while ((c = br.read()) != -1) {
                        zos.write(c);
                    }
                    zos.closeEntry();
                }
            }

            // Clears the latest.log file
            logFile.delete();
            // Delete and recreate leave an empty latest.log before the writers reopen in append
            // mode.
            logFile.createNewFile();

            // Re-init FileWriter and BufferedWriter
            logWriter = new FileWriter(logFile, true);
            bufferedWriter = new BufferedWriter(logWriter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
