/*
 * Stand-in for the ID card reader SDK (a device on the terminal's serial port), not the vendor's
 * code. The port is a text file named by the system property cardreader.cards: no property means
 * no reader (-2), a file that does not exist cannot be opened (-1). Each line laid in the file is
 * one card, read once by BYYJ_RunReader: fields as key=value separated by ';' (kind, subKind,
 * name, sex, folk, birthday, address, id, issue, begin, end, count, englishName, areaCode,
 * agencyCode, version, fp). The SAM number is the property cardreader.sam.
 */
package com.boyadianzi.byyj_crtvcmvuart;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrtvCmvUart {
    private File port;
    private Map<String, String> card = new HashMap<>();

    public int BYYJ_OpenUart(String portName, int baudRate) {
        String path = System.getProperty("cardreader.cards");
        if (path == null) return -2;
        File file = new File(path);
        if (!file.isFile()) return -1;
        port = file;
        return 3;
    }

    public void BYYJ_CloseUart() {
        port = null;
    }

    public String BYYJ_GetSAM() {
        return System.getProperty("cardreader.sam", "");
    }

    /** Takes the next card laid on the reader: 1 when one was read, 0 when none lies there. */
    public synchronized int BYYJ_RunReader(int type) {
        if (port == null) return -1;
        try {
            List<String> lines = Files.readAllLines(port.toPath(), StandardCharsets.UTF_8);
            if (lines.isEmpty()) return 0;
            String line = lines.remove(0);
            Files.write(port.toPath(), lines, StandardCharsets.UTF_8);
            Map<String, String> read = new HashMap<>();
            for (String field : line.split(";")) {
                int eq = field.indexOf('=');
                if (eq > 0) read.put(field.substring(0, eq).trim(), field.substring(eq + 1).trim());
            }
            card = read;
            return 1;
        } catch (IOException e) {
            return -1;
        }
    }

    private String field(String key) {
        String value = card.get(key);
        return value == null ? "" : value;
    }

    private int number(String key) {
        try {
            return Integer.parseInt(field(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The photo: a plain placeholder in a colour of the card's kind. */
    public Bitmap BYYJ_GetPhoto() {
        int[] colours = {Color.GRAY, Color.BLUE, Color.GREEN, Color.MAGENTA};
        Bitmap photo = Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colours[Math.max(0, Math.min(3, number("kind")))]);
        return photo;
    }

    public int BYYJ_GetKind() { return number("kind"); }
    public int BYYJ_GetSubKind() { return number("subKind"); }
    public String BYYJ_GetName() { return field("name"); }
    public String BYYJ_GetSex() { return field("sex"); }
    public String BYYJ_GetFolk() { return field("folk"); }
    public String BYYJ_GetBirthday() { return field("birthday"); }
    public String BYYJ_GetAddress() { return field("address"); }
    public String BYYJ_GetID() { return field("id"); }
    public String BYYJ_GetIssue() { return field("issue"); }
    public String BYYJ_GetDateBegin() { return field("begin"); }
    public String BYYJ_GetDateEnd() { return field("end"); }
    public String BYYJ_GetCount() { return field("count"); }
    public String BYYJ_GetEnglishName() { return field("englishName"); }
    public String BYYJ_GetAreaCode() { return field("areaCode"); }
    public String BYYJ_GetAgencyCode() { return field("agencyCode"); }
    public String BYYJ_GetVersion() { return field("version"); }
    public String BYYJ_GetFp() { return field("fp"); }
}
