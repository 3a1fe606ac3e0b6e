import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Reads the game's resources from the jar: text files of one entry per line (UTF-8), tables whose
 * rows are lines with fields separated by '|', and PNG pictures scaled to the screen by
 * ImageScaler at the app's scaleX and scaleY percentages.
 */
public final class ResourceReader {
    // разделитель полей в строке таблицы
    private static final char SEPARATOR = '|';
    private AppState app;

    public ResourceReader(AppState app) {
        this.app = app;
    }

    // Reads size bytes of a resource, or all of it when size is negative. A missing or short
    // resource throws.
    private byte[] readBytes(String path, int size) {
        InputStream stream = app.getClass().getResourceAsStream(path);
        if (stream == null) {
            throw new RuntimeException(path);
        }
        try {
            try {
                if (size >= 0) {
                    byte[] data = new byte[size];
                    new DataInputStream(stream).readFully(data);
                    return data;
                }
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = stream.read(buffer)) != -1) {
                    data.write(buffer, 0, count);
                }
                return data.toByteArray();
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(path);
        }
    }

    // Every line of a text file; a final line break ends the last entry rather than adding an
    // empty one.
    public final String[] readStrings(String path) {
        String text;
        try {
            text = new String(readBytes(path, -1), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(path);
        }
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            lines.addElement(line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // Line n of a text file, counted from 0
    public final String readString(String path, int n) {
        return readStrings(path)[n];
    }

    // Line n of a text file as a number
    public final int readNumber(String path, int n) {
        return Integer.parseInt(readString(path, n).trim());
    }

    // Every line of a text file as a number
    public final int[] readNumbers(String path) {
        String[] lines = readStrings(path);
        int[] values = new int[lines.length];
        for (int i = 0; i < lines.length; i++) {
            values[i] = Integer.parseInt(lines[i].trim());
        }
        return values;
    }

    // Row n of a table, split into its fields
    public final String[] readRecord(String path, int n) {
        return split(readString(path, n));
    }

    // Every row of a table, split into fields
    public final String[][] readTable(String path) {
        String[] lines = readStrings(path);
        String[][] rows = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            rows[i] = split(lines[i]);
        }
        return rows;
    }

    private static String[] split(String line) {
        Vector fields = new Vector();
        int start = 0;
        int end;
        while ((end = line.indexOf(SEPARATOR, start)) >= 0) {
            fields.addElement(line.substring(start, end));
            start = end + 1;
        }
        fields.addElement(line.substring(start));
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }

    // A picture whose file is exactly size bytes long, as the size lists give it
    public final Image loadImage(String path, String size) {
        byte[] data = readBytes(path, Integer.parseInt(size));
        return Image.createImage(data, 0, data.length);
    }

    // A picture scaled to the screen: mode 1 as it is, 2 with magenta made transparent, 3 dimmed
    // for the night
    public final Image loadScaledImage(String path, String size, int mode) {
        Image image = loadImage(path, size);
        switch (mode) {
            case 2:
                return scaler().makeMagentaTransparent(image);
            case 3:
                return scaler().toDimmedImage(image);
            default:
                return scaler().scaleImage(image);
        }
    }

    // A piece cut from the sheet, scaled to the screen
    public final Image resizeImage(Image image) {
        return scaler().scaleImage(image);
    }

    // A tile cut from a sheet on a magenta ground, scaled with the ground made transparent
    public final Image resizeTile(Image image) {
        return scaler().makeMagentaTransparent(image);
    }

    private ImageScaler scaler() {
        return new ImageScaler(app.scaleX, app.scaleY);
    }
}
