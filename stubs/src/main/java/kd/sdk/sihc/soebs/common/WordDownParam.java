/* Stand-in for the SDK's Word-download parameter (not the real one): one placeholder of a Word
 * template with its key, type ("1" text, "3" and "4" as our code uses them, "4" holding child
 * parameters), value (text, number or list of texts), nested parameters and font settings. */
package kd.sdk.sihc.soebs.common;

import java.io.Serializable;
import java.util.List;

public class WordDownParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String type;
    private Object value;
    private List<WordDownParam> wordDownParams;
    private Integer fontSize;
    private String fontFamily;
    private Boolean bold;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public List<WordDownParam> getWordDownParams() {
        return wordDownParams;
    }

    public void setWordDownParams(List<WordDownParam> wordDownParams) {
        this.wordDownParams = wordDownParams;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public Boolean getBold() {
        return bold;
    }

    public void setBold(Boolean bold) {
        this.bold = bold;
    }

    @Override
    public String toString() {
        return "WordDownParam{key=" + key + ", type=" + type + ", value=" + value
            + (wordDownParams == null ? "" : ", wordDownParams=" + wordDownParams) + "}";
    }
}
