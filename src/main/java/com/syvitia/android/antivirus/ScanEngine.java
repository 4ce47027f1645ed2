package com.syvitia.android.antivirus;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Local virus scan engine. Files are matched by SHA-256 against the signature list in the
 * asset {@link #SIGNATURE_ASSET} (one "sha256 name" pair a line, # starts a comment).
 * With deep scan on, every entry inside an APK/zip is hashed and matched as well.
 * Results of files already hashed are kept in the cache dir, keyed by path, size and mtime.
 */
public class ScanEngine {

    public static final String SIGNATURE_ASSET = "antivirus/signatures.txt";
    private static final String CACHE_FILE = "scan_engine_cache.txt";

    private final Map<String, Integer> signatures = new HashMap<>();
    private final List<String> virusNames = new ArrayList<>();
    private final Map<String, Integer> results = new HashMap<>();
    private File cacheFile;
    private boolean deepScan;
    /** Changes with the signature list, so cached results of an older list are not used. */
    private int listVersion;

    /**
     * Loads the signature list and the result cache.
     */
    public void load(Context context, File cacheDir) {
        signatures.clear();
        virusNames.clear();
        results.clear();
        try (InputStream in = context.getAssets().open(SIGNATURE_ASSET)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+", 2);
                if (parts.length < 2) {
                    continue;
                }
                virusNames.add(parts[1]);
                // Virus ids start at 1; 0 means clean.
                signatures.put(parts[0].toLowerCase(), virusNames.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        listVersion = signatures.hashCode();
        cacheFile = cacheDir == null ? null : new File(cacheDir, CACHE_FILE);
        readCache();
    }

    /**
     * Deep scan: also hash the entries inside APK/zip files.
     */
    public void setDeepScan(boolean deepScan) {
        this.deepScan = deepScan;
    }

    /**
     * Writes the result cache and drops the loaded data.
     */
    public void release() {
        writeCache();
        signatures.clear();
        virusNames.clear();
        results.clear();
    }

    /**
     * @return the virus id of the file (above 0), or 0 when it is clean or can't be read
     */
    public int scan(File file) {
        if (file == null || !file.isFile() || signatures.isEmpty()) {
            return 0;
        }
        String key = file.getAbsolutePath() + "|" + file.length() + "|" + file.lastModified() + "|" + deepScan + "|" + listVersion;
        Integer cached = results.get(key);
        if (cached != null) {
            return cached;
        }
        int id = 0;
        try (InputStream in = new FileInputStream(file)) {
            id = match(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (id == 0 && deepScan) {
            id = scanEntries(file);
        }
        results.put(key, id);
        return id;
    }

    /**
     * @return the virus name for an id given by {@link #scan(File)}
     */
    public String getVirusName(int virusId) {
        if (virusId < 1 || virusId > virusNames.size()) {
            return null;
        }
        return virusNames.get(virusId - 1);
    }

    private int scanEntries(File file) {
        try (ZipFile zip = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    int id = match(in);
                    if (id > 0) {
                        return id;
                    }
                }
            }
        } catch (IOException e) {
            // Not an archive.
        }
        return 0;
    }

    private int match(InputStream in) throws IOException {
        String hash = sha256(in);
        Integer id = signatures.get(hash);
        return id == null ? 0 : id;
    }

    private static String sha256(InputStream in) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] buffer = new byte[64 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private void readCache() {
        if (cacheFile == null || !cacheFile.isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.lastIndexOf('\t');
                if (tab <= 0) {
                    continue;
                }
                try {
                    results.put(line.substring(0, tab), Integer.parseInt(line.substring(tab + 1)));
                } catch (NumberFormatException ignored) {
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeCache() {
        if (cacheFile == null || results.isEmpty()) {
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(cacheFile), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, Integer> entry : results.entrySet()) {
                writer.write(entry.getKey() + "\t" + entry.getValue() + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
