/*
 * Reads a UTF-8 text resource made of named sections into entries (section name -> String[]).
 * A line "[name]" starts a section, and the lines after it are its entries up to the next "[...]"
 * line or the first empty line; lines after that empty line are skipped up to the next header.
 * Lines end in "\n" or "\r\n". Lines before the first header belong to no section.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class TextFile {
    public Hashtable entries = new Hashtable();

    public TextFile(String path) throws Exception {
        String text = new String(TextFile.readResource(path), "UTF-8");
        String name = null;
        Vector lines = new Vector();
        boolean open = false;
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            start = end + 1;
            if (line.length() > 1 && line.charAt(0) == '[' && line.charAt(line.length() - 1) == ']') {
                this.putSection(name, lines);
                name = line.substring(1, line.length() - 1);
                lines = new Vector();
                open = true;
            } else if (line.length() == 0) {
                open = false;
            } else if (open) {
                lines.addElement(line);
            }
        }
        this.putSection(name, lines);
    }

    private final void putSection(String name, Vector lines) {
        if (name == null) return;
        String[] section = new String[lines.size()];
        lines.copyInto(section);
        entries.put(name, section);
    }

    // Gives the section's lines, or null when the file has no such section.
    public final String[] getSection(String name) {
        return (String[]) entries.get(name);
    }

    // Reads a whole classpath resource; a path without a leading "/" is read from the root as well.
    public static final byte[] readResource(String path) throws Exception {
        if (!path.startsWith("/")) {
            path = new StringBuffer().append("/").append(path).toString();
        }
        InputStream in = TextFile.class.getResourceAsStream(path);
        if (in == null) {
            throw new Exception(new StringBuffer().append("missing resource ").append(path).toString());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }
}
