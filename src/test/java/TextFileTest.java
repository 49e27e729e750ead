/*
 * Reads named sections of a text file, each ending at its first empty line, including UTF-8 text.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TextFileTest {
    @Test
    public void readsSectionsUpToTheirFirstEmptyLine() throws Exception {
        TextFile file = new TextFile("sections.txt");
        assertArrayEquals(new String[] {"Play", "Options"}, file.getSection("menu"));
        assertArrayEquals(new String[] {"en,English", "de,Deutsch"}, file.getSection("lang"));
        assertEquals(0, file.getSection("empty").length);
        assertArrayEquals(new String[] {"\u00dcber"}, file.getSection("utf"));
        assertNull(file.getSection("missing"));
        // Once the parsed entries are cleared, lookups give null, because getSection does not read
        // the file again.
        file.entries.clear();
        assertNull(file.getSection("menu"));
    }

    @Test(expected = Exception.class)
    public void missingFileThrows() throws Exception {
        new TextFile("/no_such_file.txt");
    }
}
