/*
 * Robolectric tests feed ParseHelper and XmlParser a small dictionary XML, written to the app temp
 * directory, and check the word map they build. Each test gets a new BookModel with a unique
 * dictionary name and adds a listener that records start and end events. words flattens a list of
 * items into orth/trans/orth audio/trans audio strings for comparison.
 */
package com.dk.utils;

import android.content.Context;
import android.os.Looper;

import com.dk.AppRun;
import com.dk.constants.AppConstants;
import com.dk.listener.ParseCompleteListener;
import com.dk.models.BookModel;
import com.dk.models.ItemModel;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParseHelperTest {

    private static final String ENTRIES = "<dictionary>"
            + "<phrase_entry id=\"entry_0001016\" type=\"head\"><form><orth>Obst</orth><media_ref file=\"obst.wav\"/></form>"
            + "<sense><trans>fruit</trans><media_ref file=\"en_obst.wav\"/></sense></phrase_entry>"
            + "<phrase_entry id=\"entry_0002017\"><form><orth>Apfel</orth><media_ref file=\"apfel.wav\"/></form>"
            + "<sense><trans>apple</trans><media_ref file=\"en_apfel.wav\"/></sense></phrase_entry>"
            + "<phrase_entry id=\"entry_0003020\"><form><orth>Tisch</orth><media_ref file=\"tisch.wav\"/></form>"
            + "<sense><trans>table</trans><media_ref file=\"en_tisch.wav\"/></sense></phrase_entry>"
            + "</dictionary>";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener added in the setup, in the order that parses report start and end.
     */
    private final List<String> events = new ArrayList<>();
    private BookModel book;

    @Before
    public void bookWithListener() {
        AppRun.start();
        book = new BookModel();
        // System.nanoTime keeps the dictionary name unique, so no XML or earlier parse result from
        // another test matches it.
        book.setDictionary("Parse Test " + System.nanoTime());
        ParseHelper.getInstance().addParseListener(new ParseCompleteListener() {
            @Override
            public void onParseStart() {
                events.add("start");
            }

            @Override
            public void onParseEnd() {
                events.add("end");
            }
        });
    }

    private File bookXml(String text) throws Exception {
        // The XML path is the dictionary name with underscores in place of spaces, plus .xml, in
        // the temp directory.
        File xml = new File(AppConstants.APP_TEMP_DIRECTORY, book.getDictionary().replace(" ", "_") + ".xml");
        FileUtils.writeStringToFile(xml, text, StandardCharsets.UTF_8);
        return xml;
    }

    private static String words(List<ItemModel> items) {
        StringBuilder text = new StringBuilder();
        for (ItemModel item : items) {
            text.append(item.getOrth()).append('/').append(item.getTrans()).append('/').append(item.getOrth_audio())
                    .append('/').append(item.getTrans_audio()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void bookXmlIsParsedCachedAndReported() throws Exception {
        File xml = bookXml(ENTRIES);
        ParseHelper.getInstance().startParsing(book);
        shadowOf(Looper.getMainLooper()).idle();

        HashMap<Integer, ArrayList<ItemModel>> words = Singleton.getInstance().wordmaplist;
        assertEquals(2, words.size());
        // Entries 0001016 and 0002017 both land under key 16, in document order, and 0003020 lands
        // under 20.
        assertEquals("Obst/fruit/obst.wav/en_obst.wav Apfel/apple/apfel.wav/en_apfel.wav", words(words.get(16)));
        assertEquals("Tisch/table/tisch.wav/en_tisch.wav", words(words.get(20)));
        // Only the first entry has type="head", and that value ends up on its item.
        assertEquals("head", words.get(16).get(0).getType());
        assertEquals(Arrays.asList("start", "end"), events);

        // With the XML deleted, parsing again still gives an equal map and a second start and end,
        // so the words come from what the first parse kept.
        assertTrue(xml.delete());
        ParseHelper.getInstance().startParsing(book);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(words, Singleton.getInstance().wordmaplist);
        assertEquals(Arrays.asList("start", "end", "start", "end"), events);
    }

    @Test
    public void malformedXmlLeavesNoWordsButEndsTheParse() throws Exception {
        // Mismatched tags make the parse fail: wordmaplist is null afterwards, yet the listener
        // still receives end.
        bookXml("<dictionary><phrase_entry id=\"entry_0001016\"><orth>Obst</form>");
        ParseHelper.getInstance().startParsing(book);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Singleton.getInstance().wordmaplist);
        assertEquals(Arrays.asList("start", "end"), events);
    }

    @Test
    public void parserFilesRepeatedEntriesOnceAndAudioOnlyUnderFormOrSense() throws Exception {
        // Two entries with the same id add Obst only once. A media_ref placed directly under
        // phrase_entry is ignored, so both audio fields and the missing trans stay null.
        // parseBookXml returns the map itself, without going through ParseHelper or the listener.
        File xml = bookXml("<dictionary>"
                + "<phrase_entry id=\"entry_0001016\"><media_ref file=\"stray.wav\"/><form><orth>Obst</orth></form></phrase_entry>"
                + "<phrase_entry id=\"entry_0001016\"><media_ref file=\"stray.wav\"/><form><orth>Obst</orth></form></phrase_entry>"
                + "</dictionary>");
        HashMap<Integer, ArrayList<ItemModel>> words = new XmlParser(app).parseBookXml(xml.getPath());
        assertEquals("Obst/null/null/null", words(words.get(16)));
    }
}
