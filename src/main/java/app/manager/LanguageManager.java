/*
 * Holds one language's translations as a key-to-text map read from "lang/<language>.xml" and
 * serves them through a lazily created singleton. loadLanguage fills the map from the key and
 * value attributes of each "string" child element, and falls back to "en" when the file is
 * missing. translate returns the key itself when no entry exists.
 */
package app.manager;

import app.graphics.ActionEffects;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.util.HashMap;

public class LanguageManager {


    private static LanguageManager instance;

    private HashMap<String, String> strings = null;
    private String language = null;

    public LanguageManager() {

        this.strings = new HashMap<>();
    }

    public static LanguageManager getInstance() {

        if (instance == null) {
            instance = new LanguageManager();
        }

        return instance;
    }

    /**
     * A missing key comes back unchanged, so untranslated text shows its key instead of null.
     */
    public String translate(String key) {

        if (this.strings != null) {
            String translation = this.strings.get(key);
            if (translation != null) {
                return translation;
            }
            else {//could not find
                return key;
            }
        }
        else {
            return key;
        }
    }

    public String getLanguage() {

        return this.language;
    }

    public boolean languageExists(String language) {

        return ActionEffects.assetExists("lang/" + language + ".xml");
    }

    public void release() {
        this.language = null;
        this.strings.clear();
        this.instance = null;
    }

    public void loadLanguage(String language) {

        try {

            // Clearing first keeps entries of the previous language out; for a duplicate key in
            // the file, the last value put wins.
            this.strings.clear();
            this.language = language;

            XmlReader reader = new XmlReader();
            String fileName = "lang/" + this.language + ".xml";
            if (ActionEffects.assetExists(fileName)) {
                XmlReader.Element xml = reader.parse(ActionEffects.readAsset(fileName));
                Array<XmlReader.Element> stringElements = xml.getChildrenByName("string");
                for (int i = 0; i < stringElements.size; i++) {
                    XmlReader.Element element = stringElements.get(i);
                    String key = element.getAttribute("key");
                    String value = element.getAttribute("value");

                    this.strings.put(key, value);
                }
            }
            else {
                // The recursive call also sets language to "en", so getLanguage then reports the
                // fallback, not the requested name.
                this.loadLanguage("en");
            }
        }
        catch (Exception ex) {
            // Errors are only printed; entries read before the failure stay in the map.
            System.out.println("Error loading languages file " + this.language);
        }

    }
}
