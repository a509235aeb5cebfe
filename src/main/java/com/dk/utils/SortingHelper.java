/*
 * Holds per-language tables that init fills, and uses them to sort word lists and to look up
 * display data for a book's languages. Each alphabet string ranks letters by their position in it.
 * sortD orders entries by their orth text in the book's first language, and sortF by their trans
 * text in its second. Before ranking, both drop one leading article from the ignore list and spell
 * out any letter listed in the accent table. sortF hands Arabic, Persian and Russian to
 * Collator-based sorts instead. The single shared instance stays empty until init runs, so every
 * sort and lookup depends on init having been called first.
 */
package com.dk.utils;

import android.util.Log;

import com.dk.models.BookModel;
import com.dk.models.ItemModel;
import com.dk.visuellesworterbuch.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class SortingHelper {
    /**
     * Created eagerly when the class loads, and getInstance returns this same object every time,
     * so the tables filled by init are shared by all callers.
     */
    private static SortingHelper ourInstance = new SortingHelper();
    /**
     * Maps an upper-case language name to its alphabet string: a letter's index in that string is
     * its sort rank, and the first and last characters feed getAtoZString.
     */
    private HashMap<String, String> keyvaluepair = new HashMap<String, String>();
    private HashMap<String, Integer> flagresource = new HashMap<String, Integer>();
    /**
     * Leading words, in lower case and ending in a space, that a comparator strips once from the
     * front of a word before ranking it; a language with no entry has nothing stripped.
     */
    private HashMap<String, String[]> ignorelist = new HashMap<String, String[]>();
    private HashMap<String, String> languageingerman = new HashMap<String, String>();
    /**
     * For each language, maps a letter to the spelling that replaces it before ranking; only
     * German has entries, so Ä ranks as "AE".
     */
    private HashMap<String, HashMap<String, String>> accentreplacer = new HashMap<String, HashMap<String, String>>();

    private static final String PERSISCH = "PERSISCH";
    private static final String ARABIC = "ARABIC";
    private static final String RUSSIAN = "RUSSIAN";


    public static SortingHelper getInstance() {
        return ourInstance;
    }

    private SortingHelper() {

    }

    /**
     * Keys must be upper case because every lookup upper-cases its argument; calling this again
     * just writes the same values over the same keys.
     */
    public void init() {
        keyvaluepair.put("TURKISH", "ABCÇDEFGĞHIİJKLMNOÖPRSŞTUÜVXYZ");
        keyvaluepair.put("SWEDISH", "ABCDEFGHIJKLMNOPQRSTUVWXYZÆØÅ");
        keyvaluepair.put("SPANISH", "ABCDEFGHIJKLMNÑOPQRSTUVWXYZ");
        keyvaluepair.put("RUSSIAN", "абвгдеёжзийклмнопрстуфхцчшщъыьэюя");
        keyvaluepair.put("ROMANIAN", "AĂÂBCDEFGHIÎJKLMNOPQRSȘTȚUVWXYZ");
        keyvaluepair.put("PORTUGESE", "AÀÁÂÃBCÇDEÉÊFGHIÍJKLMNOÓÔÕPQRSTUÚÜVWXYZ");
        keyvaluepair.put("POLISH", "AĄBCĆDEĘFGHIJKLŁMNŃOÓPRSŚTUWYZŹŻ");
        keyvaluepair.put("ENGLISH", "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        keyvaluepair.put("BRAZILIAN", "AÀÁÂÃBCÇDEÉÊFGHIÍJKLMNOÓÔÕPQRSTUÚÜVWXYZ");
        keyvaluepair.put("DANISH", "ABCDEFGHIJKLMNOPQRSTUVWXYZÆØÅ");
        keyvaluepair.put("DUTCH", "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        keyvaluepair.put("FRENCH", "AÀÂÆBCÇDEÈÉÊËFGHIÎÏJKLMNOÔŒPQRSTUÙÛÜVWXYŸZ");
        keyvaluepair.put("GERMAN", "ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜ");
        keyvaluepair.put("GREEK", "ΑΒΓΔΕΖΗΘΙΚΛΜΝΞΟΠΡΣΤΥΦΧΨΩ");
        keyvaluepair.put("ITALIAN", "ABCDEFGHILMNOPQRSTUVZ");
        keyvaluepair.put("NORWEGIAN", "ABCDEFGHIJKLMNOPQRSTUVWXYZÆØÅ");
        // These two entries are used only when Arabic or Persian is a book's first language,
        // because sortF sends both languages to sortArabic.
        keyvaluepair.put(ARABIC, "أبتثجحخدذرزسشصضطـظعغفقكلمنهـوية");
        keyvaluepair.put(PERSISCH, "أبتثجحخدذرزسشصضطـظعغفقكلمنهـوية");


        HashMap<String, String> listarray = new HashMap<String, String>();
        listarray.put("Ä", "Ae");
        listarray.put("Ö", "Oe");
        listarray.put("Ü", "Ue");
        accentreplacer.put("GERMAN", listarray);


        flagresource.put("TURKISH", R.drawable.turkish);
        flagresource.put("SWEDISH", R.drawable.swedish);
        flagresource.put("SPANISH", R.drawable.spanish);
        flagresource.put("RUSSIAN", R.drawable.russian);
        flagresource.put("ROMANIAN", R.drawable.romanian);
        flagresource.put("PORTUGESE", R.drawable.portuguese);
        flagresource.put("POLISH", R.drawable.polish);
        flagresource.put("ENGLISH", R.drawable.english);
        flagresource.put("BRAZILIAN", R.drawable.brazilian_portuguese);
        flagresource.put("DANISH", R.drawable.danish);
        flagresource.put("DUTCH", R.drawable.dutch);
        flagresource.put("FRENCH", R.drawable.french);
        flagresource.put("GERMAN", R.drawable.german);
        flagresource.put("GREEK", R.drawable.greek);
        flagresource.put("ITALIAN", R.drawable.italian);
        flagresource.put("NORWEGIAN", R.drawable.norwegian);
        flagresource.put("ARABIC", R.drawable.arabic);
        flagresource.put("PERSISCH", R.drawable.persisch);

        languageingerman.put("TURKISH", "Türkische");
        languageingerman.put("SWEDISH", "Schwedische");
        languageingerman.put("SPANISH", "Spanische");
        languageingerman.put("RUSSIAN", "Russische");
        languageingerman.put("ROMANIAN", "Rumänische");
        languageingerman.put("PORTUGESE", "Portugiesische");
        languageingerman.put("POLISH", "Polnische");
        languageingerman.put("ENGLISH", "Englische");
        // THAI, CROATIAN, CZECH, HINDI, MANDARIN, HUNGARIAN and JAPANESE have names here but no
        // alphabet, so sorting leaves lists in those languages in their given order and
        // getAtoZString returns an empty string for them.
        languageingerman.put("THAI", "Thailändische");
        languageingerman.put("BRAZILIAN", "Brasilianische");
        languageingerman.put("CROATIAN", "Kroatische");
        languageingerman.put("CZECH", "Tschechische");
        languageingerman.put("DANISH", "Dänische");
        languageingerman.put("DUTCH", "Niederländische");
        languageingerman.put("FRENCH", "Französische");
        languageingerman.put("GERMAN", "Deutsche");
        languageingerman.put("GREEK", "Griechische");
        languageingerman.put("ITALIAN", "Italienische");
        languageingerman.put("NORWEGIAN", "Norwegische");
        languageingerman.put("ARABIC", "Arabische");
        languageingerman.put("HINDI", "Hindische");
        languageingerman.put("MANDARIN", "Chinesische");
        languageingerman.put("HUNGARIAN", "Ungarische");
        languageingerman.put("JAPANESE", "Japanische");

        ignorelist.put("ENGLISH", new String[]{"the "});
        ignorelist.put("FRENCH", new String[]{"le ", "la ", "les ", "un ", "une ",});
        ignorelist.put("GERMAN", new String[]{"der ", "die ", "das ", "ein ", "eine ",});
        // Elided forms appear with each of three apostrophe characters, so a word is stripped
        // whichever one it uses.
        ignorelist.put("ITALIAN", new String[]{"il ", "i ", "la ", "lo ", "l’ ", "l' ", "l` ", "gli ", "le ", "un ", "uno ", "una ", "un’ ", "un' ", "un` ",});
        ignorelist.put("NORWEGIAN", new String[]{"en ", "et ", "ei ", "ein ", "eit ",});
        ignorelist.put("PORTUGESE", new String[]{"o ", "a ", "os ", "as ", "um ", "uma ", "uns ", "umas ",});
        ignorelist.put("SPANISH", new String[]{"la ", "el ", "lo ", "las ", "los ", "un ", "una ", "unas ", "unos ",});
        ignorelist.put("SWEDISH", new String[]{"en ", "ett ",});
        ignorelist.put("BRAZILIAN", new String[]{"o ", "a ", "os ", "as ", "um ", "uma ", "uns ", "umas ",});
        ignorelist.put("DANISH", new String[]{"en ", "et ",});
        ignorelist.put("DUTCH", new String[]{"de ", "het ", "een ",});
        ignorelist.put("ROMANIAN", new String[]{"un ", "o ", "niște ",});
    }

    /**
     * Sorts the list in place by each entry's orth text, ranked with the alphabet of the book's
     * first language, and returns the same list; if that language has no alphabet, the list comes
     * back unsorted.
     */
    public ArrayList<ItemModel> sortD(ArrayList<ItemModel> wordlist, final BookModel mCurrentbook) {

        final String ORDER = keyvaluepair.get(mCurrentbook.getLanguages()[0].toUpperCase());
        final String[] IgnoreListLang = ignorelist.get(mCurrentbook.getLanguages()[0].toUpperCase());
        final HashMap accentlist = accentreplacer.get(mCurrentbook.getLanguages()[0].toUpperCase());
        if (ORDER != null) {
            Collections.sort(wordlist, new Comparator<ItemModel>() {
                @Override
                public int compare(ItemModel o1, ItemModel o2) {
                    String word1 = o1.getOrth().toUpperCase();
                    String word2 = o2.getOrth().toUpperCase();
                    if (IgnoreListLang != null) {
                        for (String ignorestring : IgnoreListLang) {
                            // Only a match at index 0 is stripped, and only the first match in
                            // array order; the pattern is upper-cased so that it can match the
                            // upper-cased word.
                            if (word1.indexOf(ignorestring.toUpperCase()) == 0) {
                                word1 = word1.substring(ignorestring.length());
                                break;
                            }
                        }
                        for (String ignorestring : IgnoreListLang) {
                            if (word2.indexOf(ignorestring.toUpperCase()) == 0) {
                                word2 = word2.substring(ignorestring.length());
                                break;
                            }
                        }
                    }
                    // The replacements are mixed case, such as "Ae", which is why the words are
                    // upper-cased again below.
                    if (accentlist != null) {
                        for (Object key : accentlist.keySet()) {
                            word1 = word1.replace(key.toString(), accentlist.get(key).toString());
                            word2 = word2.replace(key.toString(), accentlist.get(key).toString());
                        }
                    }
                    // Worked example for German: "die Ähre" becomes "ÄHRE", then "AeHRE", then
                    // "AEHRE"; "das Auto" becomes "AUTO". The first letters tie, then E (4)
                    // against U (20) gives a negative result, so Ähre sorts first.
                    String n1 = word1.toUpperCase().trim();
                    String n2 = word2.toUpperCase().trim();
                    int lim = Math.min(n1.length(), n2.length());
                    int k = 0;
                    int ii = 0;
                    int jj = 0;
                    // Walks both words until the ranks of the characters at the same index differ
                    // or the shorter word runs out; ii and jj keep the ranks of the last pair
                    // compared.
                    while (k < lim && ii == jj) {
                        char c1 = n1.charAt(k);
                        char c2 = n2.charAt(k);
                        // A character missing from ORDER gets -1 and so ranks before every listed
                        // letter; two missing characters count as equal, and the walk goes on.
                        ii = ORDER.indexOf(c1);
                        jj = ORDER.indexOf(c2);
                        k++;
                    }
                    // When every compared pair ties, the shorter word comes first, so "AB" against
                    // "ABC" returns 2 - 3 = -1.
                    if (ii == jj) {
                        if (n1.length() != n2.length()) {
                            return n1.length() - n2.length(); /// return len
                        }
                    }
                    return ii - jj;
                }
            });
        }
        // Logs each entry after sorting, under the tag "Arabic" whatever the language.
        for (ItemModel s : wordlist) {
            Log.d("Arabic", String.valueOf(s));
        }
        return wordlist;
    }

    /**
     * Routes by the book's second language: Arabic and Persian go to sortArabic, Russian to
     * sortRussian, and all others to the alphabet-based sortFDirect.
     */
    public ArrayList<ItemModel> sortF(final ArrayList<ItemModel> wordlist, final BookModel mCurrentbook) {
        if (mCurrentbook.getLanguages()[1].toUpperCase().equals(ARABIC)||mCurrentbook.getLanguages()[1].toUpperCase().equals(PERSISCH)) {
            return sortArabic(wordlist);
        }else if(mCurrentbook.getLanguages()[1].toUpperCase().equals(RUSSIAN)){
            return sortRussian(wordlist);
        } else {
            return sortFDirect(wordlist, mCurrentbook);
        }
    }

    /**
     * Works like sortD, but on the trans text and the book's second language, and it ranks
     * unlisted characters after the alphabet rather than before it.
     */
    public ArrayList<ItemModel> sortFDirect(ArrayList<ItemModel> wordlist, final BookModel mCurrentbook) {

        final String ORDER = keyvaluepair.get(mCurrentbook.getLanguages()[1].toUpperCase());
        final String[] IgnoreListLang = ignorelist.get(mCurrentbook.getLanguages()[1].toUpperCase());
        final HashMap accentlist = accentreplacer.get(mCurrentbook.getLanguages()[1].toUpperCase());
        if (ORDER != null) {
            Collections.sort(wordlist, new Comparator<ItemModel>() {
                @Override
                public int compare(ItemModel o1, ItemModel o2) {
                    String word1 = o1.getTrans().toUpperCase();
                    String word2 = o2.getTrans().toUpperCase();
                    if (IgnoreListLang != null) {
                        for (String ignorestring : IgnoreListLang) {
                            if (word1.indexOf(ignorestring.toUpperCase()) == 0) {
                                word1 = word1.substring(ignorestring.length());
                                break;
                            }
                        }
                        for (String ignorestring : IgnoreListLang) {
                            if (word2.indexOf(ignorestring.toUpperCase()) == 0) {
                                word2 = word2.substring(ignorestring.length());
                                break;
                            }
                        }
                    }

                    if (accentlist != null) {
                        for (Object key : accentlist.keySet()) {
                            word1 = word1.replace(key.toString(), accentlist.get(key).toString());
                            word2 = word2.replace(key.toString(), accentlist.get(key).toString());
                        }
                    }
                    String n1 = word1.toUpperCase().trim();
                    String n2 = word2.toUpperCase().trim();
                    int lim = Math.min(n1.length(), n2.length());
                    int k = 0;
                    int ii = 0;
                    int jj = 0;
                    while (k < lim && ii == jj) {
                        char c1 = n1.charAt(k);
                        char c2 = n2.charAt(k);
                        ii = ORDER.indexOf(c1);
                        jj = ORDER.indexOf(c2);
                        // A character missing from ORDER ranks as ORDER.length(), one past the
                        // last letter: with the 26-letter English alphabet, "É" ranks 26, so it
                        // sorts after "Z" (25).
                        if (ii == -1) {
                            ii = ORDER.length();
                        }
                        if (jj == -1) {
                            jj = ORDER.length();
                        }
                        k++;
                    }
                    if (ii == jj) {
                        if (n1.length() != n2.length()) {
                            return n1.length() - n2.length(); /// return len
                        }
                    }
                    return ii - jj;
                }
            });
        }
        for (ItemModel s : wordlist) {
            Log.d("Arabic", String.valueOf(s));
        }
        return wordlist;
    }

    /**
     * Compares trans texts with a Collator at PRIMARY strength, so words that differ only in case
     * or accents compare as equal; the list is sorted in place and returned.
     */
    public ArrayList<ItemModel> sortArabic(ArrayList<ItemModel> wordlist) {

        final Collator coll = Collator.getInstance(new Locale("ar_BH"));
        coll.setStrength(Collator.PRIMARY);

        Collections.sort(wordlist, new Comparator<ItemModel>() {
            @Override
            public int compare(ItemModel lhs, ItemModel rhs) {
                return coll.compare(lhs.getTrans(), rhs.getTrans());
            }
        });
        return wordlist;

    }

    /**
     * Same as sortArabic with a Russian-locale Collator; sortF uses this for a Russian second
     * language, so the Russian alphabet string is not used on that path.
     */
    public ArrayList<ItemModel> sortRussian(ArrayList<ItemModel> wordlist) {

        final Collator coll = Collator.getInstance(new Locale("ru_RU"));
        coll.setStrength(Collator.PRIMARY);

        Collections.sort(wordlist, new Comparator<ItemModel>() {
            @Override
            public int compare(ItemModel lhs, ItemModel rhs) {
                return coll.compare(lhs.getTrans(), rhs.getTrans());
            }
        });
        return wordlist;

    }


    /**
     * Returns the first and last letters of the language's alphabet joined by a hyphen, such as
     * "A-Z" for English or "A-Ü" for German, and an empty string for a language with no alphabet.
     */
    public String getAtoZString(String lang) {
        String tempstring = keyvaluepair.get(lang.toUpperCase());
        if (tempstring != null) {
            return tempstring.charAt(0) + "-" + tempstring.charAt(tempstring.length() - 1);
        }
        return "";
    }

    /**
     * A language with no entry falls back to the German flag drawable.
     */
    public int getFlagforLang(String LangCode) {
        return (flagresource.get(LangCode.toUpperCase()) == null) ? R.drawable.german : flagresource.get(LangCode.toUpperCase());
    }

    /**
     * Returns the German name for the language, or the name passed in, unchanged, if there is
     * none.
     */
    public String getLanginGerman(String lang_name) {
        return (languageingerman.get(lang_name.toUpperCase()) != null) ? languageingerman.get(lang_name.toUpperCase()) : lang_name;
    }

}
