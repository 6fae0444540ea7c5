/* Stand-in for the sibling base module's licence prompt types (not the real one): the result name
 * of a licence check; NORMAL means no prompt is needed. The name is a plain choice. */
package kd.sihc.soebs.common.enums.cert;

public enum HRCertPromptInfoTypeEnum {

    NORMAL("normal");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
